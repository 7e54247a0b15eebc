/*
 * Talks to the payment server for store purchases: a third-party payment status query, an order
 * request that returns the SDK order id, and delivery of a finished store purchase. Every request
 * goes through RequestSender. The order and delivery requests add a timestamp and a sign built
 * from SECRETKEY and chosen fields, while the status query sends the purchase fields alone. Two
 * parallel when blocks map each store platform to its submit and callback URLs, and a platform
 * missing from them fails before anything is sent. Callbacks are nullable throughout, and a null
 * callback drops the result.
 */
package com.lanrato.riversdk.globalpurchase

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.callback.ResponseCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseOrder
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.purchase2.PurchaseDao
import com.lanrato.riversdk.purchase3.AsyncModeUtils
import com.lanrato.riversdk.purchase3.OrderDelegate
import com.lanrato.riversdk.sign.SignUtils
import com.lanrato.riversdk.urls.UrlPaths
import com.lanrato.riversdk.util.TimeUtils
import com.lanrato.riversdk.webresource.RequestSender
import org.json.JSONObject

/**
 * The payment server's side of a purchase (server 5): the third-party payment status
 * (isMobileOpen2), the SDK order (`<store>/submit`, answered with the order id) and the delivery
 * of a bought purchase (`<store>/callback`), each signed with the game's secret key.
 */
class StorePurchaseDelegate(private val dao: PurchaseDao) : OrderDelegate {
    private val tag = "StorePurchaseDelegate"

    /**
     * Passes straight through to AsyncModeUtils, and nothing here contacts the server.
     */
    override fun createOrderInfo(orderId: String?, purchaseInfo: PurchaseInfo?, productDetails: PurchaseProductDetails?): PurchaseOrder {
        return AsyncModeUtils.createOrderInfo(orderId, purchaseInfo, productDetails)
    }

    override fun queryThirdPaymentStatus(activity: Activity?, purchaseInfo: PurchaseInfo?, reportIsStoreOpen: Int?, callback: ResponseCallback<JSONObject>?) {
        val params = HashMap<String, String>()
        putPurchaseInfo(params, purchaseInfo)
        // The key is sent only when a value is given, so a null leaves it out rather than sending
        // an empty value.
        if (reportIsStoreOpen != null) {
            params["isStoreOpen"] = reportIsStoreOpen.toString()
        }
        // The server's code and data are forwarded unchanged.
        RequestSender.send(activity, UrlPaths.isMobileOpen2Url, params, object : ResponseCallback<JSONObject> {
            override fun onSuccess(code: Int, data: JSONObject?) {
                callback?.onSuccess(code, data)
            }

            override fun onError(code: Int, msg: String) {
                callback?.onError(code, msg)
            }

            override fun onFailure(code: Int, msg: String) {
                callback?.onFailure(code, msg)
            }
        })
    }

