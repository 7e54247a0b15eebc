package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.billingdata.CountryConfig;
import com.lanrato.riversdk.billingdata.InAppMessageWrapper;
import com.lanrato.riversdk.callback2.PurchaseListener;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.core.purchase.model.PurchaseOrder;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

/**
 * A store's purchase handler, found through the router by the store's purchase route path: it
 * connects to the store, lists products and purchases, buys, consumes and acknowledges, all in
 * the SDK's store-neutral models.
 */
public abstract class PurchaseHandler implements ComponentHandler {

    public abstract String getName();

    public abstract void init(Context context);

    public abstract void initBilling(Context context, PlatformInfo.PlatformConfig config, PurchaseListener<Integer> listener);

    public abstract void checkConnection(Context context, PurchaseListener<Integer> listener);

    public abstract void queryProductDetails(Context context, String productId, PurchaseListener<PurchaseProductDetails> listener);

    public abstract void querySubsProductDetails(Context context, String productId, PurchaseListener<PurchaseProductDetails> listener);

    public abstract void queryProductDetailsByType(Context context, int itemType, List<String> productIdList, PurchaseListener<List<PurchaseProductDetails>> listener);

    public abstract void queryProductDetailsList(Context context, List<String> productIdList, PurchaseListener<List<PurchaseProductDetails>> listener);

    public abstract void queryPurchases(Context context, String productId, PurchaseListener<List<StorePurchaseData>> listener);

    public abstract void startPurchase(Activity activity, PurchaseOrder orderInfo, PurchaseListener<StorePurchaseData> listener);

    public abstract void purchase(Activity activity, PurchaseOrder orderInfo, PurchaseListener<StorePurchaseData> listener);

    public abstract void consumePurchase(Context context, StorePurchaseData purchase, PurchaseListener<StorePurchaseData> listener);

    public abstract void consumePurchases(Context context, List<StorePurchaseData> purchases, PurchaseListener<Map<String, Object>> listener);

    public abstract void acknowledgePurchase(Context context, StorePurchaseData purchase, PurchaseListener<StorePurchaseData> listener) throws Exception;

    public abstract void acknowledgePurchases(Context context, List<StorePurchaseData> purchases, PurchaseListener<Map<String, Object>> listener) throws Exception;

    public abstract void showInAppMessages(Activity activity, PurchaseListener<InAppMessageWrapper> listener);

    public abstract void getBillingConfig(PurchaseListener<CountryConfig> listener);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void release(Context context);
}
