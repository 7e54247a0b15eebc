/*
 * Holds the setup for one purchase flow: platform, purchase info, pre and after chain actions,
 * limiting strategy, product cache settings, server action, listeners and a Bundle of extras.
 * Callers build it with chained setters that return this. Every start, resume, prepare, launch,
 * result and deep-link method hands this same instance to the PurchaseFlowController singleton,
 * which can read the setup back through the getters. Any setter called after a start or launch
 * method changes the object the controller already holds, so finish the setup first.
 */
package com.lanrato.riversdk.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.billing.ProductCacheSettings;
import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.action.ChainAction;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.control.ActionListener;
import com.lanrato.riversdk.callback.LimitedStrategy;
import com.lanrato.riversdk.context.PurchaseContext;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;

/**
 * 通用服务，支付流程
 */
public class PurchaseAction {
    public static final String TAG = "PurchaseAction";

    /**
     * Created in the constructor, and nothing in this class sets it back to null. getExtras
     * returns this live Bundle, so a caller's later changes to it reach the controller too.
     */
    private Bundle extras;
    /**
     * Mutable cancel flag read through isCancel. setCancel can both raise and clear it.
     */
    private boolean cancel = false;
    /**
     * Defaults to a fresh instance. setProductCacheSettings replaces it as given, null included,
     * and getProductCacheSettings returns whatever was last set.
     */
    private ProductCacheSettings productCacheSettings = new ProductCacheSettings();
    /**
     * Goes from false to true only through markDispatched. Nothing here resets it, so one instance
     * stays dispatched for good.
     */
    private boolean dispatched = false; //判断action是否已经执行
    private LimitedStrategy limitedStrategy;//限流
    private ChainAction[] preActions;//前置服务
    private ChainAction[] afterActions;//后置服务
    private ActionListener actionListener;
    private ResultCallback purchaseListener;
    private PurchaseInfo purchaseInfo;
    private PlatformInfo.Platform platform;
    private ServerAction serverAction;//服务器侧关联服务
    private PurchaseContext purchaseContext;


    public PurchaseAction() {
        extras = new Bundle();
    }

    public PurchaseAction setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    /**
     * Null until called, so getPreActions can return null. Calling it with no arguments stores an
     * empty array, not null.
     */
    public PurchaseAction setPreActions(ChainAction... preActions) {
        this.preActions = preActions;
        return this;
    }

    /**
     * One-way switch. Calling it again has no further effect.
     */
    public void markDispatched() {
        dispatched = true;
    }

    public ActionListener getActionListener() {
        return actionListener;
    }

    public ChainAction[] getAfterActions() {
        return afterActions;
    }

    public Bundle getExtras() {
        return extras;
    }

    public LimitedStrategy getLimitedStrategy() {
        return limitedStrategy;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public ChainAction[] getPreActions() {
        return preActions;
    }

    public ProductCacheSettings getProductCacheSettings() {
        return productCacheSettings;
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public ResultCallback getPurchaseListener() {
        return purchaseListener;
    }

    public ServerAction getServerAction() {
        return serverAction;
    }

    public boolean isCancel() {
        return cancel;
    }

    public boolean isDispatched() {
        return dispatched;
    }

    /**
     * 设置支付信息
     *
     * @param purchaseInfo 商品信息
     */
    public PurchaseAction setPurchaseInfo(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
        return this;
    }


    /**
     * Optional. 允许重复拉起或者限制拉起
     */
    public PurchaseAction setLimitedStrategy(LimitedStrategy limitedStrategy) {
        this.limitedStrategy = limitedStrategy;
        return this;
    }

    public PurchaseAction setProductCacheSettings(ProductCacheSettings productCacheSettings) {
        this.productCacheSettings = productCacheSettings;
        return this;
    }

    /**
     * Optional. 后置服务
     */
    public PurchaseAction setAfterActions(ChainAction... afterActions) {
        // Same varargs rule as setPreActions. A call with no arguments gives an empty array, and
        // until a call getAfterActions returns null.
        this.afterActions = afterActions;
        return this;
    }

    /**
     * 取消本次服务操作
     */
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /**
     * Bundle keys are unique, so a later put under the same name replaces the earlier value. For
     * example, putIntExtra("k", 1) after putStringExtra("k", "a") leaves only the int 1.
     */
    public PurchaseAction putStringExtra(String name, String value) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString(name, value);
        return this;
    }

    public PurchaseAction putBooleanExtra(String name, boolean value) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putBoolean(name, value);
        return this;
    }

