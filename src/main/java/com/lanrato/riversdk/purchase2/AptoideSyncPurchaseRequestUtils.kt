/*
 * Builds the Aptoide submit and delivery request maps and returns the fixed UrlPaths endpoint for
 * each, logging every call. The two methods sign in different ways. Submit signs with SignParams
 * over all merged entries. Delivery signs a fixed concatenation of store fields and only
 * afterwards merges the caller's extras. Each call builds its own Bundle and StringBuffer, so
 * calls share no state beyond the SDK data store, which supplies the game code, product id and
 * secret key.
 */
package com.lanrato.riversdk.purchase2

import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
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

class AptoideSyncPurchaseRequestUtils : PurchaseRequestProvider {

    companion object{
        const val TAG = "AptoideSyncPurchaseReqUtils"
        /**
         * Runs once, when the companion is initialized on first use of the class.
         */
        init {
            LogHelper.d("AptoideSyncPurchaseRequestUtils","<clinit>")
        }
    }
    /**
     * purchaseInfo may be null. In that case the role, product and order fields are left out, but
     * price, currency, game ids and timestamp are still sent and signed.
     */
    override fun buildSubmitParams(
        purchaseInfo: PurchaseInfo?,
        productDetails: PurchaseProductDetails,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d("AptoideSyncPurchaseRequestUtils","getSubmitParams purchaseInfo=${purchaseInfo} productDetails=${productDetails} ext=${ext}")
        val gameCode = SDKInformation.getInstance().getDataStore().getStringData("GAMECODE")
        val localCurrency = productDetails.currencyCode;
        val localMoney = productDetails.priceMicros;
        val timeStamp = TimeUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().getDataStore().getStringData("SECRETKEY");
        val gameId = SDKInformation.getInstance().getDataStore().getStringData("PRODUCTID");

        val innerBundle = Bundle()

        purchaseInfo?.let {
            innerBundle.putString("productId", it.getProductId());
            innerBundle.putString("serverId", it.getServerId());
            innerBundle.putString("roleId", it.getRoleId());
            innerBundle.putString("roleName", it.getRoleName());
            innerBundle.putString("roleLevel", it.getRoleLevel());
            innerBundle.putString("cpOrderId", it.getCpOrderId());
            innerBundle.putString("cpSign", it.getCpSign());
            innerBundle.putString("remark", it.getRemark());
            innerBundle.putString("channelSource", it.getChannelSource());
            innerBundle.putString("loginAccount", it.getLoginAccount());
            innerBundle.putString("userId", it.getUserId());


            // cpProductId is sent here, which the submit map in AptoideSyncPurchaseRequestBuilder
            // does not include.
            innerBundle.putString("cpProductId", it.getCpProductId());
        }
        innerBundle.putString("localMoney", localMoney);
        innerBundle.putString("localCurrency", localCurrency);
        innerBundle.putString("gameId", gameId);
        innerBundle.putString("gameCode", gameCode);
        innerBundle.putString("timeStamp", timeStamp);


        // Extras overwrite any same-named field set above. Because they are merged before signing,
        // they are covered by the signature.
        ext?.let {
            if (it.size() > 0){
                innerBundle.putAll(it)
            }
        }

        val requestEntity = RequestEntity.obtain(innerBundle)


        //计算签名--各渠道可能不同
        val signParams: String = SignParams.build(requestEntity, secretKey)
        // SignParams.build reads the entity after the merge. sign is stored afterwards, so it
        // never feeds its own input.
        val sign = SignUtils.sign(signParams)
        requestEntity["sign"] = sign

        return requestEntity
    }

    override fun getSubmitUrl(platform: PlatformInfo.Platform): String {
        LogHelper.d("AptoideSyncPurchaseRequestUtils","getSubmitURL platform=${platform}")
        return UrlPaths.getAptoideSubmitUrl()
    }

    /**
     * Unlike submit, the signature here covers only the secret key and five store values, not the
     * bundle contents. The purchaseInfo fields and extras can therefore differ without changing
     * sign.
     */
    override fun buildDeliverParams(
        purchaseInfo: PurchaseInfo?,
        purchaseData: StorePurchaseData,
        ext: Bundle?
    ): MutableMap<String, String>? {
        LogHelper.d("AptoideSyncPurchaseRequestUtils","getDeliverParams purchaseInfo=${purchaseInfo} purchaseData=${purchaseData} ext=${ext}")
        val timeStamp = TimeUtils.getTimeStamp();
        val secretKey = SDKInformation.getInstance().getDataStore().getStringData("SECRETKEY");

        // A fresh buffer on each call keeps one request's signature text from accumulating into
        // the next.
        val buffer = StringBuffer()
        val innerBundle = Bundle()

        innerBundle.putString("timeStamp", timeStamp);
        innerBundle.putString("purchaseData", purchaseData.originPurchaseData);
        innerBundle.putString("dataSignature", purchaseData.signature);
        innerBundle.putString("orderId", purchaseData.developerPayload);
        // The developerPayload goes out as orderId, and the store's own orderId goes out as
        // purchaseId.
        innerBundle.putString("purchaseId", purchaseData.orderId);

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

            innerBundle.putString("channelSource", purchaseInfo.getChannelSource(),)
        }

        //计算签名--各渠道可能不同
        val sign = SignUtils.sign(buffer.append(secretKey)
            .append(purchaseData.originPurchaseData)
            .append(purchaseData.signature)
            .append(purchaseData.developerPayload)
            .append(timeStamp)
            .append(purchaseData.orderId).toString())

        // The signed text is the secret key followed by originPurchaseData, signature,
        // developerPayload, timeStamp and orderId, in that order. For example, data D, signature
        // S, payload P, timestamp T and order O give the key followed by DSPTO. Reordering any
        // part yields a different sign.
        innerBundle.putString("sign", sign);

        // Extras are merged after sign is set, so they are outside the signed text, and an extra
        // named sign would replace it.
        ext?.let{
            if (ext.size()>0){
                innerBundle.putAll(it)
            }
        }
        val requestEntity = RequestEntity.obtain(innerBundle)
        return requestEntity
    }

    /**
     * Ignores platform and returns the fixed Aptoide callback endpoint.
     */
    override fun getDeliverUrl(platform: PlatformInfo.Platform): String {
        LogHelper.d("AptoideSyncPurchaseRequestUtils","getDeliverURL platform=${platform}")
        return UrlPaths.getAptoideCallbackUrl()
    }
}
