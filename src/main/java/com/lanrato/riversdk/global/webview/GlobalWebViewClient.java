package com.lanrato.riversdk.global.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient;

/**
 * The web screen's client: web pages (http, https) open in the screen; another address (mail,
 * store, app link) goes to the program the system picks for it.
 */
public class GlobalWebViewClient extends SDKWebViewClient {
    private static final String TAG = "GlobalWebViewClient";
    private final Activity activity;

    public GlobalWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            LogHelper.w(TAG, "no program opens " + uri + ": " + e);
        }
        return true;
    }
}
