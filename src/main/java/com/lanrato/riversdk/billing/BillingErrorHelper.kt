/*
 * Reports billing failures to a listener's onError and sorts response codes into network or
 * service errors.
 */
package com.lanrato.riversdk.billing

import com.android.billingclient.api.BillingClient
import com.lanrato.riversdk.callback.ResultCallback

internal object BillingErrorHelper {

    fun reportError(
        listener: ResultCallback<*>,
        stageCode: Int,
        msg: String,
        otherCode: Int,
        isCancel: Boolean = false
    ) {
        // The detail code goes in front in brackets, e.g. otherCode 10050 with msg "fail" gives
        // "[10050]fail".
        val finalMsg = "[$otherCode]$msg"

        // The same detail code is also put in the map as a number, next to the cancel flag, which
        // is false unless a caller sets it.
        val ext = mutableMapOf<String,Any?>()
        ext["ERROR_DETAIL_CODE"] = otherCode
        ext["IS_CANCEL"] = isCancel
        listener.onError(stageCode, finalMsg, ext)
    }

    // BillingResponseCode.NETWORK_ERROR (12) or SERVICE_UNAVAILABLE (2)
    fun isNetworkOrServiceError(errorCode: Int): Boolean {
        return errorCode == BillingClient.BillingResponseCode.NETWORK_ERROR || errorCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
    }
}
