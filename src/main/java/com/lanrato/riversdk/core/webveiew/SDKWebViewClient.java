package com.lanrato.riversdk.core.webveiew;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptorInst;

/**
 * The client of the SDK's web view: each request is first offered to the web cache, which answers
 * it from its folder or the app's assets where it has a copy; the web view's loading views show
 * while a page loads.
 */
public class SDKWebViewClient extends WebViewClient {
    protected SDKWebView sdkWebView;

    public void setSDKWebView(SDKWebView sdkWebView) {
        this.sdkWebView = sdkWebView;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(request.getUrl().toString());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (sdkWebView != null) {
            sdkWebView.showLoading();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (sdkWebView != null) {
            sdkWebView.hideLoading();
        }
    }
}
