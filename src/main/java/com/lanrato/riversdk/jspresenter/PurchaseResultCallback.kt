/*
 * Reports a purchase result to a web page: every status first ends the purchase state and frees
 * the flow lock, so that cleanup has run even if reporting later fails. Then the status is added
 * under result, and the map is posted as JSON to the named JS method.
 */
package com.lanrato.riversdk.jspresenter

import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.jsbridge.JSMethodBase.JSCallback
import com.lanrato.riversdk.purchase3.PurchaseAppStatusMgr
import com.lanrato.riversdk.purchase3.PurchaseFlowLock
import com.lanrato.riversdk.util.GsonFactory

class PurchaseResultCallback(
    private val purchaseInfo: PurchaseInfo,
    private val callback: JSCallback,
    private val jsMethodName: String
) : SDKCallback() {
    override fun onResult(statusCode: Int, params: MutableMap<String?, String?>?) {
        PurchaseAppStatusMgr.endPurchase()
        PurchaseFlowLock.release()

        // Status code 1 marks a successful purchase
        if (statusCode == 1) {

            RiverDataMonitor.getInstance().trackPurchaseSuccess(purchaseInfo)

        }

        // With a null params map nothing is sent to the page, but the cleanup above has already
        // run.
        params?.let {
            jsMethodName?.let { jsMethodName ->
                it["result"] = statusCode.toString()
                callback?.onFinished(jsMethodName, GsonFactory.getGson().toJson(it))
            }
        }
    }
}
