package com.lanrato.riversdk.purchase.action;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.billing.DeliverResult;
import com.lanrato.riversdk.callback2.PurchaseListener;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseOrder;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * Server side of a purchase flow: creating orders, delivering store purchases and building
 * the request parameters for them.
 */
public interface PurchaseServerCallback {
    /**
     * Requests an order for a new purchase and reports the {@link PurchaseOrder} through the listener.
     *
     * @param activity         Activity issuing the request.
     * @param purchaseInfo     Purchase info.
     * @param productDetails   Store product details.
     * @param purchaseListener Invoked on success or failure.
     */
    void startPurchase(
        Activity activity,
        PurchaseInfo purchaseInfo,
        PurchaseProductDetails productDetails,
        PurchaseListener<PurchaseOrder> purchaseListener
    );

    /**
     * Sends a finished store purchase to the server for delivery.
     *
     * @param activity         Activity carrying out the action.
     * @param purchaseInfo     Purchase info.
     * @param purchaseData     Data of the finished store purchase.
     * @param purchaseListener Receives the {@link DeliverResult} or a failure.
     */

    void startStorePurchase(
        Activity activity,
        PurchaseInfo purchaseInfo,
        StorePurchaseData purchaseData,
        PurchaseListener<DeliverResult> purchaseListener
    );


    /**
     * Returns the server-side platform name for the given platform.
     *
     * @param platform the purchase platform
     * @return server-side platform name
     */
    String getPlatformName(PlatformInfo.Platform platform);

    /**
     * Builds the parameter map for a finished store purchase.
     *
     * @param context        Context
     * @param purchaseInfo   purchase info
     * @param purchaseData   data after user purchase
     * @return the parameters required by server
     * @deprecated Use {@link #buildReceiptParams(PurchaseOrder, StorePurchaseData)}.
     */
    @Deprecated
    Map<String, String> buildLegacyParams(Context context, PurchaseInfo purchaseInfo, StorePurchaseData purchaseData);

    /**
     * Builds the parameter map for an order and its finished store purchase.
     *
     * @param purchaseOrder Order information obtained from the server.
     * @param purchaseData  Data of the finished store purchase.
     * @return ready-to-use key/value parameters
     */
    Map<String, String> buildReceiptParams(PurchaseOrder purchaseOrder, StorePurchaseData purchaseData);

}
