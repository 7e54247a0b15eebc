package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptorInst;

/**
 * The SDK's web screen: shows the page in the URL extra. The view callback registered under the
 * WEBVIEW_CALLBACK_TAG extra hears onViewShow when the screen is created and onViewDismiss when
 * it finishes. Back walks the page history first. Pages and resources come through the web cache
 * interceptor where it has them.
 */
public class WebViewActivity extends Activity {
    private static final String TAG = "WebViewActivity";
    private WebView webView;
    private String callbackTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("URL");
        callbackTag = getIntent().getStringExtra("WEBVIEW_CALLBACK_TAG");
        LogHelper.d(TAG, "onCreate url=" + url + " contentView=" + getIntent().getStringExtra("CONTENT_VIEW_PATH"));
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(request.getUrl().toString());
            }
        });
        setContentView(webView);
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        }
        ShowViewCallback callback = SDKCallbackInstance.getInstance().getViewCallback(callbackTag);
        if (callback != null) {
            callback.onViewShow();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            ShowViewCallback callback = SDKCallbackInstance.getInstance().removeViewCallback(callbackTag);
            if (callback != null) {
                callback.onViewDismiss();
            }
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