    public PurchaseAction putIntExtra(String name, int value) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putInt(name, value);
        return this;
    }


    /**
     * 使用Context启动服务
     */
    public void consumePurchases(Context context) {
        // This method and the ones below each pass this action along unchanged to the controller
        // method of the same name.
        PurchaseFlowController.getInstance().consumePurchases(context, this);
    }

    /**
     * 启动一个服务
     */
    public void startPurchase(Activity activity) {
        PurchaseFlowController.getInstance().startPurchase(activity, this);
    }

    /**
     * 使用商品ID完成服务
     *
     * @param type     类型
     * @param products 商品列表
     */
    public void queryProductList(Context context, int type, List<String> products) {
        PurchaseFlowController.getInstance().queryProductList(context, type, products, this);
    }

    /**
     * 使用商店购买数据启动服务
     */
    public void purchaseStoreProducts(Activity activity, List<StorePurchaseData> pod) {
        PurchaseFlowController.getInstance().purchaseStoreProducts(activity, pod, this);
    }

    /**
     * 启动一个服务
     */
    public void showAltBillingDialog(Activity activity, ResultCallback<Integer> listener) {
        // The listener goes straight to the controller with this action. It is not stored in
        // purchaseListener, so getPurchaseListener does not return it.
        PurchaseFlowController.getInstance().showAltBillingDialog(activity, this, listener);
    }

    /**
     * 使用临时上下文请求服务，使用String结果返回
     */
    public void createAltBillingToken(Context context, ResultCallback<String> listener) {
        PurchaseFlowController.getInstance().createAltBillingToken(context, this, listener);
    }

    /**
     * Ends the platform handler's purchase.
     */
    public void finishPurchase() {
        PurchaseFlowController.getInstance().finishPurchase(this);
    }

    /**
     * 使用临时上下文请求服务，带超时
     */
    public void checkAltBillingAvailable(Context context, final ResultCallback<Integer> listener, long timeoutTime) {
        // timeoutTime is forwarded unchanged. Its unit and handling belong to the controller.
        PurchaseFlowController.getInstance().checkAltBillingAvailable(context, this, listener, timeoutTime);
    }

    /**
     * 使用Context恢复服务
     */
    public void queryBillingConfig(Context context) {
        PurchaseFlowController.getInstance().queryBillingConfig(context, this);
    }

    /**
     * 恢复一个服务
     */
    public void resumePurchase(Activity activity) {
        PurchaseFlowController.getInstance().resumePurchase(activity, this);
    }

    /**
     * 准备服务
     */
    public void showInAppMessages(Context context) {
        PurchaseFlowController.getInstance().showInAppMessages(context, this);
    }

    /**
     * Disposes of the platform handler's purchase.
     */
    public void disposePurchase() {
        PurchaseFlowController.getInstance().disposePurchase(this);
    }

    /**
     * 使用Context拉起服务
     */
    public void prepare(Context context) {
        PurchaseFlowController.getInstance().prepare(context, this);
    }

    /**
     * 拉起一个服务
     */
    public void launchPurchase(Activity activity) {
        PurchaseFlowController.getInstance().launchPurchase(activity, this);
    }

    /**
     * 使用String结果返回
     */
    public void createExternalContentLinkToken(Context context, final ResultCallback<String> listener) {
        PurchaseFlowController.getInstance().createExternalContentLinkToken(context, this, listener);
    }

    /**
     * 使用临时上下文请求服务，带超时
     */
    public void checkExternalContentLinkAvailable(Context context, final ResultCallback<Integer> listener, long timeoutTime) {
        // Same forwarding as checkAltBillingAvailable. The listener and timeout are not kept on
        // this object.
        PurchaseFlowController.getInstance().checkExternalContentLinkAvailable(context, this, listener, timeoutTime);
    }


    /**
     * 服务器服务对象
     */
    public PurchaseAction setPurchaseContext(PurchaseContext purchaseContext) {
        this.purchaseContext = purchaseContext;
        return this;
    }

    public PurchaseAction setServerAction(ServerAction serverAction) {
        this.serverAction = serverAction;
        return this;
    }

    /**
     * 上层结果监听
     */
    public PurchaseAction setPurchaseListener(ResultCallback purchaseListener) {
        // Takes a raw ResultCallback, unlike the typed listeners that the start and launch
        // overloads accept.
        this.purchaseListener = purchaseListener;
        return this;
    }

    /**
     * 系统级回调监听
     */
    public PurchaseAction setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
        return this;
    }

    /**
     * 系统级回调
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Forwards the activity result values exactly as received, together with this action.
        PurchaseFlowController.getInstance().handleActivityResult(activity, requestCode, resultCode, data, this);
    }

    /**
     * 深联启动
     */
    public void launchExternalContentLink(Activity activity, Uri uri, int linkType, int launchMode, String externalToken, ResultCallback<Integer> externalCb) {
        // All deep-link arguments are forwarded unchanged. externalCb is passed to the controller
        // directly and is kept apart from purchaseListener.
        PurchaseFlowController.getInstance().launchExternalContentLink(activity, this, uri, linkType, launchMode, externalToken, externalCb);
    }
}
