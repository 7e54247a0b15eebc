package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.WebViewPool;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions;

/**
 * The content of the SDK's web screen, built by WebViewActivity from the class CONTENT_VIEW_PATH
 * names with (Activity, DataBundle of the intent's extras). It holds the web view, the page's JS
 * bridge and the screen's options (WEBVIEW_OPTIONS); a subclass lays them out.
 */
public abstract class IContentView extends IView implements SDKWebView.WebviewScroolCallback {
    private static final String TAG = "IContentView";
    protected DataBundle dataBundle;
    protected WebviewOptions options;
    protected SDKWebView sdkWebView;
    protected SDKJSMethod sdkJSMethod;

    public IContentView(Activity activity, DataBundle dataBundle) {
        super(activity);
        this.dataBundle = dataBundle;
        Parcelable given = activity.getIntent() == null ? null : activity.getIntent().getParcelableExtra("WEBVIEW_OPTIONS");
        this.options = given instanceof WebviewOptions ? (WebviewOptions) given : new WebviewOptions();
    }

    /** Adds a view into the screen's content. */
    public void addChild(View view) {
        if (view != null) {
            addView(view);
        }
    }

    protected void createSDKWebView() {
        sdkWebView = WebViewPool.getInstance().obtain(mActivity, "", false);
    }

    /**
     * The page's bridge: the class JS_METHOD_CLASS_PATH names (a plain bridge when it is not
     * there), injected under INJECT_OBJECT_NAME.
     */
    protected void initJSData() {
        String path = dataBundle == null ? null : dataBundle.getStringData("JS_METHOD_CLASS_PATH");
        try {
            sdkJSMethod = (SDKJSMethod) Class.forName(path).getConstructor().newInstance();
        } catch (Exception e) {
            LogHelper.w(TAG, "no JS bridge " + path + ", a plain one serves: " + e);
            sdkJSMethod = new SDKJSMethod();
        }
        sdkJSMethod.setWebView(sdkWebView);
        String name = dataBundle == null ? null : dataBundle.getStringData("INJECT_OBJECT_NAME");
        sdkWebView.addJavascriptInterface(sdkJSMethod, TextUtils.isEmpty(name) ? "sdkCtrl" : name);
    }

    /** Loads the page in the screen's web view. */
    public void loadUrl(String url) {
        if (sdkWebView != null && !TextUtils.isEmpty(url)) {
            sdkWebView.loadUrl(url);
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
    }

    @Override
    public void onDestroy(Activity activity) {
        WebViewPool.getInstance().release(sdkWebView);
        sdkWebView = null;
    }
}
