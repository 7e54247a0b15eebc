/*
 * Builds the two signed parameter maps for a store purchase, one for the order-submit request and
 * one for the delivery request that carries the store's purchase data, and gives the endpoint for
 * each. Both builders follow the same path. They read the game code, product id and secret key
 * from the SDK data store, copy the purchase fields into a Bundle and merge any caller extras over
 * them. They then turn the Bundle into a RequestEntity and sign it with SignParams and SignUtils,
 * adding the sign entry last.
 */
package com.lanrato.riversdk.purchase2

import android.os.Bundle
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.time.TimeUtils
import com.lanrato.riversdk.sign.SignParams
import com.lanrato.riversdk.sign.SignUtils
import com.lanrato.riversdk.urls.UrlPaths
import com.lanrato.riversdk.v2.PurchaseRequestProvider

class AptoideSyncPurchaseRequestBuilder : PurchaseRequestProvider {
    override fun buildSubmitParams(
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails?,
        ext: Bundle?
    ):Map<String,String>{
        val userId = purchaseInfo.userId;
        val gameCode = SDKInformation.getInstance().dataStore.getStringData("GAMECODE");
        // productDetails must be non-null here: the !! throws NullPointerException before any
        // field is written.
        val localCurrency = productDetails!!.currencyCode;
        // priceMicros is sent as localMoney unchanged, with no unit conversion.
        val localMoney = productDetails.priceMicros;
        val timeStamp = TimeUtils.getTimeStamp();
        val secretKey = SDKInformation.getInstance().dataStore.getStringData("SECRETKEY");
        val loginAccount = purchaseInfo.getLoginAccount()
        // gameId comes from the data store's PRODUCTID entry, not from the purchase's own
        // productId.
        val gameId = SDKInformation.getInstance().dataStore.getStringData("PRODUCTID");

        val innerBundle = Bundle()
        innerBundle.putString("productId", purchaseInfo.productId);
        innerBundle.putString("serverId", purchaseInfo.serverId);
        innerBundle.putString("roleId", purchaseInfo.roleId);
        innerBundle.putString("roleName", purchaseInfo.roleName);
        innerBundle.putString("roleLevel", purchaseInfo.roleLevel);
        innerBundle.putString("cpOrderId", purchaseInfo.cpOrderId);
        innerBundle.putString("cpSign", purchaseInfo.cpSign);
        innerBundle.putString("remark", purchaseInfo.remark);
        innerBundle.putString("channelSource", purchaseInfo.channelSource);
        innerBundle.putString("loginAccount", loginAccount);
        innerBundle.putString("userId", userId);
        innerBundle.putString("localMoney", localMoney);
        innerBundle.putString("localCurrency", localCurrency);
        innerBundle.putString("gameId", gameId);
        innerBundle.putString("gameCode", gameCode);
        innerBundle.putString("timeStamp", timeStamp);

        // Extras are merged after the standard fields, so an extra with the same key, for example
        // timeStamp, replaces the value set above. A null or empty bundle leaves the fields as
        // they are.
        if (ext != null && ext.size() > 0) {
            innerBundle.putAll(ext)
        }

        // The entity is built before signing so the signature input includes every merged entry,
        // extras included.
        val requestEntity = RequestEntity.obtain(innerBundle)


        //计算签名--各渠道可能不同
        val signParams: String = SignParams.build(requestEntity, secretKey)
        // The sign entry is put only after the signature string is built, so it is not part of its
        // own input.
        val sign = SignUtils.sign(signParams)
        requestEntity.put("sign", sign)

        return requestEntity

    }

    /**
     * The platform argument is not consulted; every call returns the same submit endpoint.
     */
    override fun getSubmitUrl(platform: PlatformInfo.Platform): String {
        return UrlPaths.getAmazonSubmitUrl()
    }

    /**
     * Accepts a null purchaseInfo. The store data, store signature, developer payload and
     * timestamp are always sent; the role, product and order fields are added only when
     * purchaseInfo is present.
     */
    override fun buildDeliverParams(
        purchaseInfo: PurchaseInfo?,
        purchaseData: StorePurchaseData,
        ext: Bundle?
    ): MutableMap<String, String>? {
        val timeStamp = TimeUtils.getTimeStamp();
        val secretKey = SDKInformation.getInstance().getDataStore().getStringData("SECRETKEY");

        val innerBundle = Bundle()

        innerBundle.putString("timeStamp", timeStamp);
        innerBundle.putString("purchaseData", purchaseData.originPurchaseData);
        innerBundle.putString("dataSignature", purchaseData.signature);
        // The developer payload, not the store's order id, goes out under the orderId key.
        innerBundle.putString("orderId", purchaseData.developerPayload);

        if (purchaseInfo != null) {
            innerBundle.putString("loginAccount", purchaseInfo.getLoginAccount());
            innerBundle.putString("isReward", purchaseInfo.isReward());
            innerBundle.putString("userId", purchaseInfo.getUserId());
            innerBundle.putString("serverId", purchaseInfo.getServerId());
            innerBundle.putString("roleName", purchaseInfo.getRoleName());
            innerBundle.putString("roleId", purchaseInfo.getRoleId());
            innerBundle.putString("roleLevel", purchaseInfo.getRoleLevel());
            innerBundle.putString("productId", purchaseInfo.getProductId());
            innerBundle.putString("remark", purchaseInfo.getRemark());
            innerBundle.putString("cpOrderId", purchaseInfo.getCpOrderId());
            innerBundle.putString("cpSign", purchaseInfo.getCpSign());
            innerBundle.putString("cpProductId", purchaseInfo.getCpProductId());

            innerBundle.putString("channelSource", purchaseInfo.getChannelSource())
        }

        if (ext != null && ext.size() > 0) {
            innerBundle.putAll(ext)
        }

        val requestEntity = RequestEntity.obtain(innerBundle)

        //计算签名--各渠道可能不同
        val signParams: String = SignParams.build(requestEntity, secretKey)
        val sign = SignUtils.sign(signParams)
        requestEntity.put("sign", sign)

        return requestEntity
    }

    /**
     * Like getSubmitUrl, this ignores platform and returns one fixed callback endpoint.
     */
    override fun getDeliverUrl(platform: PlatformInfo.Platform): String {
        return UrlPaths.getAmazonCallbackUrl()
    }
}
