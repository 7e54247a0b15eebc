package com.lanrato.riversdk.purchase.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.billing.ProductCacheSettings;
import com.lanrato.riversdk.callback2.PurchaseListener;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.flow.ActionListener;
import com.lanrato.riversdk.flow.LimitedStrategy;
import com.lanrato.riversdk.step.ActionStep;

import java.util.List;

/**
 * PurchaseAction - Holds the settings of a purchase-related operation and hands itself to
 * {@link PurchaseActionDispatcher} to run it (purchase, query, consume, in-app messages, etc.).
 * <p>
 * - Result callbacks are provided via {@link #setPurchaseListener} and {@link #setActionListener}.
 */
public class PurchaseAction {
    public static final String NAME = "PurchaseAction";

    /**
     * Set this before any dispatch call. Every failure branch in the dispatcher calls
     * getPlatform().name(), so a null platform throws there instead of reaching the listener.
     */
    private PlatformInfo.Platform platform;
    private PurchaseInfo purchaseInfo;
    private PurchaseServerAction serverAction;
    /**
     * The dispatcher calls onFailure on this whenever the platform check fails. That includes
     * product list, billing config and consume list queries, so set it for those calls too.
     */
    private PurchaseListener purchaseListener;
    private ActionListener actionListener;
    private LimitedStrategy limitedStrategy;
    /**
     * Starts non-null, but setProductCacheSettings stores whatever it is given, including null.
     */
    private ProductCacheSettings productCacheSettings = new ProductCacheSettings();
    private ActionStep[] preActions;
    private ActionStep[] afterActions;
    private boolean cancelled = false;
    /**
     * Only finish() writes this flag, and only to true, so an instance stays finished once
     * finish() has run. The cancelled flag can be set either way.
     */
    private boolean finished = false;
    /**
     * Starts as an empty bundle. getExtras returns this same bundle, so anything put through it
     * lands in the action's own extras.
     */
    private Bundle extras = new Bundle();

    public PurchaseAction setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public ActionListener getActionListener() {
        return actionListener;
    }

    public ActionStep[] getAfterActions() {
        return afterActions;
    }

    /**
     * Extra parameters bundle.
     */
    public Bundle getExtras() {
        return extras;
    }

