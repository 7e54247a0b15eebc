/*
 * Contract for intercepting WebView resource requests. It turns interception on, fetches the
 * static resource list through an asynchronous callback, takes the HTML URL list, and decides per
 * URL whether to serve a local copy or preload it.
 */
package com.lanrato.riversdk.webcache;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.base.callback.JsonResponseCallback;

import java.util.List;

public interface WebCacheInterceptor {

    /**
     * 启用拦截
     */
    void openIntercept();

    void getStaticResourceList(JsonResponseCallback<CacheEntryData> callback);

    void setHtmlList(List<String> htmlList);


    /**
     * 是否是要拦截返回本地的页面
     * @param url
     * @return
     */
    boolean showIntercept(String url);

    /**
     * 是否是要预加载
     *
     * @param url
     * @return
     */
    boolean showPreload(String url);

    /**
     * 内部拦截器
     * @param request
     * @return
     */
    WebResourceResponse interceptRequest(WebResourceRequest request);

    /**
     * The same interception keyed by a bare URL string, for callers without a WebResourceRequest.
     */
    WebResourceResponse interceptRequest(String url);
}
