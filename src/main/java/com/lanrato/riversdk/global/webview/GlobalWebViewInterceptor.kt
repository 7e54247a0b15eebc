/*
 * Fetches the list of pages to cache from UrlPaths.webviewPullUrl and turns the JSON reply into a
 * CacheEntryData for the caller. getStaticResourceList forwards request failures and errors
 * unchanged and sends successes to handleSuccessResult. That method rejects unparseable, null or
 * html-less replies with onError(0, ...), makes relative html paths absolute, and then decides on
 * preload. With preload on, it opens interception, registers a PreloadTrackingInterceptor with
 * RiverDataMonitor, stores the html list and passes the data to WebCacheManager before reporting
 * success; with preload off, it only reports success. In both cases the caller receives status 1
 * and the rewritten html list.
 */
package com.lanrato.riversdk.global.webview

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData
import com.lanrato.riversdk.callback.ResponseCallback
import com.lanrato.riversdk.util.GsonProvider
import com.lanrato.riversdk.util.StringUtils
import com.lanrato.riversdk.webresource.RequestSender
import com.lanrato.riversdk.config.ServerConfig
import com.lanrato.riversdk.urls.UrlPaths
import com.lanrato.riversdk.webcache2.WebCacheManager
import org.json.JSONObject

/**
 * >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
 * Description：    拦截器实现类
 * >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
 */
class GlobalWebViewInterceptor(builder: WebViewCacheInterceptor.Builder) : WebViewCacheInterceptor(builder) {
    override fun getStaticResourceList(callback: ResponseCallback<CacheEntryData>) {

        val url = UrlPaths.webviewPullUrl
        RequestSender.send(mContext, url, object : ResponseCallback<JSONObject> {

            override fun onFailure(statusCode: Int, errorMsg: String) {
                callback.onFailure(statusCode, errorMsg);
            }

            override fun onError(statusCode: Int, errorMsg: String) {
                callback.onError(statusCode, errorMsg);
            }

            override fun onSuccess(statusCode: Int, data: JSONObject) {
                handleSuccessResult(mContext, data, callback)
            }
        })
    }

    private fun handleSuccessResult(
        context: Context,
        data: JSONObject,
        callback: ResponseCallback<CacheEntryData>
    ) {
        var cacheEntryData: CacheEntryData?
        try {
            cacheEntryData = GsonProvider.getGson()
                .fromJson(data.toString(), CacheEntryData::class.java);
        } catch (e: Exception) {
            e.printStackTrace()
            // A parse exception ends the call here with status 0 and the exception text, before
            // anything is cached or intercepted.
            callback.onError(0, e.toString())
            return
        }

        if (cacheEntryData == null) {
            LogHelper.e(
                TAG,
                "cacheEntryData is null!! 'gson.fromJson(data.toString(), CacheEntryData.class)' invoke failed!!!!"
            );
            LogHelper.e(TAG, "cacheEntryData is null!! 'data = " + StringUtils.jsonToString(data));
            callback.onError(0, "unknown error!!")
            return
        }

        var htmlList: MutableList<String>? = cacheEntryData.htmls
        if (htmlList == null || htmlList.isEmpty()) {
            LogHelper.e(TAG, "htmlList is null or empty!!!")
            callback.onError(0, "htmlList is null or empty!!!")
            return
        }

        // 遍历html链接，非http开头的相对路径补全服务器地址
        val modifyHtmlList: MutableList<String> = ArrayList()
        for (htmlItem in htmlList) {
            val builder = StringBuilder(htmlItem)
            // Only a missing "http" prefix triggers rewriting, so both http and https links pass
            // through unchanged.
            if (!htmlItem.startsWith("http")) {
                val serverUrl = ServerConfig.getInstance().getServerUrl(3)
                // Drops the last character of the server URL before prefixing, so a server URL
                // ending in "/" and a path starting with "/" join with a single slash, e.g. "S/" +
                // "/a.html" gives "S/a.html".
                val baseUrl = serverUrl.substring(0, serverUrl.length - 1)
                builder.insert(0, baseUrl)
            }
            LogHelper.d(TAG, "modified html url=$builder")
            modifyHtmlList.add(builder.toString())
        }
        cacheEntryData.htmls = modifyHtmlList

        var newPreload = cacheEntryData.getNewPreload();
        // Only the exact setting "0" counts as switched off; null or any other value leaves
        // preload allowed.
        val preloadSwitchedOff = "0" == SDKInformation.getInstance().getRiverSDKSettings(context).openWebPreload
        if (newPreload == 1 && !preloadSwitchedOff) {
            //开启预加载
            openIntercept()
            // The tracker gets its own copy of the rewritten html URLs, separate from the list
            // passed to setHtmlList and stored in cacheEntryData.
            val trackedHtmls = mutableListOf<String>()
            trackedHtmls.addAll(modifyHtmlList)
            val lists = cacheEntryData.lists
            // A null lists field gives an empty list of request URLs, and the tracker is still
            // registered.
            val requestNet = if (lists != null) lists.map { it.url } else listOf<String>()
            val webviewPreloadInterceptor = PreloadTrackingInterceptor(trackedHtmls, requestNet)
            RiverDataMonitor.getInstance().addTrackNetworkInterceptor(webviewPreloadInterceptor)
            setHtmlList(modifyHtmlList)
            WebCacheManager.getInstance().loadCacheEntryData(context, cacheEntryData);
            callback.onSuccess(1, cacheEntryData);
        } else {
            LogHelper.i(TAG, "the preload feature is cloesd.")
            callback.onSuccess(1, cacheEntryData)
        }
    }
}
