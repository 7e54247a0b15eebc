/*
 * Builds the DMM submit and delivery request maps and returns their fixed UrlPaths endpoints. Both
 * builders sign an explicit concatenation of selected values before filling the Bundle, so only
 * those values are covered, and changing their order changes the result. Caller extras are merged
 * last in both methods, with no size check, and can replace any key set earlier, sign included. No
 * state is kept between calls; each call reads the secret key and game ids from the SDK data
 * store.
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
import com.lanrato.riversdk.sign.SignUtils
import com.lanrato.riversdk.urls.UrlPaths
import com.lanrato.riversdk.v2.PurchaseRequestProvider

class DMMSyncPurchaseRequestUtils : PurchaseRequestProvider {

    companion object {
        private const val TAG = "DMMSyncPurchaseRequestUtils"
    }

    /**
     * Both purchaseInfo and productDetails are required, since every purchase field below is read
     * without a null check.
     */
    override fun buildSubmitParams(
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(
            TAG, "getSubmitParams purchaseInfo=${purchaseInfo} " +
                    "productDetails=${productDetails} ext=${ext}"
        );
        val userId = purchaseInfo.userId;
        val gameCode = SDKInformation.getInstance().getDataStore().getStringData("GAMECODE");
        val localCurrency = productDetails.currencyCode;
        val localMoney = productDetails.priceMicros;
        val timeStamp = TimeUtils.getTimeStamp();
        val secretKey = SDKInformation.getInstance().getDataStore().getStringData("SECRETKEY");
        val loginAccount = purchaseInfo.getLoginAccount();
        val gameId = SDKInformation.getInstance().getDataStore().getStringData("PRODUCTID");

        //计算签名--各渠道可能不同
        val signStr = secretKey + gameId + purchaseInfo.getServerId() + loginAccount +
                purchaseInfo.getProductId() + purchaseInfo.getCpOrderId() + localMoney +
                localCurrency + timeStamp;
        // The concatenation order is fixed. With gameId G, serverId S, loginAccount A, productId
        // P, cpOrderId C, localMoney M, localCurrency U and timeStamp T, the signed text is the
        // secret key followed by GSAPCMUT. roleId, roleName, remark and the other role fields are
        // sent but not signed.
        val sign = SignUtils.sign(signStr);

        // 20 is only an initial capacity for the Bundle; it still grows if more entries are added.
        val innerBundle = Bundle(20)
        // The timeStamp sent must be the same value that went into signStr, which is why it is
        // read once into a local.
        innerBundle.putString("timeStamp", timeStamp);
        innerBundle.putString("sign", sign);
        innerBundle.putString("productId", purchaseInfo.getProductId());
        innerBundle.putString("serverId", purchaseInfo.getServerId());
        innerBundle.putString("roleId", purchaseInfo.getRoleId());
        innerBundle.putString("roleName", purchaseInfo.getRoleName());
        innerBundle.putString("roleLevel", purchaseInfo.getRoleLevel());
        innerBundle.putString("cpOrderId", purchaseInfo.getCpOrderId());
        innerBundle.putString("cpSign", purchaseInfo.getCpSign());
        innerBundle.putString("remark", purchaseInfo.getRemark());
        innerBundle.putString("channelSource", purchaseInfo.getChannelSource());
        innerBundle.putString("loginAccount", loginAccount);
        innerBundle.putString("userId", userId);
        innerBundle.putString("localMoney", localMoney);
        innerBundle.putString("localCurrency", localCurrency);
        innerBundle.putString("gameId", gameId);
        innerBundle.putString("gameCode", gameCode);

        // Merged after sign, so extras are unsigned and a same-named extra overrides any field,
        // including sign or timeStamp.
        ext?.let {
            innerBundle.putAll(it)
        }

        val requestEntity = RequestEntity.obtain(innerBundle)
        return requestEntity
    }

    override fun getSubmitUrl(platform: PlatformInfo.Platform): String {
        LogHelper.d(TAG, "getSubmitURL platform=${platform}")
        return UrlPaths.getDMMReciboSubmitUrl()
    }

    /**
     * Signs only the secret key followed by originPurchaseData, signature, developerPayload and
     * timeStamp. If purchaseInfo is null, only those store fields, timeStamp and sign are sent.
     */
    override fun buildDeliverParams(
        purchaseInfo: PurchaseInfo?,
        purchaseData: StorePurchaseData,
        ext: Bundle?
    ): MutableMap<String, String> {
        LogHelper.d(
            TAG, "getDeliverParams purchaseInfo=${purchaseInfo} "
                    + "purchaseData=${purchaseData} ext=${ext}"
        );
        val timeStamp = TimeUtils.getTimeStamp();
        val secretKey = SDKInformation.getInstance().getDataStore().getStringData("SECRETKEY");

        //计算签名--各渠道可能不同
        val signStr = secretKey + purchaseData.originPurchaseData + purchaseData.signature +
                purchaseData.developerPayload + timeStamp
        val sign = SignUtils.sign(signStr);

        val innerBundle = Bundle(24);
        innerBundle.putString("timeStamp", timeStamp);
        innerBundle.putString("sign", sign);
        innerBundle.putString("purchaseData", purchaseData.originPurchaseData);
        innerBundle.putString("dataSignature", purchaseData.signature);
        // developerPayload is sent under orderId; this builder sends no purchaseId.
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
            innerBundle.putString("channelSource", purchaseInfo.getChannelSource());
        }

        // Same rule as submit: extras are unsigned and can replace sign.
        if (ext != null) {
            innerBundle.putAll(ext);
        }

        val requestEntity = RequestEntity.obtain(innerBundle);
        return requestEntity;
    }

    /**
     * Ignores platform and returns the fixed DMM callback endpoint.
     */
    override fun getDeliverUrl(platform: PlatformInfo.Platform): String {
        LogHelper.d(TAG, "getDeliverURL platform=${platform}")
        return UrlPaths.getDMMReciboCallbackUrl()
    }
}
