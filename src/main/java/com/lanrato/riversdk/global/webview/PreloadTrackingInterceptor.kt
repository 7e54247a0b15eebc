package com.lanrato.riversdk.global.webview

import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor

/**
 * Picks out the requests of the preloaded pages and resources: a URL that is part of one of their
 * addresses.
 */
class PreloadTrackingInterceptor(private val htmls: List<String>, private val urls: List<String>) : TrackNetworkInterceptor {
    override fun intercept(url: String?, host: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        return htmls.any { it.contains(url) } || urls.any { it.contains(url) }
    }
}
