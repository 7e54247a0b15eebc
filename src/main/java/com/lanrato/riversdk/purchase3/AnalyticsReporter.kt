/*
 * Turns moments of the purchase flow into data-monitor events; each call sends one event at once,
 * with the PurchaseInfo and a map of fields, and the object keeps no state of its own.
 */
package com.lanrato.riversdk.purchase3

import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo

/**
 * Purchase-page and external-content-link events for the data monitor.
 */
object AnalyticsReporter {

    /** One stage of the external-content-link check, token or launch, with its result. */
    fun report(
        purchaseInfo: PurchaseInfo?,
        platform: PlatformInfo.Platform?,
        storeOpen: Int,
        stage: String?,
        statusCode: Int,
        errorCode: Int,
        otherCode: Int,
        msg: String?,
        linkOutMode: Int
    ) {
        // The map is typed to take no null values, so a missing stage or msg is sent as an empty
        // string, while a null platform still goes through Kotlin's toString and arrives as the
        // text null.
        RiverDataMonitor.getInstance().trackPurchaseEvent(
            "ecl_stage", purchaseInfo, hashMapOf<String, Any>(
                "store" to platform.toString(),
                "isStoreOpen" to storeOpen,
                "stage" to (stage ?: ""),
                "statusCode" to statusCode,
                "errorCode" to errorCode,
                "otherCode" to otherCode,
                "msg" to (msg ?: ""),
                "linkOutMode" to linkOutMode
            )
        )
    }

    fun reportCompliance(purchaseInfo: PurchaseInfo?, tag: String, linkOutMode: Int) {
        // Here the caller's tag is itself the event name, with only the link-out mode as its
        // field.
        RiverDataMonitor.getInstance().trackPurchaseEvent(
            tag, purchaseInfo, hashMapOf<String, Any>("linkOutMode" to linkOutMode)
        )
    }

    /** A purchase page opened (open_page, direct_page). */
    fun reportPage(purchaseInfo: PurchaseInfo?, action: String, linkOutMode: Int) {
        // Unlike the other reports, this goes through trackConcretePurchase under the fixed name
        // purchase_select, with the page action as a field.
        RiverDataMonitor.getInstance().trackConcretePurchase(
            purchaseInfo, "purchase_select", hashMapOf<String, Any>("action" to action, "linkOutMode" to linkOutMode)
        )
    }

    fun reportError(purchaseInfo: PurchaseInfo?, code: Int, msg: String) {
        RiverDataMonitor.getInstance().trackPurchaseEvent(
            "third_payment_status_failed", purchaseInfo, hashMapOf<String, Any>("errorCode" to code, "msg" to msg)
        )
    }
}
