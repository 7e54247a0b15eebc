package com.lanrato.riversdk.core.webveiew;

import android.app.Dialog;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lanrato.riversdk.core.view.DotLoadingView;

/**
 * The SDK's web view: JavaScript and DOM storage on; while a page loads it shows the progress bar
 * (its progress), the loading dialog or the dot loading view it was given, and hides them once the
 * page is loaded. Its context is a MutableContextWrapper, so a pooled view can move to another
 * activity.
 */
public class SDKWebView extends WebView {
    private static final String TAG = "SDKWebView";

    /** Told when the page scrolls. */
    public interface WebviewScroolCallback {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private ProgressBar progressBar;
    private Dialog progressDialog;
    private DotLoadingView dotLoadingView;
    private WebviewScroolCallback scroolCallback;

    public SDKWebView(MutableContextWrapper context) {
        this(context, null, null);
    }

    public SDKWebView(MutableContextWrapper context, ProgressBar progressBar) {
        this(context, progressBar, null);
    }

    public SDKWebView(MutableContextWrapper context, Dialog progressDialog) {
        this(context, null, progressDialog);
    }

    private SDKWebView(MutableContextWrapper context, ProgressBar progressBar, Dialog progressDialog) {
        super(context);
        init(context, progressBar, progressDialog);
    }

    protected void init(Context context, ProgressBar progressBar, Dialog progressDialog) {
        this.progressBar = progressBar;
        this.progressDialog = progressDialog;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (SDKWebView.this.progressBar != null) {
                    SDKWebView.this.progressBar.setProgress(newProgress);
                }
                if (newProgress >= 100) {
                    hideLoading();
                }
            }
        });
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setDotLoadingView(DotLoadingView dotLoadingView) {
        this.dotLoadingView = dotLoadingView;
    }

    public void setWebviewScroolCallback(WebviewScroolCallback callback) {
        this.scroolCallback = callback;
    }

    /** A page starts loading: the loading views show. */
    public void showLoading() {
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        }
        if (dotLoadingView != null) {
            dotLoadingView.setVisibility(View.VISIBLE);
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /** The page is loaded: the loading views go. */
    public void hideLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (dotLoadingView != null) {
            dotLoadingView.setVisibility(View.GONE);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Back first hides the loading dialog when it shows: the callback hears true when it did, false
     * when there was none to hide.
     */
    public void canHideDialog(ValueCallback<Boolean> callback) {
        boolean hidden = progressDialog != null && progressDialog.isShowing();
        if (hidden) {
            progressDialog.dismiss();
        }
        callback.onReceiveValue(hidden);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scroolCallback != null) {
            scroolCallback.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
