/*
 * Turns each billing request into a fresh PurchaseAction configured with the platform, listener
 * and any purchase data, and then either calls one action method straight away or wraps that call
 * in an anonymous PurchaseTask for the PurchaseDispatcher singleton. Purchase flows also give
 * their task activity-result and cancel callbacks, then add and dispatch it. Query flows (billing
 * config, product details, history, in-app messages, pre-register reward) only add their task.
 * Activity results and cancellation from the host come in through onActivityResult and cancel,
 * which pass them to the dispatcher. The class keeps no state apart from its single instance.
 */
package com.lanrato.riversdk.purchase3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.action.ChainAction;
import com.lanrato.riversdk.action.PreRegisterEndAction;
import com.lanrato.riversdk.action.ResupplyAction;
import com.lanrato.riversdk.billing.ProductCacheSettings;
import com.lanrato.riversdk.billingdata.CountryConfig;
import com.lanrato.riversdk.billingdata.FailureRecord;
import com.lanrato.riversdk.billingdata.InAppMessageWrapper;
import com.lanrato.riversdk.callback.LimitedStrategy;
import com.lanrato.riversdk.listener.PurchaseActionListener;
import com.lanrato.riversdk.callback.PurchaseActivityResultCallback;
import com.lanrato.riversdk.callback.PurchaseCancelCallback;
import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.context.AltPurchaseContext;
import com.lanrato.riversdk.context.PurchaseContext;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.purchase.PurchaseAction;
import com.lanrato.riversdk.purchase.ServerAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 支付的流程调用类
 */
public class PurchaseInstrumentation {
    private static final String LOG_TAG = "PInstrumentation";

