package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.view.IContentView;

/**
 * The SDK's web screen: it shows the content view whose class the extra CONTENT_VIEW_PATH names
 * (built with (Activity, DataBundle of the intent's extras)), which loads the page in the URL extra
 * in its web view; a name that gives no view closes the screen. The view callback registered under
 * the WEBVIEW_CALLBACK_TAG extra hears onViewShow when the screen is created and onViewDismiss when
 * it finishes. Back goes to the content view (page history first). Pages and resources come through
 * the web cache interceptor where it has them (the web view's client asks it).
 */
public class WebViewActivity extends Activity {
    private static final String TAG = "WebViewActivity";
    private IContentView contentView;
    private String callbackTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("URL");
        callbackTag = getIntent().getStringExtra("WEBVIEW_CALLBACK_TAG");
        String path = getIntent().getStringExtra("CONTENT_VIEW_PATH");
        LogHelper.d(TAG, "onCreate url=" + url + " contentView=" + path);
        DataBundle dataBundle = new DataBundle();
        dataBundle.putBundle(getIntent().getExtras());
        try {
            contentView = (IContentView) Class.forName(path).getConstructor(Activity.class, DataBundle.class)
                    .newInstance(this, dataBundle);
        } catch (Exception e) {
            LogHelper.e(TAG, "no content view " + path + ": " + e);
            finish();
            return;
        }
        setContentView(contentView);
        contentView.loadUrl(url);
        ShowViewCallback callback = SDKCallbackInstance.getInstance().getViewCallback(callbackTag);
        if (callback != null) {
            callback.onViewShow();
        }
    }

    @Override
    public void onBackPressed() {
        if (contentView != null) {
            contentView.onBackPressed();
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
        if (contentView != null) {
            contentView.onDestroy(this);
            contentView = null;
        }
        super.onDestroy();
    }
}