    public LimitedStrategy getLimitedStrategy() {
        return limitedStrategy;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public ActionStep[] getPreActions() {
        return preActions;
    }

    /** Product caching related configuration. */
    public ProductCacheSettings getProductCacheSettings() {
        return productCacheSettings;
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public PurchaseListener getPurchaseListener() {
        return purchaseListener;
    }

    public PurchaseServerAction getServerAction() {
        return serverAction;
    }

    /**
     * Cancellation flag set via {@link #setCancelled(boolean)}.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Completion flag set via {@link #finish()}.
     */
    public boolean isFinished() {
        return finished;
    }

    public PurchaseAction setPurchaseInfo(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
        return this;
    }

    /**
     * Steps added to the action chain before its own steps.
     */
    public PurchaseAction setPreActions(ActionStep... preActions) {
        // Stores the varargs array as passed. A call with no arguments stores an empty array;
        // never calling this leaves null. Only purchase and store-purchase chains attach these
        // steps, and the same holds for after-actions.
        this.preActions = preActions;
        return this;
    }

    /**
     * In submit mode, in-app products get their consume or acknowledge step as an after-action.
     * That step is queued behind any after-actions set here.
     */
    public void purchaseAsyncSubmit(Activity activity) {
        PurchaseActionDispatcher.getInstance().dispatchPurchaseAsyncSubmit(activity, this);
    }

    public void showInAppMessages(Context context) {
        PurchaseActionDispatcher.getInstance().dispatchInAppMessages(context, this);
    }

    public PurchaseAction setServerAction(PurchaseServerAction serverAction) {
        this.serverAction = serverAction;
        return this;
    }

    /**
     * In the async variant, the order id step runs before InitAction, not after the product query.
     */
    public void purchaseAsync(Activity activity) {
        PurchaseActionDispatcher.getInstance().dispatchPurchaseAsync(activity, this);
    }

    public void queryBillingConfig(Context context) {
        PurchaseActionDispatcher.getInstance().dispatchBillingConfig(context, this);
    }

    public PurchaseAction setPurchaseListener(PurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
        return this;
    }

    /**
     * Fails silently. When the platform check fails, nothing is called, not even the listener.
     */
    public void initHandler(Context context) {
        PurchaseActionDispatcher.getInstance().dispatchInitHandler(context, this);
    }

    public PurchaseAction setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
        return this;
    }

    public PurchaseAction setLimitedStrategy(LimitedStrategy limitedStrategy) {
        this.limitedStrategy = limitedStrategy;
        return this;
    }

    public PurchaseAction setProductCacheSettings(ProductCacheSettings productCacheSettings) {
        this.productCacheSettings = productCacheSettings;
        return this;
    }

    public PurchaseAction setAfterActions(ActionStep... afterActions) {
        this.afterActions = afterActions;
        return this;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Sets a string extra parameter in the extras bundle.
     * @param key The key for the parameter.
     * @param value The string value to store.
     * @return This PurchaseAction instance for method chaining.
     */
    public PurchaseAction putStringExtra(String key, String value) {
        if (this.extras == null) {
            this.extras = new Bundle();
        }
        this.extras.putString(key, value);
        return this;
    }

    /**
     * Sets a boolean extra parameter in the extras bundle.
     * @param key The key for the parameter.
     * @param value The boolean value to store.
     * @return This PurchaseAction instance for method chaining.
     */
    public PurchaseAction putBooleanExtra(String key, boolean value) {
        if (this.extras == null) {
            this.extras = new Bundle();
        }
        this.extras.putBoolean(key, value);
        return this;
    }

    /**
     * Sets an integer extra parameter in the extras bundle.
     * @param key The key for the parameter.
     * @param value The integer value to store.
     * @return This PurchaseAction instance for method chaining.
     */
    public PurchaseAction putIntExtra(String key, int value) {
        if (this.extras == null) {
            this.extras = new Bundle();
        }
        this.extras.putInt(key, value);
        return this;
    }

    /**
     * Marks this action as finished.
     */
    public void finish() {
        this.finished = true;
    }

    public void purchase(Activity activity) {
        PurchaseActionDispatcher.getInstance().dispatchPurchase(activity, this);
    }

    /**
     * If the platform check fails, queryType 2 reports error code 20011; any other value reports
     * 20010.
     */
    public void queryProductList(Context context, int queryType, List<String> productIds) {
        PurchaseActionDispatcher.getInstance().dispatchProductList(context, queryType, productIds, this);
    }

    public void purchaseStoreData(Activity activity, List<StorePurchaseData> storePurchaseDataList) {
        PurchaseActionDispatcher.getInstance().dispatchStorePurchase(activity, storePurchaseDataList, this);
    }

    /**
     * Queries the store purchases and consumes or acknowledges them.
     * Delegates the handling to {@code PurchaseActionDispatcher}.
     *
     * @param context Android Context.
     */
    public void queryConsumeList(Context context) {
        // The dispatcher runs this chain on context.getApplicationContext(), not on the given
        // context.
        PurchaseActionDispatcher.getInstance().dispatchConsumeList(context, this);
    }

    /**
     * Forwards an Android activity result to the purchase handler.
     * Parameters:
     * - activity: Foreground Activity.
     * - requestCode: Request code used when starting the external activity.
     * - resultCode: Result code returned.
     * - data: Activity result intent data.
     */
    public void handleActivityResult(Activity activity, int requestCode,
                                     int resultCode, Intent data) {
        // Ignored when the platform check fails; no listener is called in that case.
        PurchaseActionDispatcher.getInstance().dispatchActivityResult(activity, requestCode, resultCode, data, this);
    }
}
