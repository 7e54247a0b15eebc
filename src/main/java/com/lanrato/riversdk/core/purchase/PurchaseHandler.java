/*
 * Abstract base for a store's purchase handler: results come back through PurchaseListener
 * callbacks, in the SDK's store-neutral models. A subclass must implement the abstract operations.
 * The external-content-link and alternative-billing operations default to an immediate failure on
 * the callback with code 0 and a message built from getName(), so a store overrides only the ones
 * it supports. The dispose, finish and prepare hooks do nothing by default, and
 * handleActivityResult forwards to onActivityResult.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import android.net.Uri;

import com.lanrato.riversdk.billingdata.CountryConfig;
import com.lanrato.riversdk.callback.ResultCallback;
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

    /**
     * Also used in the default failure messages below, e.g. "<name> has no alternative billing".
     */
    public abstract String getName();

    public abstract void init(Context context);

    /**
     * Connects to the store using the platform's config. The outcome reaches the listener as an
     * Integer code.
     */
    public abstract void initBilling(Context context, PlatformInfo.PlatformConfig config, PurchaseListener<Integer> listener);

    public abstract void checkConnection(Context context, PurchaseListener<Integer> listener);

    public abstract void queryProductDetails(Context context, String productId, PurchaseListener<PurchaseProductDetails> listener);

    public abstract void querySubsProductDetails(Context context, String productId, PurchaseListener<PurchaseProductDetails> listener);

    /**
     * Takes a list of ids and an item type, whereas the two single-id queries above split in-app
     * and subscription products into separate methods.
     */
    public abstract void queryProductDetailsByType(Context context, int itemType, List<String> productIdList, PurchaseListener<List<PurchaseProductDetails>> listener);

    public abstract void queryProductDetailsList(Context context, List<String> productIdList, PurchaseListener<List<PurchaseProductDetails>> listener);

    public abstract void queryPurchases(Context context, String productId, PurchaseListener<List<StorePurchaseData>> listener);

    public abstract void startPurchase(Activity activity, PurchaseOrder orderInfo, PurchaseListener<StorePurchaseData> listener);

    public abstract void purchase(Activity activity, PurchaseOrder orderInfo, PurchaseListener<StorePurchaseData> listener);

    public abstract void consumePurchase(Context context, StorePurchaseData purchase, PurchaseListener<StorePurchaseData> listener);

    public abstract void consumePurchases(Context context, List<StorePurchaseData> purchases, PurchaseListener<Map<String, Object>> listener);

    /**
     * Declared to throw a checked exception, so callers must handle a thrown failure as well as
     * the listener's failure path; the list form below does the same.
     */
    public abstract void acknowledgePurchase(Context context, StorePurchaseData purchase, PurchaseListener<StorePurchaseData> listener) throws Exception;

    public abstract void acknowledgePurchases(Context context, List<StorePurchaseData> purchases, PurchaseListener<Map<String, Object>> listener) throws Exception;

    public abstract void showInAppMessages(Activity activity, PurchaseListener<InAppMessageWrapper> listener);

    public abstract void getBillingConfig(PurchaseListener<CountryConfig> listener);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void release(Context context);

    /**
     * A store without the external-content-link program (Play's billing program 1) answers these
     * with a failure; so does a store without alternative billing.
     */
    public void checkExternalContentLinkAvailable(Context context, ResultCallback<Integer> callback, long timeoutMs) {
        // callback must be non-null, because the default calls it without a check. The answer
        // comes at once on the calling thread, so a caller waiting up to timeoutMs gets it
        // immediately.
        callback.onFailure(0, getName() + " has no external content link");
    }

    public void createExternalContentLinkToken(Context context, ResultCallback<String> callback) {
        // Same code 0 as the other defaults; only the message tells the link case from the
        // alternative-billing case.
        callback.onFailure(0, getName() + " has no external content link");
    }

    public void launchExternalContentLink(Activity activity, Uri uri, int linkType, int launchMode, String token, ResultCallback<Integer> callback) {
        // uri, linkType, launchMode and token are passed on to a store that overrides this; the
        // default fails without reading them.
        callback.onFailure(0, getName() + " has no external content link");
    }

    public void checkAltBillingAvailable(Context context, ResultCallback<Integer> callback, long timeoutMs) {
        // The alternative-billing defaults fail the same way as the link ones, with code 0.
        callback.onFailure(0, getName() + " has no alternative billing");
    }

    public void showAltBillingDialog(Activity activity, ResultCallback<Integer> callback) {
        callback.onFailure(0, getName() + " has no alternative billing");
    }

    public void createAltBillingToken(Context context, ResultCallback<String> callback) {
        callback.onFailure(0, getName() + " has no alternative billing");
    }

    /** Ends the external-content-link and the alternative-billing clients; nothing to end by default. */
    public void disposePurchase() {
    }

    /**
     * Nothing to do by default; a store that needs to act when a purchase ends overrides it.
     */
    public void finishPurchase() {
    }

    /** Gets the store ready before a purchase is asked for; nothing to do by default. */
    public void prepare(Context context) {
    }

    /**
     * Activity results are routed through here, so a subclass only has to implement
     * onActivityResult. A subclass that overrides this method instead skips that forwarding.
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        onActivityResult(activity, requestCode, resultCode, data);
    }
}
