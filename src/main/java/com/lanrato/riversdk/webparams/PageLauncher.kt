/*
 * Builds the SDK web page URL through WebNavigator and opens pages either in the SDK's web screen
 * or in an external browser. The purchase info and page config only appear in the log line of
 * launchPage. The caller chooses the browser path through canLaunchInBrowser.
 */
package com.lanrato.riversdk.webparams

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.global.purchase.manager.sync.EnrichmentPageConfig
import com.lanrato.riversdk.webnav.WebNavigator

/**
 * Opens the purchase pages: in the SDK's web screen (closing it calls back the purchase view tag)
 * or, for linkOutMode 2, in the browser.
 */
object PageLauncher {
    private const val TAG = "PageLauncher"

    fun getPageUrl(activity: Activity?, type: WebViewUtil.WebType, bundle: Bundle?): String {
        return WebNavigator.buildWebViewUrl(activity, type, bundle)
    }

    fun launchPage(activity: Activity, url: String, purchaseInfo: PurchaseInfo?, closeTag: String, config: EnrichmentPageConfig) {
        LogHelper.d(TAG, "launchPage url=$url product=${purchaseInfo?.productId} linkOutMode=${config.linkOutMode}")
        val extras = Bundle()
        // The close tag is handed to the web screen in the extra WEBVIEW_CALLBACK_TAG.
        extras.putString("WEBVIEW_CALLBACK_TAG", closeTag)
        WebNavigator.openWebViewUrl(activity, url, extras)
    }

    fun canLaunchInBrowser(config: EnrichmentPageConfig): Boolean {
        return config.linkOutMode == 2
    }

    fun launchInBrowser(activity: Activity, url: String): Boolean {
        return try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            true
        } catch (e: Exception) {
            LogHelper.w(TAG, "no browser for $url: ${e.message}")
            false
        }
    }
}
