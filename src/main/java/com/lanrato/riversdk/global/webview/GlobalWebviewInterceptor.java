/*
 * Fetches the web view's static resource list from the server and makes its html urls absolute. If
 * preloading is switched on, it also enables interception, excludes those urls from network
 * tracking and caches the resources. Results go back through the AuthCallback. Request errors and
 * failures are passed through unchanged. Parse problems become onError with code 0. Each
 * successful path ends in onSuccess with status 1.
 */
package com.lanrato.riversdk.global.webview;

import android.content.Context;

import com.lanrato.riversdk.cache.ResourceCacheManager;
import com.lanrato.riversdk.callback.AuthCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.dereflection.annotation.Instance;
import com.lanrato.riversdk.http.HttpRequest;
import com.lanrato.riversdk.url.UrlManager;
import com.lanrato.riversdk.util.GsonUtil;
import com.lanrato.riversdk.util.JsonUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Instance
public class GlobalWebviewInterceptor extends WebViewCacheInterceptor {

    public GlobalWebviewInterceptor(Builder builder) {
        super(builder);
    }

    @Override
    public void getStaticResourceList(final AuthCallback<CacheEntryData> callback) {
        final String url = UrlManager.getInstance().getUrl(7, "webview_op/pull");
        HttpRequest.request(mContext, url, new AuthCallback<JSONObject>() {
            @Override
            public void onError(int errCode, String errorMsg) {
                callback.onError(errCode, errorMsg);
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                callback.onFailure(statusCode, msg);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                // Parsing runs with the interceptor's own mContext, which is also the context
                // later given to the resource cache.
                handleSuccessResult(mContext, data, callback);
            }
        });
    }


    private void handleSuccessResult(Context context, JSONObject data, AuthCallback<CacheEntryData> callback) {
        Gson gson = GsonUtil.getGson();
        CacheEntryData cacheEntryData;

        // Any Gson exception is reported as onError(0, exception text) and stops processing.
        try {
            cacheEntryData = gson.fromJson(data.toString(), CacheEntryData.class);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(0, e.toString());
            return;
        }

        // A null parse result is logged together with the formatted payload and reported as
        // onError(0, "unknown error!!").
        if (cacheEntryData == null) {
            LogHelper.e(TAG, "cacheEntryData is null!!"
                    + " 'gson.fromJson(data.toString(), CacheEntryData.class)' invoke failed!!!!");
            LogHelper.e(TAG, "cacheEntryData is null!!"
                    + " 'data = " + JsonUtil.format(data));
            callback.onError(0, "unknown error!!");
            return;
        }

        List<String> htmls = cacheEntryData.getHtmls();
        final List<String> htmlList = new ArrayList<>();
        // Entries that start with "http", including "https", are kept as they are.
        for (String html : htmls) {
            StringBuilder sb = new StringBuilder(html);
            // relative paths get the base url prepended, without its trailing character
            if (!html.startsWith("http")) {
                String baseUrl = UrlManager.getInstance().getBaseUrl(3);
                // Removing the last character avoids a doubled separator. For example, a base
                // ending in "/" joined with "/page.html" yields one slash, not two.
                baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
                sb.insert(0, baseUrl);
            }
            LogHelper.d(TAG, "modified html url=" + sb);
            htmlList.add(sb.toString());
        }
        cacheEntryData.setHtmls(htmlList);
        // Any preload value other than 1 returns the rewritten list at once, without interception,
        // tracking exclusion or caching.
        if (cacheEntryData.getPreload() != 1) {
            LogHelper.i(TAG, "the preload feature is closed.");
            callback.onSuccess(1, cacheEntryData);
            return;
        }
        // open the feature that tracking plan request of web.
        openIntercept();
        // The tracking interceptor matches when a tracked url is a substring of any rewritten html
        // url or any cache entry url. For example, "page.html" matches an absolute url that ends
        // in "/page.html".
        RiverDataMonitor.getInstance().addTrackNetworkInterceptor(new TrackNetworkInterceptor() {
            @Override
            public boolean intercept(String url) {
                if (htmlList != null) {
                    for (String html : htmlList) {
                        if (html.contains(url)) {
                            return true;
                        }
                    }
                }

                if (cacheEntryData.getLists() != null) {
                    for (CacheEntry entry : cacheEntryData.getLists()) {
                        if (entry.getUrl().contains(url)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // Hands the rewritten absolute html urls to the base interceptor.
        setHtmlList(htmlList);
        // step1: 缓存静态资源,和html中的元素资源
        ResourceCacheManager.getInstance().cacheResources(context, cacheEntryData);
        // Success is reported with status 1 once the cacheResources call has returned.
        callback.onSuccess(1, cacheEntryData);
    }
}