    /**
     * Volatile is needed for double-checked locking: without it, a thread could see a non-null
     * reference before the constructor's writes are visible.
     */
    private static volatile PurchaseInstrumentation instance;
    /**
     * The constructor is private, so getInstance is the only way to get an instance.
     */
    private PurchaseInstrumentation() {
    }
    public static PurchaseInstrumentation getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (PurchaseInstrumentation.class) {
                if (instance == null) {
                    instance = new PurchaseInstrumentation();
                }
            }
        }
        return instance;
    }

    /**
     * 实际购买接口，根据购买模式分发
     */
    public void purchase(Activity activity, Platform platform, PurchaseInfo purchaseInfo, ServerAction serverAction, ResupplyAction.ContactServiceAction contactServiceAction, LimitedStrategy limitedStrategy, ResultCallback<Bundle> purchaseListener, ProductCacheSettings productCacheSettings, BasePurchaseBusiness business) {
        LogHelper.d("PurchaseInstrumentation", "purchase activity="+activity+" platform="+platform+" purchaseInfo="+purchaseInfo+
                " serverAction="+serverAction+" contactServiceAction="+contactServiceAction+" limitedStrategy="+limitedStrategy+
                " purchaseListener="+purchaseListener + " productCacheSettings="+productCacheSettings+
                " business="+business);
        // purchaseInfo must be non-null here. A null mode is still fine, because the equals calls
        // are made on the literals.
        String purchaseMode = purchaseInfo.getPurchaseMode();
        // Mode "3" goes to purchaseAsync and "2" goes to purchaseAsyncSubmit. Any other value,
        // including null, falls through to purchaseNormal; for example, "1" takes the normal path.
        if("3".equals(purchaseMode)) {
            // The argument order changes here: this method takes purchaseListener before
            // productCacheSettings, but the three targets take productCacheSettings first.
            purchaseAsync(activity,platform,purchaseInfo,serverAction,contactServiceAction,limitedStrategy,productCacheSettings,purchaseListener,business);
            return;
        }
        if("2".equals(purchaseMode)) {
            purchaseAsyncSubmit(activity,platform,purchaseInfo,serverAction,contactServiceAction,limitedStrategy,productCacheSettings,purchaseListener,business);
            return;
        }
        purchaseNormal(activity,platform,purchaseInfo,serverAction,contactServiceAction,limitedStrategy,productCacheSettings, purchaseListener, business);
    }

    /**
     * 购买正常走这里
     * @param activity activity主体
     * @param platform 渠道平台
     * @param purchaseInfo 购买信息
     * @param serverAction 服务器状态信息的实现接口类
     * @param contactServiceAction 补单需要的相关信息设置
     * @param purchaseListener 结果回调
     * @param productCacheSettings 预加载的商品缓存
     */
    public void purchaseNormal(Activity activity, Platform platform, PurchaseInfo purchaseInfo, ServerAction serverAction, ResupplyAction.ContactServiceAction contactServiceAction, LimitedStrategy limitedStrategy, ProductCacheSettings productCacheSettings, ResultCallback<Bundle> purchaseListener, BasePurchaseBusiness business) {
        LogHelper.d("PurchaseInstrumentation", "purchaseNormal activity="+activity+" platform="+platform+" purchaseInfo="+purchaseInfo+
                " serverAction="+serverAction+" contactServiceAction="+contactServiceAction+" limitedStrategy="+limitedStrategy+" productCacheSettings="+productCacheSettings+" purchaseListener="+purchaseListener + " business="+business);
        //1 创建支付 Action对象
        PurchaseAction action = new PurchaseAction();
        // The PurchaseContext is built from the application context rather than the Activity. The
        // only after-action is a ResupplyAction that carries contactServiceAction.
        action.setPlatform(platform)
                .setPurchaseInfo(purchaseInfo)
                .setPurchaseListener(purchaseListener)
                .setPurchaseContext( new PurchaseContext( activity.getApplicationContext(), platform, purchaseInfo,business ))
                .setServerAction(serverAction)
                .setLimitedStrategy(limitedStrategy)
                .setProductCacheSettings(productCacheSettings)
                .setAfterActions(new ResupplyAction("ResupplyAction",contactServiceAction));
        //2.创建支付Task
        final PurchaseTask task = new PurchaseTask("purchase",action,false) {
            @Override
            public void run() {
                action.startPurchase(activity);
            }
        };

        //3.设置支付的生命周期回调
        setOnlyPurchaseCallback(platform,task);

        //4.添加和分发支付Task
        PurchaseDispatcher.getInstance().addTask(task);
        // The task is first registered, then dispatched right away. Query methods below do only
        // the first of these two steps.
        PurchaseDispatcher.getInstance().dispatchTask(task);
    }

    /**
     * 获取用户的BillingConfig，通过回调返回
     */
    public void getBillingConfig(final Context context, Platform platform, final ResultCallback<CountryConfig> listener) {
        LogHelper.d("PurchaseInstrumentation", "getBillingConfig context="+context+" platform="+platform+" listener="+listener);
        //1 创建action
        PurchaseAction action = new PurchaseAction();
        // Only the platform and listener are set; there is no PurchaseInfo or purchase context.
        // The listener's type parameter is CountryConfig.
        action.setPlatform(platform).setPurchaseListener(listener);

        //2. 创建执行任务
        PurchaseTask task = new PurchaseTask("getUserBillingConfig",action) {
            @Override
            public void run() {
                action.queryBillingConfig(context);
            }
        };

        //3. 添加上去
        PurchaseDispatcher.getInstance().addTask(task);

    }

    /**
     * 异步模式的支付
     */
    public void purchaseAsync(final Activity activity, Platform platform, PurchaseInfo purchaseInfo, ServerAction serverAction,
                              ResupplyAction.ContactServiceAction contactServiceAction, LimitedStrategy limitedStrategy, ProductCacheSettings productCacheSettings,
                              ResultCallback<Bundle> purchaseListener, BasePurchaseBusiness business){
        LogHelper.d("PurchaseInstrumentation", "purchaseAsync activity="+activity+" platform="+platform+" purchaseInfo="+purchaseInfo+
                " serverAction="+serverAction+" contactServiceAction="+contactServiceAction+" limitedStrategy="+limitedStrategy+" productCacheSettings="+productCacheSettings+" purchaseListener="+purchaseListener + " business="+business);

        PurchaseAction action = new PurchaseAction();
        // This differs from purchaseNormal in two ways: it uses AltPurchaseContext instead of
        // PurchaseContext, and it attaches no after-actions, so no ResupplyAction runs after this
        // action.
        action.setPlatform(platform)
                .setPurchaseInfo(purchaseInfo)
                .setPurchaseListener(purchaseListener)
                .setPurchaseContext( new AltPurchaseContext( activity.getApplicationContext(), platform, purchaseInfo,business ))
                .setServerAction(serverAction)
                .setLimitedStrategy(limitedStrategy)
                .setProductCacheSettings(productCacheSettings);


        // The task is named "purchaseAsync" and runs off the work thread. Its run() calls
        // launchPurchase rather than startPurchase.
        final PurchaseTask task = new PurchaseTask("purchaseAsync",action,false) {
            @Override
            public void run() {
                action.launchPurchase(activity);
            }
        };

        setOnlyPurchaseCallback(platform,task);
        PurchaseDispatcher.getInstance().addTask(task);
        PurchaseDispatcher.getInstance().dispatchTask(task);
    }

    /**
     * 异步提交面板的支付
     */
    public void purchaseAsyncSubmit(final Activity activity, Platform platform, PurchaseInfo purchaseInfo, ServerAction serverAction,
                              ResupplyAction.ContactServiceAction contactServiceAction, LimitedStrategy limitedStrategy, ProductCacheSettings productCacheSettings,
                              ResultCallback<Bundle> purchaseListener, BasePurchaseBusiness business){
        LogHelper.d("PurchaseInstrumentation", "purchaseAsyncSubmit activity="+activity+" platform="+platform+" purchaseInfo="+purchaseInfo+
                " serverAction="+serverAction+" contactServiceAction="+contactServiceAction+" limitedStrategy="+limitedStrategy+" productCacheSettings="+productCacheSettings+" purchaseListener="+purchaseListener + " business="+business);
        //1 创建支付 Action对象
        PurchaseAction action = new PurchaseAction();
        // The setup is the same as purchaseNormal's, including the ResupplyAction, except that the
        // context is an AltPurchaseContext.
        action.setPlatform(platform)
                .setPurchaseInfo(purchaseInfo)
                .setPurchaseListener(purchaseListener)
                .setPurchaseContext( new AltPurchaseContext( activity.getApplicationContext(), platform, purchaseInfo,business ))
                .setServerAction(serverAction)
                .setLimitedStrategy(limitedStrategy)
                .setProductCacheSettings(productCacheSettings)
                .setAfterActions(new ResupplyAction("ResupplyAction",contactServiceAction));


        // The run() here calls resumePurchase. That call is the only other difference from
        // purchaseAsync apart from the after-action.
        final PurchaseTask task = new PurchaseTask("purchaseAsyncSubmit",action,false) {
            @Override
            public void run() {
                action.resumePurchase(activity);
            }
        };

        //3.设置支付的生命周期回调
        setOnlyPurchaseCallback(platform,task);

        //4.添加和分发支付Task
        PurchaseDispatcher.getInstance().addTask(task);
        PurchaseDispatcher.getInstance().dispatchTask(task);
    }

    /**
     * boolean判断是否支持后台退出切换
     */
    private boolean isAppStatusCallbackSupported(Platform platform) {
        LogHelper.d("PurchaseInstrumentation", "isRegisterAppStatusCallback platform=" + platform );
        switch (platform) {
            case HUAWEI:
            case SAMSUNG:
            case APTOIDE:
            case RUSTORE:
                return false;
        }
        return true;
    }

    /**
     * 创建 google External Content Link 外链的token
     */
    public void createExternalContentLinkToken(final Context context, Platform platform, final ResultCallback<String> listener){
        LogHelper.d("PurchaseInstrumentation", "createExternalContentLinkToken context="+context+" platform="+platform+" listener="+listener);
        // No task or dispatcher is involved, so the action starts directly on the caller's thread.
        // The same listener is stored on the action and passed to createExternalContentLinkToken.
        PurchaseAction action = new PurchaseAction();
        action.setPlatform(platform).setPurchaseListener(listener);

        action.createExternalContentLinkToken(context,listener);
    }

    /**
     * This wires only two task callbacks: activity results and cancellation. No app-status
     * callback is set here. Both callbacks look up task.getAction() when they fire, so they follow
     * any later setAction, whereas run() keeps using the captured local action.
     */
    private void setOnlyPurchaseCallback(Platform platform, final PurchaseTask task){
        LogHelper.d("PurchaseInstrumentation", "setOnlyPurchaseCallback platform="+platform+" task="+task);
        task.setOnPurchaseActivityLifeCycleCallback(new PurchaseActivityResultCallback() {
            @Override
            public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
                // The four activity-result values are passed unchanged to the task's current
                // action.
                task.getAction().handleActivityResult(activity, requestCode, resultCode, data);
            }
        });
        // 用户取消支付
        task.setOnPurchaseCancelCallback(new PurchaseCancelCallback() {
            @Override
            public void onCancel() {
                // 内部置为取消状态即可
                task.getAction().setCancel(true);
            }
        });
    }

    /**
     * 创建 Alt Billing 支付认证的token
     */
    public void createAltBillingToken(final Context context, Platform platform, final ResultCallback<String> listener) {
        LogHelper.d("PurchaseInstrumentation", "createAltBillingToken context="+context+" platform="+platform+" listener="+listener);
        PurchaseAction action = new PurchaseAction();
        // As with the external-content token, the call goes straight to the action without
        // queueing, and the listener is set twice.
        action.setPlatform(platform).setPurchaseListener(listener);

        action.createAltBillingToken(context, listener);
    }

    /**
     * 判断渠道是否支持google的外链支付
     */
    public void checkExternalContentLinkAvailable(final Context context, Platform platform, final ResultCallback<Integer> listener, long timeoutMs){
        LogHelper.d("PurchaseInstrumentation", "checkExternalContentLinkAvailable context="+context+" platform="+platform+" listener="+listener+" timeoutMs="+timeoutMs);
        PurchaseAction action = new PurchaseAction();
        // The caller's timeoutMs is passed through unchanged with the listener. This class applies
        // no default or bound to it.
        action.setPlatform(platform).setPurchaseListener(listener);


        action.checkExternalContentLinkAvailable(context,listener,timeoutMs);
    }

    /**
     * 根据渠道的商品ID获取商品的详情
     */
    public void queryProductIdDetails(final Context context, Platform platform, final int productType, final List<String> productIds,ProductCacheSettings productCacheSettings, ResultCallback<JSONObject> listener){
        LogHelper.d("PurchaseInstrumentation", "queryProductIdDetails context="+context+" platform="+platform+" type="+productType+" productIds="+productIds+" productCacheSettings="+productCacheSettings+" listener="+listener);
        //1 创建action实体
        PurchaseAction action = new PurchaseAction();
        // Product lookups need the cache settings but no PurchaseInfo. The JSONObject listener
        // receives the result.
        action.setPlatform(platform).setProductCacheSettings(productCacheSettings).setPurchaseListener(listener);

        //2.创建相应的task 并添加
        PurchaseTask task = new PurchaseTask("queryProductIdDetails",action) {
            @Override
            public void run() {
                action.queryProductList(context,productType,productIds);
            }
        };

        // The task is only added; nothing here dispatches it.
        PurchaseDispatcher.getInstance().addTask(task);
    }

    /**
     * 销毁外链的支付
     */
    public void disposeExternalContentLink(Platform platform){
        LogHelper.d("PurchaseInstrumentation", "disposeExternalContentLink platform="+platform);
        // The action gets only a platform, with no listener, so disposePurchase() has no callback
        // to report to.
        PurchaseAction action = new PurchaseAction();
        action.setPlatform(platform);

        action.disposePurchase();
    }

    /**
     * 领取预注册的奖励
     */
    @Deprecated
    public void getPreRegisterReward(Activity activity, Platform platform, PurchaseInfo purchaseInfo, StorePurchaseData prePurchaseData, ServerAction serverAction,  ResupplyAction.ContactServiceAction contactServiceAction ,ResultCallback<Bundle> listener) {
        LogHelper.d("PurchaseInstrumentation", "getPreRegisterReward activity="+activity+" platform="+platform+
                " purchaseInfo="+purchaseInfo+" prePurchaseData="+prePurchaseData+" serverAction="+serverAction+" contactServiceAction="+contactServiceAction+" listener="+listener);
        //1 创建 action对象
        PurchaseAction action = new PurchaseAction();
        // The after-actions are set in order: PreRegisterEndAction first, then a ResupplyAction
        // built with an extra false argument. No purchase context or cache settings are set.
        action.setPlatform(platform).setPurchaseInfo(purchaseInfo).setServerAction(serverAction)
                .setPurchaseListener(listener)
                .setAfterActions(
                        new PreRegisterEndAction("PreRegisterEndAction"),
                        new ResupplyAction("ResupplyAction", contactServiceAction,false)
                );

        //2 创建支付task
        PurchaseTask task = new PurchaseTask("getPreRegisterReward", action) {
            @Override
            public void run() {
                // purchaseStoreProducts takes a list, so the single prePurchaseData is wrapped in a
                // one-element list, with capacity 1 to match.
                List<StorePurchaseData> list = new ArrayList<>(1);
                list.add(prePurchaseData);
                action.purchaseStoreProducts( activity ,list);
            }
        };

        PurchaseDispatcher.getInstance().addTask(task);
    }

    /**
     * 检查历史购买记录
     */
    public void checkPurchaseHistory(final Context context, PurchaseInfo purchaseInfo, Platform platform, PurchaseActionListener actionListener, ResultCallback<List<StorePurchaseData>> listener) {
        LogHelper.d("PurchaseInstrumentation", "checkPurchaseHistory context="+context+" purchaseInfo="+purchaseInfo+" platform="+platform+" actionListener="+actionListener+" listener="+listener);
        //1. 创建action
        PurchaseAction action = new PurchaseAction();
        // actionListener is set only on this flow; no other method in the class calls
        // setActionListener.
        action.setPurchaseInfo(purchaseInfo).setPlatform(platform).setPurchaseListener(listener).setActionListener(actionListener);
        // The after-action passes its input list unchanged to chain.proceed. The cast means the
        // chain it receives must be an ActionChain, otherwise a ClassCastException is thrown.
        action.setAfterActions(new ChainAction<List<StorePurchaseData>, FailureRecord<Object>>("CheckPurchasesLastAction") {
            @Override
            public void run(ChainAction.PurchaseStepChain chain, List<StorePurchaseData> input) {
                ((ActionChain) chain).proceed(input);
            }
        });

        //2. 创建task
        PurchaseTask task = new PurchaseTask("checkPurchaseHistory", action) {
            @Override
            public void run() {
                // run() calls consumePurchases with the captured context, and the task runs on a
                // work thread by default.
                action.consumePurchases(context);
            }
        };

        //3. 添加上去
        PurchaseDispatcher.getInstance().addTask(task);
    }

    /**
     * 检查是否需要显示应用内消息弹窗
     */
    public void checkShowInAppMessages(final Context context, Platform platform, ResultCallback<InAppMessageWrapper> listener){
        LogHelper.d("PurchaseInstrumentation", "checkShowInAppMessages context="+context+" platform="+platform+" listener="+listener);
        //1. 创建action
        PurchaseAction action = new PurchaseAction();
        // Only the platform and the InAppMessageWrapper listener are set. run() then calls
        // showInAppMessages.
        action.setPlatform(platform).setPurchaseListener(listener);

        //2.创建任务
        PurchaseTask task = new PurchaseTask("checkShowInAppMessages", action) {
            @Override
            public void run() {
                action.showInAppMessages(context);
            }
        };

        //3.添加到任务中
        PurchaseDispatcher.getInstance().addTask(task);
    }

    public void checkAltBillingAvailable(final Context context, Platform platform, final ResultCallback<Integer> listener, long timeoutMs) {
        LogHelper.d("PurchaseInstrumentation", "checkAltBillingAvailable context="+context+" platform="+platform+" listener="+listener+" timeoutMs="+timeoutMs);
        PurchaseAction action = new PurchaseAction();
        // This is the timeout-based availability check for alt billing, started directly with no
        // task, mirroring checkExternalContentLinkAvailable.
        action.setPlatform(platform).setPurchaseListener( listener );
        action.checkAltBillingAvailable(context, listener, timeoutMs);
    }

    public void showAltBillingDialog(final Activity activity, Platform platform, final ResultCallback<Integer> listener) {
        LogHelper.d("PurchaseInstrumentation", "showAltBillingDialog activity="+activity+" platform="+platform+" listener="+listener);
        PurchaseAction action = new PurchaseAction();
        action.setPlatform(platform).setPurchaseListener( listener );

        // The call needs an Activity rather than a Context and is made directly, with no task.
        action.showAltBillingDialog(activity,listener);
    }

    public void disposeAltBilling(Platform platform) {
        LogHelper.d("PurchaseInstrumentation", "disposeAltBilling platform="+platform);
        // Like disposeExternalContentLink, this runs an action that has only a platform and no
        // listener.
        PurchaseAction action = new PurchaseAction();
        action.setPlatform(platform);
        action.finishPurchase();
    }

    public void launchExternalContentLink(final Activity activity, Platform platform, final Uri finalUri, int linkType, int launchMode, String token, final ResultCallback<Integer> listener){
        LogHelper.d("PurchaseInstrumentation", "launchExternalContentLink activity="+activity+" platform="+platform+" finalUri="+finalUri+" linkType="+linkType+" launchMode="+launchMode+" token="+token+" listener="+listener);
        PurchaseAction action = new PurchaseAction();
        action.setPlatform(platform).setPurchaseListener( listener );

        // The URI, link type, launch mode and token go to launchExternalContentLink exactly as
        // received, with no checks here.
        action.launchExternalContentLink(activity,finalUri, linkType, launchMode, token, listener);

    }
    public void cancel(){
        LogHelper.d("PurchaseInstrumentation", "cancel");
        // Cancellation goes only to the dispatcher. This class does not touch any PurchaseAction
        // here.
        PurchaseDispatcher.getInstance().onCancel();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        LogHelper.d("PurchaseInstrumentation", "onActivityResult activity="+activity+" requestCode="+requestCode+" resultCode="+resultCode+" data="+data);
        // All four activity-result values go to the dispatcher unchanged. This is the only way
        // results reach the per-task callbacks set up by this class.
        PurchaseDispatcher.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }


    private void destroy(Context context){
        LogHelper.d("PurchaseInstrumentation", "destroy context="+context);
        PurchaseDispatcher.getInstance().removeTask("purchase");
        PurchaseDispatcher.getInstance().removeTask("purchaseAsync");
    }
}
