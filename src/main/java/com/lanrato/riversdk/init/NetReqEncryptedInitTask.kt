/*
 * Sets up the paths and URLs that RequestFilter treats as allowed or blocked for encrypted request
 * parameters. execute() always allows the startup and dm paths and the three Google Play submit
 * and callback URLs. It then allows the login and add_server paths only when sdkUseParamsEncrypt
 * is "1". The companion holds one shared listener that applies a later value: "1" allows the login
 * paths and "0" calls removeDefaultEncrypted.
 */
package com.lanrato.riversdk.init

import android.content.Context
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.request.RequestFilter
import com.lanrato.riversdk.request.RequestFilter as UrlRequestFilter
import com.lanrato.riversdk.listener.DataReceivedListener
import com.lanrato.riversdk.task.JobTask
import com.lanrato.riversdk.urls.UrlPaths

/**
 *
 * init for NetReqEncrypted
 *
 */
class NetReqEncryptedInitTask(private val context: Context) : JobTask(TAG) {

    override fun execute() {
        // default encrypted url
        RequestFilter.addAllowedPath("sdk/startup")
        RequestFilter.addAllowedPath("dm/fp")
        RequestFilter.addAllowedPath("dm/rs")
        // UrlRequestFilter is an import alias of RequestFilter, so these calls reach the same
        // class through its URL-based methods instead of its path-based ones.
        UrlRequestFilter.addAllowedUrl(UrlPaths.googlePlaySubmitPopupUrl)
        UrlRequestFilter.addAllowedUrl(UrlPaths.googlePlaySubmitUrl)
        UrlRequestFilter.addAllowedUrl(UrlPaths.googlePlayCallbackUrl)
        // add from config
        val useParamsEncrypt = SDKInformation.getInstance().getRiverSDKSettings(context).sdkUseParamsEncrypt
        val isEncrypt = "1" == useParamsEncrypt
        addEncryptedIfNeed(isEncrypt)
    }

    companion object {
        private const val TAG = "NetReqEncryptedInitTask"

        private val netEncryptedListener = object : DataReceivedListener<String>() {
            override fun onDataReceived(data: String) {
                // An empty value, or any value other than "1" or "0", leaves every list unchanged.
                if (data.isEmpty()) { return }
                if ("1" == data) {
                    addEncryptedIfNeed(true)
                } else if ("0" == data) {
                    removeDefaultEncrypted()
                }
            }
        }

        /**
         * Returns the same listener instance on every call, so all callers share one object.
         */
        fun getNetEncryptedReceivedListener(): DataReceivedListener<String> {
            return netEncryptedListener
        }

        fun addEncryptedIfNeed(encrypted: Boolean) {
            if (encrypted) {
                // add to encrypted list
                RequestFilter.addAllowedPath("direct_login")
                RequestFilter.addAllowedPath("login/sdk_login")
                RequestFilter.addAllowedPath("add_server")
            }
        }

        /**
         * Puts the default paths and URLs on the blocked lists and removes nothing from the
         * allowed lists; the login paths from addEncryptedIfNeed are not blocked here.
         */
        fun removeDefaultEncrypted() {
            // remove default encrypted list
            RequestFilter.addBlockedPath("sdk/startup")
            RequestFilter.addBlockedPath("dm/fp")
            RequestFilter.addBlockedPath("dm/rs")
            UrlRequestFilter.addBlockedUrl(UrlPaths.googlePlaySubmitPopupUrl)
            UrlRequestFilter.addBlockedUrl(UrlPaths.googlePlaySubmitUrl)
            UrlRequestFilter.addBlockedUrl(UrlPaths.googlePlayCallbackUrl)
        }
    }

}
