/*
 * Declares the server calls a purchase needs: getting an SDK order for a purchase request, turning
 * a server order id into a PurchaseOrder, and delivering a bought store purchase, with the
 * parameters, address and channel that delivery uses for each platform.
 */
package com.lanrato.riversdk.purchase;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.billing.StorePurchaseResult;
import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseOrder;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * The server side of a purchase: create the SDK order, deliver a bought purchase, and the
 * delivery parameters and address.
 */
public interface ServerAction {
    PurchaseOrder createOrderInfo(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails);

    /**
     * Answers through the listener rather than a return value, handing back the PurchaseOrder on
     * success.
     */
    void getSDKOrderId(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle ext, ResultCallback<PurchaseOrder> listener);

    void deliver(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle ext, ResultCallback<StorePurchaseResult> listener);

    /**
     * Two ways to build the delivery parameters: from the request's PurchaseInfo with its extra
     * Bundle, or from an order already made.
     */
    Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle ext);

    Map<String, String> getDeliverParams(PurchaseOrder orderInfo, StorePurchaseData storePurchaseData);

    String getDeliverURL(PlatformInfo.Platform platform);

    String getPlatformChannel(PlatformInfo.Platform platform, String channelSource);
}