    override fun requestSDKOrderId(
        activity: Activity?,
        purchaseInfo: PurchaseInfo?,
        productDetails: PurchaseProductDetails?,
        ext: Bundle?,
        callback: ResponseCallback<String>?
    ) {
        val url = submitUrl(purchaseInfo?.platform)
        // A platform outside the eight in submitUrl, a null platform or null purchase info fails
        // here with code 0 before any request is sent.
        if (url == null || purchaseInfo == null) {
            callback?.onFailure(0, "[10009]no order server for ${purchaseInfo?.platform}")
            return
        }
        val config = SDKInformation.getInstance().configMap
        // The timestamp is read once, so the value sent and the value signed are the same.
        val timeStamp = TimeUtils.getTimeStamp()
        val gameId = config.getStringData("PRODUCTID")
        // Without product details, price and currency are empty strings, and they are sent and
        // signed that way.
        val priceMicros = productDetails?.priceMicros ?: ""
        val currency = productDetails?.currencyCode ?: ""
        val params = HashMap<String, String>()
        putPurchaseInfo(params, purchaseInfo)
        // Ext keys are written after the purchase fields, so an ext key such as "productId"
        // replaces that field. The four keys written next come last and so win over ext.
        putExt(params, ext)
        params["localMoney"] = priceMicros
        params["localCurrency"] = currency
        params["timeStamp"] = timeStamp
        // The sign input is a plain concatenation with no separators: SECRETKEY, game id, server
        // id, login account, product id, CP order id, price micros, currency and timestamp. For
        // example, with server "s1", account "a", product "p", CP order "o", price "990000" and
        // currency "USD", the part after key and game id begins "s1apo990000USD". A null field
        // adds nothing, and any reordering changes the sign. The game id is signed but not added
        // as a parameter here.
        params["sign"] = SignUtils.sign(
            config.getStringData("SECRETKEY") + gameId + s(purchaseInfo.serverId) + s(purchaseInfo.loginAccount) +
                    s(purchaseInfo.productId) + s(purchaseInfo.cpOrderId) + priceMicros + currency + timeStamp
        )
        RequestSender.send(activity, url, params, object : ResponseCallback<JSONObject> {
            override fun onSuccess(code: Int, data: JSONObject?) {
                // A success whose data lacks orderId, or holds it empty, is turned into an error
                // with 20021, so the caller never receives an empty id.
                val orderId = data?.optString("orderId", "") ?: ""
                if (orderId.isEmpty()) {
                    callback?.onError(0, "[20021]no order id in the answer")
                } else {
                    callback?.onSuccess(code, orderId)
                }
            }

            override fun onError(code: Int, msg: String) {
                // Error and failure both get the 20020 prefix, and the server's code is kept.
                callback?.onError(code, "[20020]$msg")
            }

            override fun onFailure(code: Int, msg: String) {
                callback?.onFailure(code, "[20020]$msg")
            }
        })
    }

    override fun deliver(
        activity: Activity?,
        purchaseInfo: PurchaseInfo?,
        purchaseData: StorePurchaseData?,
        ext: Bundle?,
        callback: ResponseCallback<StorePurchaseData>?
    ) {
        // The purchase data's platform is used first, with the purchase info's platform as the
        // fallback.
        val platform = purchaseData?.platform ?: purchaseInfo?.platform
        val url = getDeliverURL(platform)
        // An empty URL, which comes from a platform getDeliverURL does not list, or missing
        // purchase data fails with 10009 before sending.
        if (url.isEmpty() || purchaseData == null) {
            callback?.onFailure(0, "[10009]no deliver server for $platform")
            return
        }
        RequestSender.send(activity, url, getDeliverParams(purchaseInfo, purchaseData, ext), object : ResponseCallback<JSONObject> {
            override fun onSuccess(code: Int, data: JSONObject?) {
                // The answer body is not read; success hands back the same purchaseData that was
                // delivered.
                callback?.onSuccess(code, purchaseData)
            }

            override fun onError(code: Int, msg: String) {
                // Error and failure are told apart only by their prefixes, 20051 and 20050.
                callback?.onError(code, "[20051]$msg")
            }

            override fun onFailure(code: Int, msg: String) {
                callback?.onFailure(code, "[20050]$msg")
            }
        })
    }

    override fun getDeliverParams(purchaseInfo: PurchaseInfo?, purchaseData: StorePurchaseData?, ext: Bundle?): Map<String, String> {
        val config = SDKInformation.getInstance().configMap
        val timeStamp = TimeUtils.getTimeStamp()
        val params = HashMap<String, String>()
        // Without purchase info, the purchase fields and isReward are left out entirely.
        if (purchaseInfo != null) {
            putPurchaseInfo(params, purchaseInfo)
            params["isReward"] = s(purchaseInfo.isReward())
        }
        // Ext goes in after the purchase fields and before the purchase-data keys, so it can
        // replace the former but not the latter.
        putExt(params, ext)
        // Null purchase data, or any null field in it, becomes an empty string, which is sent and
        // signed as such.
        val origin = s(purchaseData?.originPurchaseData)
        val signature = s(purchaseData?.signature)
        val payload = s(purchaseData?.developerPayload)
        params["purchaseData"] = origin
        params["dataSignature"] = signature
        params["orderId"] = payload
        params["timeStamp"] = timeStamp
        // The sign covers only SECRETKEY, purchase data, signature, payload and timestamp; the
        // purchase fields and ext go out unsigned.
        params["sign"] = SignUtils.sign(config.getStringData("SECRETKEY") + origin + signature + payload + timeStamp)
        return params
    }

