/*
 * Supplies the URLs and signed parameters for Google Play order submission and delivery. Both URL
 * methods ignore the platform argument and return fixed Google Play endpoints. Both parameter
 * methods sign a concatenated string with SignUtils, fill a Bundle and convert it with
 * RequestEntity.obtain. The signed text starts with the secret key and ends with a timestamp, and
 * that same timestamp is sent as timeStamp so the receiver can rebuild the string. Entries from
 * ext are merged last, so an ext key named like a built entry, including sign or timeStamp,
 * replaces it.
 */
package com.lanrato.riversdk.purchase2

import android.os.Bundle
import com.lanrato.riversdk.sign.SignUtils
import com.lanrato.riversdk.time.TimeUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.urls.UrlPaths
import com.lanrato.riversdk.v2.PurchaseRequestProvider

class PurchaseRequestBuilder : PurchaseRequestProvider {
    companion object {
        private const val TAG = "GPSyncPurchaseRequestUtils"
    }

    override fun getSubmitURL(platform: PlatformInfo.Platform): String {
        LogHelper.d(TAG, "getSubmitURL platform=$platform")
        // platform is only logged; every platform gets the same submit URL.
        return UrlPaths.getGooglePlaySubmitUrl()
    }

    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(
            TAG,
            "getSubmitParams purchaseInfo=$purchaseInfo productDetails=$productDetails ext=$ext"
        )
        // Taken once and used both inside the signed text and as the timeStamp parameter, so the
        // two always match.
        val timeStamp = TimeUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().getSDKConfig().getStringData("SECRETKEY")
        val gameId = SDKInformation.getInstance().getSDKConfig().getStringData("PRODUCTID")
        // 签名原文：密钥 + 游戏ID + 订单相关字段 + 时间戳
        var data =
            (secretKey + gameId + purchaseInfo.serverId + purchaseInfo.loginAccount +
                    purchaseInfo.productId + purchaseInfo.cpOrderId + productDetails.priceMicros +
                    productDetails.currencyCode) + timeStamp

        // 24 is only an initial capacity hint; the bundle holds 18 built entries plus whatever ext
        // adds.
        val params = Bundle(24)
        params.putString("timeStamp", timeStamp)
        // The pieces are joined with no separators. For example, key K, game 10, server 1, account
        // a, product p, order o, price 990000, currency USD and time T give K101apo990000USDT, so
        // the field order matters and a null field would enter as the text null. Role fields,
        // cpSign, remark and the rest are sent but not signed.
        params.putString("sign", SignUtils.sign(data))
        params.putString("productId", purchaseInfo.productId)
        params.putString("serverId", purchaseInfo.serverId)
        params.putString("roleId", purchaseInfo.roleId)
        params.putString("roleName", purchaseInfo.roleName)
        params.putString("roleLevel", purchaseInfo.roleLevel)
        params.putString("cpOrderId", purchaseInfo.cpOrderId)
        params.putString("cpSign", purchaseInfo.cpSign)
        params.putString("cpProductId", purchaseInfo.cpProductId)
        params.putString("remark", purchaseInfo.remark)
        params.putString("channelSource", purchaseInfo.channelSource)
        params.putString("loginAccount", purchaseInfo.loginAccount)
        params.putString("userId", purchaseInfo.userId)
        // localMoney carries priceMicros unchanged, the same value that went into the signed text.
        params.putString("localMoney", productDetails.priceMicros)
        params.putString("localCurrency", productDetails.currencyCode)
        params.putString("gameId", gameId)
        params.putString(
            "gameCode",
            SDKInformation.getInstance().getSDKConfig().getStringData("GAMECODE")
        )
        if (ext != null) {
            params.putAll(ext)
        }
        return RequestEntity.obtain(params)
    }

    override fun getDeliverURL(platform: PlatformInfo.Platform): String {
        LogHelper.d(TAG, "getDeliverURL platform=$platform")
        // As with submit, platform only affects the log line.
        return UrlPaths.getGooglePlayCallbackUrl()
    }


    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo?,
        purchaseData: StorePurchaseData,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(
            TAG,
            "getDeliverParams purchaseInfo=$purchaseInfo purchaseData=$purchaseData ext=$ext"
        )
        val timeStamp: String = TimeUtils.getTimeStamp()
        val secretKey: String = SDKInformation.getInstance().getSDKConfig().getStringData("SECRETKEY")
        // 签名原文：密钥 + 商店购买数据 + 签名 + 开发者负载 + 时间戳
        val data =
            (secretKey + purchaseData.originPurchaseData + purchaseData.signature + purchaseData.developerPayload) + timeStamp
        val params = Bundle(24)
        params.putString("timeStamp", timeStamp)
        // Only the key, the store data and the timestamp are signed here; none of the purchaseInfo
        // fields added below are covered, so their presence does not change sign.
        params.putString("sign", SignUtils.sign(data))
        params.putString("purchaseData", purchaseData.originPurchaseData)
        params.putString("dataSignature", purchaseData.signature)
        // The order id is sent from developerPayload, the same value that sits just before the
        // timestamp in the signed text.
        params.putString("orderId", purchaseData.developerPayload)
        params.putString(
            "gameId",
            SDKInformation.getInstance().getSDKConfig().getStringData("PRODUCTID")
        )
        params.putString(
            "gameCode",
            SDKInformation.getInstance().getSDKConfig().getStringData("GAMECODE")
        )
        // With a null purchaseInfo, the request carries only timeStamp, sign, the three store-data
        // entries, gameId and gameCode, plus any ext entries.
        if (purchaseInfo != null) {
            params.putString("loginAccount", purchaseInfo.loginAccount)
            params.putString("isReward", purchaseInfo.isReward)
            params.putString("userId", purchaseInfo.userId)
            params.putString("serverId", purchaseInfo.serverId)
            params.putString("roleName", purchaseInfo.roleName)
            params.putString("roleId", purchaseInfo.roleId)
            params.putString("roleLevel", purchaseInfo.roleLevel)
            params.putString("productId", purchaseInfo.productId)
            params.putString("remark", purchaseInfo.remark)
            params.putString("cpOrderId", purchaseInfo.cpOrderId)
            params.putString("cpSign", purchaseInfo.cpSign)
            params.putString("cpProductId", purchaseInfo.cpProductId)
            params.putString("channelSource", purchaseInfo.channelSource)
        }
        if (ext != null) {
            params.putAll(ext)
        }
        return RequestEntity.obtain(params)
    }
}
