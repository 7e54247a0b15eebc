package com.lanrato.riversdk.core.webveiew.model;

import android.webkit.WebView;

import com.lanrato.riversdk.core.model.DataBundle;

/**
 * The object a page reaches as its JS bridge (injected under INJECT_OBJECT_NAME): it knows its web
 * view and the screen's extras. The page's own methods come from the class JS_METHOD_CLASS_PATH
 * names, a subclass.
 */
public class SDKJSMethod {
    protected WebView webView;
    protected DataBundle extraData;

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setExtraData(DataBundle extraData) {
        this.extraData = extraData;
    }
}
