package com.lanrato.riversdk.purchase.action;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.billing.DeliverResult;
import com.lanrato.riversdk.callback2.PurchaseListener;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseOrder;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * Server side of a purchase flow run by {@link PurchaseAction}: creating orders, delivering
 * store purchases and building the request parameters for them.
 */
public interface PurchaseServerAction {
    /**
     * Builds a {@link PurchaseOrder} from order data for the given purchase.
     *
     * @param orderData      Order data.
     * @param purchaseInfo   Purchase info.
     * @param productDetails Store product details.
     * @return The order.
     */
    PurchaseOrder buildPurchaseOrder(String orderData, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails);

    /**
     * Requests an order for a new purchase; the result goes to {@link PurchaseListener}.
     *
     * @param activity         The Activity that started the purchase.
     * @param purchaseInfo     Purchase info.
     * @param productDetails   Store product details.
     * @param extras           Extra parameters of the purchase action.
     * @param purchaseListener Receives the {@link PurchaseOrder} or a failure.
     */
    void startPurchase(
            Activity activity,
            PurchaseInfo purchaseInfo,
            PurchaseProductDetails productDetails,
            Bundle extras,
            PurchaseListener<PurchaseOrder> purchaseListener);

    /**
     * Sends a finished store purchase to the server; the result goes to {@link PurchaseListener}.
     * @param activity The Activity that started the purchase.
     * @param purchaseInfo Purchase info.
     * @param purchaseData Data of the finished store purchase.
     * @param extras Extra parameters of the purchase action.
     * @param purchaseListener Receives the {@link DeliverResult} or a failure.
     */
    void startStorePurchase(
            Activity activity,
            PurchaseInfo purchaseInfo,
            StorePurchaseData purchaseData,
            android.os.Bundle extras,
            PurchaseListener<DeliverResult> purchaseListener);

    /**
     * Returns the server code for a particular {@link PlatformInfo.Platform}.
     *
     * @param platform Target purchase platform.
     * @return Server code corresponding to {@code platform}.
     */
    String getPlatformCode(PlatformInfo.Platform platform);

    /**
     * Returns the value for the given key and {@link PlatformInfo.Platform}.
     *
     * @param platform Platform for which the value is needed.
     * @param key      Key.
     * @return Value for {@code platform} and {@code key}.
     */
    String getPlatformValue(PlatformInfo.Platform platform, String key);

    /**
     * Assembles the parameter map for a finished store purchase.
     *
     * @param purchaseInfo  Purchase info.
     * @param purchaseData  Data of the finished store purchase.
     * @param extras        Extra parameters of the purchase action.
     * @return Request parameters.
     */
    Map<String, String> buildPurchaseParams(PurchaseInfo purchaseInfo, StorePurchaseData purchaseData, Bundle extras);

    /**
     * Assembles the parameter map for an order and its finished store purchase.
     *
     * @param purchaseOrder Order information obtained from the server.
     * @param purchaseData  Data of the finished store purchase.
     * @return Request parameters.
     */

    Map<String, String> buildReceiptParams(PurchaseOrder purchaseOrder, StorePurchaseData purchaseData);

}
