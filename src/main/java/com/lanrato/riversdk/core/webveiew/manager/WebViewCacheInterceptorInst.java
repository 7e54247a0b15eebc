/*
 * Keeps the one interceptor that init installs and forwards resource-list, preload and request
 * calls to it. Before init, or after init with null, resource-list calls fail, showPreload returns
 * false and interceptRequest returns null.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

/**
 * Holds the one web-view cache interceptor. Without one, resource-list requests fail.
 */
public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();
    private WebViewCacheInterceptor interceptor;

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void init(WebViewCacheInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * The callback must not be null. With no interceptor it is failed at once with code 0.
     */
    public void getStaticResourceList(ResponseCallback<CacheEntryData> callback) {
        if (interceptor == null) {
            callback.onFailure(0, "no web cache interceptor");
        } else {
            interceptor.getStaticResourceList(callback);
        }
    }

    public boolean showPreload(String url) {
        return interceptor != null && interceptor.showPreload(url);
    }

    public WebResourceResponse interceptRequest(String url) {
        return interceptor == null ? null : interceptor.interceptRequest(url);
    }
}
