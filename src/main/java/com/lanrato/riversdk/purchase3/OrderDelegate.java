package com.lanrato.riversdk.purchase3;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseOrder;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import org.json.JSONObject;

import java.util.Map;

/**
 * The server side of a purchase business: the third-party payment status, the SDK order and the
 * delivery of a bought purchase, and how an order is built from the server's order id.
 */
public interface OrderDelegate {
    PurchaseOrder createOrderInfo(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails);

    void queryThirdPaymentStatus(Activity activity, PurchaseInfo purchaseInfo, Integer reportIsStoreOpen, ResponseCallback<JSONObject> callback);

    void requestSDKOrderId(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle ext, ResponseCallback<String> callback);

    void deliver(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData purchaseData, Bundle ext, ResponseCallback<StorePurchaseData> callback);

    Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData purchaseData, Bundle ext);

    String getDeliverURL(Platform platform);

    String getDeliverURL(Platform platform, String channelSource);
}