    override fun getDeliverURL(platform: PlatformInfo.Platform?): String {
        // These are the same eight platforms as in submitUrl. Any other platform, or null, gives
        // an empty string, which deliver treats as having no server.
        return when (platform) {
            PlatformInfo.Platform.GOOGLEPLAY -> UrlPaths.googlePlayCallbackUrl
            PlatformInfo.Platform.SAMSUNG -> UrlPaths.samsungCallbackUrl
            PlatformInfo.Platform.HUAWEI -> UrlPaths.hmsCallbackUrl
            PlatformInfo.Platform.ONESTORE -> UrlPaths.oneStoreCallbackV5Url
            PlatformInfo.Platform.APTOIDE -> UrlPaths.aptoideCallbackUrl
            PlatformInfo.Platform.AMAZON -> UrlPaths.amazonCallbackUrl
            PlatformInfo.Platform.DMM -> UrlPaths.dmmReciboCallbackUrl
            PlatformInfo.Platform.RUSTORE -> UrlPaths.ruStoreCallbackUrl
            else -> ""
        }
    }

    /**
     * channelSource plays no part in the choice.
     */
    override fun getDeliverURL(platform: PlatformInfo.Platform?, channelSource: String?): String {
        return getDeliverURL(platform)
    }

    /**
     * Mirrors getDeliverURL but returns null for an unlisted platform, which requestSDKOrderId
     * checks for.
     */
    private fun submitUrl(platform: PlatformInfo.Platform?): String? {
        return when (platform) {
            PlatformInfo.Platform.GOOGLEPLAY -> UrlPaths.googlePlaySubmitUrl
            PlatformInfo.Platform.SAMSUNG -> UrlPaths.samsungSubmitUrl
            PlatformInfo.Platform.HUAWEI -> UrlPaths.hmsSubmitUrl
            PlatformInfo.Platform.ONESTORE -> UrlPaths.oneStoreSubmitUrl
            PlatformInfo.Platform.APTOIDE -> UrlPaths.aptoideSubmitUrl
            PlatformInfo.Platform.AMAZON -> UrlPaths.amazonSubmitUrl
            PlatformInfo.Platform.DMM -> UrlPaths.dmmReciboSubmitUrl
            PlatformInfo.Platform.RUSTORE -> UrlPaths.ruStoreSubmitUrl
            else -> null
        }
    }

    /**
     * A null info adds nothing. Otherwise all twelve keys are written, with "" for each null
     * field.
     */
    private fun putPurchaseInfo(params: MutableMap<String, String>, info: PurchaseInfo?) {
        if (info == null) {
            return
        }
        params["productId"] = s(info.productId)
        params["serverId"] = s(info.serverId)
        params["roleId"] = s(info.roleId)
        params["roleName"] = s(info.roleName)
        params["roleLevel"] = s(info.roleLevel)
        params["cpOrderId"] = s(info.cpOrderId)
        params["cpSign"] = s(info.cpSign)
        params["cpProductId"] = s(info.cpProductId)
        params["remark"] = s(info.remark)
        params["channelSource"] = s(info.channelSource)
        params["loginAccount"] = s(info.loginAccount)
        params["userId"] = s(info.userId)
    }

    private fun putExt(params: MutableMap<String, String>, ext: Bundle?) {
        // Each ext value is sent as its toString and a null value becomes "". A key already
        // present in params is overwritten.
        ext?.keySet()?.forEach { key -> params[key] = ext.get(key)?.toString() ?: "" }
    }

    private fun s(value: String?): String = value ?: ""
}
