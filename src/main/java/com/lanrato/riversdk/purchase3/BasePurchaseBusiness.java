/*
 * Runs the store-independent part of the purchase flow. It checks purchase parameters, sets
 * per-store keys from SDK configuration, then opens GooglePlayV3Activity with a bundle naming the
 * store, the purchase view class and the PurchaseInfo; subclasses supply startPurchaseFlow.
 * Results reach the game through the PURCHASE-type callback in SDKCallbackInstance, and closing a
 * purchase view becomes a result plus a tracking event. Store-side work (purchase, history, SKU
 * details, billing config, in-app messages) goes to the PurchaseInstrumentation singleton, and
 * each entry point calls initPlatformKey first so PlatformInfo holds that store's keys. Purchase
 * history is split into already-reported and remaining orders and stored through
 * PurchaseReportManager, and an OrderDelegate can replace how orders are built.
 */
package com.lanrato.riversdk.purchase3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.billingdata.CountryConfig;
import com.lanrato.riversdk.billingdata.FailureRecord;
import com.lanrato.riversdk.billingdata.InAppMessageWrapper;
import com.lanrato.riversdk.billing.StorePurchaseResult;
import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.callback.SDKCallbackHandler;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.callback.OnGameActionCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.flow.FlowTrack;
import com.lanrato.riversdk.core.monitor.flow.FlowTrackManager;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseOrder;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.dispatch.CallbackDispatcher;
import com.lanrato.riversdk.limit.LimitedPurchaseHandler;
import com.lanrato.riversdk.listener.PurchaseActionListener;
import com.lanrato.riversdk.preference.RoleData;
import com.lanrato.riversdk.processor.PurchaseHistoryProcessor;
import com.lanrato.riversdk.provider.PurchaseProcessorProvider;
import com.lanrato.riversdk.purchase.ServerAction;
import com.lanrato.riversdk.purchase2.PurchaseDao;
import com.lanrato.riversdk.report.PurchaseReportManager;
import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.action.ResupplyAction.ContactServiceAction;
import com.lanrato.riversdk.util.ActivityChecker;
import com.lanrato.riversdk.util.JsonUtils;
import com.lanrato.riversdk.util.MainThreadDispatcher;
import com.lanrato.riversdk.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 支付业务基类
 */
public abstract class BasePurchaseBusiness implements ServerAction, ContactServiceAction, PurchaseAction {
    /**
     * Log tag used by most callbacks here; several public entry points log under a separate
     * literal tag instead.
     */
    private static final String TAG = "BasePurchaseBusinessImp";

    /**
     * 是商店平台
     */
    public static final Set<Platform> storePlatforms = new HashSet<>();
    /**
     * 是GOOGlE商店平台
     */
    public static final Set<Platform> googlePlatforms = new HashSet<>();
    /**
     * Private set consulted only by checkPurchaseHistory, so it alone decides which configured
     * stores get a history check.
     */
    private static final Set<Platform> historyCheckPlatforms = new HashSet<>();

    static {
        // Both public sets are filled once, when the class loads: storePlatforms gets four stores
        // and googlePlatforms only GOOGLEPLAY, which is all isGooglePlatform accepts.
        storePlatforms.add(PlatformInfo.Platform.GOOGLEPLAY);
        storePlatforms.add(PlatformInfo.Platform.ONESTORE);
        storePlatforms.add(PlatformInfo.Platform.HUAWEI);
        storePlatforms.add(PlatformInfo.Platform.DMM);

        googlePlatforms.add(PlatformInfo.Platform.GOOGLEPLAY);

        // A configured store missing from this set, such as DMM or RUSTORE, makes
        // checkPurchaseHistory return without any query.
        historyCheckPlatforms.add(PlatformInfo.Platform.ONESTORE);
        historyCheckPlatforms.add(PlatformInfo.Platform.GOOGLEPLAY);
        historyCheckPlatforms.add(PlatformInfo.Platform.HUAWEI);
        historyCheckPlatforms.add(PlatformInfo.Platform.SAMSUNG);
        historyCheckPlatforms.add(PlatformInfo.Platform.AMAZON);
        historyCheckPlatforms.add(PlatformInfo.Platform.APTOIDE);
    }

    /**
     * Built once per instance in the constructor; setPurchaseArgs writes the purchase bundle
     * through it, and the pre-register flow reads and sets its reward flag.
     */
    protected final PurchaseDao helper;
    /**
     * Optional override for createOrderInfo; while it is null, orders are built by AsyncModeUtils.
     */
    protected OrderDelegate delegate;


    public BasePurchaseBusiness() {
        helper = new PurchaseDao();
    }

    /**
     * 是否支持预注册：仅GooglePlay且配置了预注册商品id
     *
     * @param applicationContext application context
     * @return 是否支持预注册
     */
    @Deprecated
    private boolean isPreRegisterSupported(Context applicationContext) {
        // Reads the configured store, not a purchase's platform, so every store but GOOGLEPLAY
        // gives false whatever product id is configured.
        Platform platform = SDKInformation.getInstance().getStore();
        if (Platform.GOOGLEPLAY != platform) {
            return false;
        }
        // An empty pre-register product id also gives false, which makes getPreRegisterReward stop
        // early.
        return StringUtils.isNotEmpty(getPreRegisterProductId(applicationContext));
    }

    /**
     * 保存支付参数
     *
     * @param activity     activity
     * @param purchaseInfo 支付参数
     */
    public void setPurchaseArgs(Activity activity, PurchaseInfo purchaseInfo) {
        // Copies the purchase fields into a new Bundle under PREF_ keys and hands it to the DAO
        // with the application context, not the activity; purchaseInfo must not be null.
        Bundle bundle = new Bundle();
        bundle.putString("PREF_PRODUCTID", purchaseInfo.getProductId());
        bundle.putString("PREF_SERVER_CODE", purchaseInfo.getServerId());
        bundle.putString("PREF_ROLE_ID", purchaseInfo.getRoleId());
        bundle.putString("PREF_ROLE_NAME", purchaseInfo.getRoleName());
        bundle.putString("PREF_ROLE_LEVEL", purchaseInfo.getRoleLevel());
        bundle.putString("PREF_CP_ORDERID", purchaseInfo.getCpOrderId());
        bundle.putString("PREF_CP_SIGN", purchaseInfo.getCpSign());
        bundle.putString("PREF_REMARK", purchaseInfo.getRemark());
        // Purchase type is the only int field, so it uses putInt while the rest are strings.
        bundle.putInt("PREF_PURCHASE_TYPE", purchaseInfo.getPurchaseType());
        helper.setBundle(activity.getApplicationContext(), bundle);
    }

    public static boolean isGooglePlatform(Platform platform) {
        // A null platform gives false; with the sets filled above only GOOGLEPLAY gives true.
        if (platform != null && googlePlatforms.contains(platform)) {
            return true;
        }
        return false;
    }

    /**
     * 注册支付视图回调，页面关闭时上报失败结果
     *
     * @param purchaseInfo 购买信息
     * @param code         失败码
     * @param msg          失败信息
     * @param callback     回调
     * @return 注册回调返回的标识
     */
    protected String reportFailure(PurchaseInfo purchaseInfo, int code, String msg, SDKCallbackHandler callback) {
        // Nothing is reported now: the code and msg are held until the registered view is
        // dismissed, and the returned string is the key from SDKCallbackInstance.addCallback.
        return registerPurchaseView(purchaseInfo, code, msg, callback, null, null);
    }

    /**
     * 是否非GOOGLE商店平台
     *
     * @param purchaseInfo 支付信息
     * @return 是否非GOOGLE商店平台
     */
    protected boolean isNonGooglePlatform(PurchaseInfo purchaseInfo) {
        // True only for the six listed stores; GOOGLEPLAY, ONESTORE and any other value fall to
        // default and give false, as does a null purchaseInfo. A non-null purchaseInfo with a null
        // platform makes the switch throw NullPointerException.
        if (purchaseInfo != null) {
            switch (purchaseInfo.getPlatform()) {
                case DMM:
                case HUAWEI:
                case SAMSUNG:
                case AMAZON:
                case APTOIDE:
                case RUSTORE:
                    return true;
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * 打开购买Activity
     *
     * @param activity     activity
     * @param purchaseInfo 支付参数
     */
    public void openPurchase(Activity activity, PurchaseInfo purchaseInfo) {
        LogHelper.d("BasePurchaseBusinessImpl", "openPurchaseActivity activity=" + activity + " purchaseInfo=" + purchaseInfo);
        // Uses the view class path the subclass provides and goes through startPurchase, so the
        // loading-visibility setting is read from configuration.
        startPurchase(activity, getPurchaseViewClassPath(), purchaseInfo);
    }

    /**
     * 注册支付视图回调，页面关闭时上报失败结果
     *
     * @param code     失败码
     * @param msg      失败信息
     * @param callback 回调
     * @return 注册回调返回的标识
     */
    protected String notifyFailure(int code, String msg, SDKCallbackHandler callback) {
        // Same as reportFailure with no PurchaseInfo, so both the later dismissal result and the
        // tracking event carry a null purchase.
        return reportFailure(null, code, msg, callback);
    }

    /**
     * 查询预注册ProductId
     *
     * @param context context
     * @return preProductId
     */
    @Deprecated
    private String getPreRegisterProductId(Context context) {
        // An empty result here means no pre-register product is configured.
        return AsyncModeUtils.getPreRegisterProductId(context);
    }

    /**
     * 注册支付视图回调，页面关闭时上报支付结果并打点
     *
     * @param purchaseInfo     支付信息
     * @param code             失败码
     * @param msg              失败信息
     * @param callback         回调
     * @param showViewCallback 视图回调
     * @param extras           额外信息
     * @return 注册回调返回的标识
     */
    public String registerPurchaseView(final PurchaseInfo purchaseInfo, final int code, final String msg, final SDKCallbackHandler callback,
                                       final ShowViewCallback showViewCallback, final Map<String, Object> extras) {
        // The flow id is read now, at registration, not at dismissal; with no purchase flow track
        // it stays an empty string.
        FlowTrack flowTrack = FlowTrackManager.getFlowTrack("purchase");
        String flowId = "";
        if (flowTrack != null) {
            flowId = flowTrack.getFlowId();
        }
        final String finalFlowId = flowId;

        // Wraps the caller's optional view callback: show and dismiss are forwarded to it first,
        // and dismissal then adds result reporting and tracking.
        ShowViewCallback viewCallback = new ShowViewCallback() {
            @Override
            public void onViewDismiss() {
                LogHelper.d(TAG, "Purchase WebView onViewDismiss");
                if (showViewCallback != null) {
                    showViewCallback.onViewDismiss();
                }
                // Dismissal always reports the code and msg fixed at registration, whatever
                // happened while the view was shown.
                reportPurchaseStatus(purchaseInfo, code, msg, null);

                Map<String, Object> data = new HashMap<>();
                data.put("flowId", finalFlowId);
                data.put("action", "close_page");
                // extras are merged after flowId and action, so an extras key named flowId or
                // action replaces those values in the tracked data.
                if (null != extras) {
                    data.putAll(extras);
                }
                RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "purchase_select", data);
            }

            @Override
            public void onViewShow() {
                LogHelper.d(TAG, "Purchase WebView onViewShow");
                if (showViewCallback != null) {
                    showViewCallback.onViewShow();
                }
            }
        };
        // The id returned by addCallback is what reportFailure and notifyFailure hand back to
        // their callers.
        return SDKCallbackInstance.getInstance().addCallback("purchase", viewCallback);
    }

    private void trackIapMessageSuccess() {
        // Builds a minimal GOOGLEPLAY PurchaseInfo from the current user's role, server, user id
        // and login account, so the event is tracked without a real purchase; params stays empty.
        Map<String, Object> params = new HashMap<>();
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setPlatform(Platform.GOOGLEPLAY);
        purchaseInfo.setRoleId(UserInformation.getInstance().getRoleId());
        purchaseInfo.setServerId(UserInformation.getInstance().getServerId());
        purchaseInfo.setUserId(UserInformation.getInstance().getUserId());
        purchaseInfo.setLoginAccount(UserInformation.getInstance().getLoginAccount());
        RiverDataMonitor.getInstance().trackPurchaseEvent("show_iap_msg_succ", purchaseInfo, params);
    }

    /**
     * 展示应用内消息
     *
     * @param activity activity
     */
    public void showInAppMessages(Activity activity) {
        LogHelper.d("BasePurchaseBusinessImpl", "showInAppMessages activity=" + activity);
        // Only a configured GOOGLEPLAY store shows in-app messages; any other store returns
        // without calling the store.
        Platform store = SDKInformation.getInstance().getStore();
        if (Platform.GOOGLEPLAY != store) {
            return;
        }
        // 初始化应用内消息展示所需要的参数
        initPlatformKey(store);

        // Runs asynchronously; failure, error and cancel only log, so the game hears nothing
        // unless the status code is 2.
        PurchaseInstrumentation.getInstance().checkShowInAppMessages(activity, Platform.GOOGLEPLAY, new ResultCallback<InAppMessageWrapper>() {
            @Override
            public void onSuccess(InAppMessageWrapper result) {
                LogHelper.d(TAG, "result code:" + result.getResponseCode());
                // Status 2 is the only result acted on: the success event is tracked first, then
                // the game is asked to open its store.
                if (2 == result.getResponseCode()) {
                    // 通知游戏打开商城
                    trackIapMessageSuccess();
                    notifyOpenGameStore();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "showInAppMessages onFailure" + " code:" + code + " msg:" + msg);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> data) {
                LogHelper.e(TAG, "showInAppMessages onError"+" code:"+code+" msg:"+msg);
            }

            @Override
            public void onCancel() {
                LogHelper.i(TAG, "showInAppMessages onCancel");
            }
        });
    }

    /**
     * 初始化密钥参数
     *
     * @param platform 平台值
     */
    private void initPlatformKey(Platform platform) {
        // Each store reads its own configuration: HUAWEI and APTOIDE use GOOGLE_API_KEY, ONESTORE
        // needs ONESTORE_APPID and ONESTORE_API_KEY, SAMSUNG takes a sandbox flag, and AMAZON, DMM
        // and RUSTORE need none. A null platform makes this switch throw NullPointerException.
        switch (platform) {
            case HUAWEI: {
                String googleApiKey = SDKInformation.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY");
                PlatformInfo.initHuawei(googleApiKey);
            }
            break;
            case AMAZON: {
                PlatformInfo.initAmazon();
            }
            break;
            // Though written mid-switch, default runs only when no case matches, so GOOGLEPLAY and
            // any unlisted store are set up through initGooglePlay with GOOGLE_API_KEY; ONESTORE,
            // for example, matches its own case and never gets here.
            default: {
                String googleApiKey = SDKInformation.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY");
                PlatformInfo.initGooglePlay(googleApiKey);
                // 验证googleApiKey
                warnMissingApiKey(Platform.GOOGLEPLAY.name(), "GOOGLE_API_KEY", googleApiKey);
            }
            break;
            case SAMSUNG: {
                // The sandbox flag comes from the config bundle, not the config map used by the
                // other cases, and defaults to false when unset.
                boolean debugMode = SDKInformation.getInstance().getConfigBundle().getBoolData("RiverSDK.Sandbox.Purchase", false);
                PlatformInfo.initSamsung(debugMode);
            }
            break;
            case APTOIDE: {
                String googleApiKey = SDKInformation.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY");
                // Only the default branch and APTOIDE check the key; HUAWEI reads the same key
                // without a check.
                PlatformInfo.initAptoide(googleApiKey);
                warnMissingApiKey(Platform.APTOIDE.name(), "GOOGLE_API_KEY", googleApiKey);
            }
            break;
            case ONESTORE: {
                String onestoreApiKey = SDKInformation.getInstance().getConfigMap().getStringData("ONESTORE_API_KEY");
                PlatformInfo.initOneStore(SDKInformation.getInstance().getConfigMap().getStringData("ONESTORE_APPID"), onestoreApiKey);
                // This break sits inside the braces, but it ends the switch just like the breaks
                // after the other blocks.
                break;
            }
            case DMM: {
                PlatformInfo.initDmm();
            }
            break;
            case RUSTORE: {
                PlatformInfo.initRuStore();
            }
            break;
        }
    }

    private void notifyOpenGameStore() {
        // Only a GAME_ACTION handler that implements OnGameActionCallback is notified; no handler,
        // or another type, means nothing is sent.
        SDKCallbackHandler handler =
                SDKCallbackInstance.getInstance().getCallbackHandler(SDKCallbackInstance.SDKCallbackType.GAME_ACTION);
        if (handler instanceof OnGameActionCallback) {
            final OnGameActionCallback gameActionCallback = (OnGameActionCallback) handler;
            // Posted to the main thread, so the game callback runs there whichever thread
            // delivered the in-app message result.
            MainThreadDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("action", "openMall");
                        jsonObject.put("version", "1.0");
                        // The game receives a JSON string with action openMall and version 1.0;
                        // any exception from building it or from the callback is logged and not
                        // rethrown.
                        gameActionCallback.triggerGameAction(jsonObject.toString());
                    } catch (Exception e) {
                        LogHelper.e(TAG, "notifyToOpenGameStore: dispatch action failed", e);
                    }
                }
            });
        }
    }

    /**
     * 上报支付状态
     *
     * @param purchaseInfo 支付信息
     * @param code         失败码
     * @param msg          失败消息
     * @param callback     回调
     */
    protected void reportPurchaseStatus(PurchaseInfo purchaseInfo, int code, String msg, SDKCallbackHandler callback) {
        // Same report with no extra map.
        reportPurchaseStatusWithExt(purchaseInfo, code, msg, null, callback);
    }

    protected void reportPurchaseStatusWithExt(PurchaseInfo purchaseInfo, int code, String msg, Map<String, Object> extMap, SDKCallbackHandler callback) {
        // Looks up the PURCHASE-type callback in SDKCallbackInstance at dispatch time, so the game
        // callback registered at that moment receives purchaseInfo, code, msg and extMap.
        CallbackDispatcher.dispatch(purchaseInfo, code, msg, extMap,
                SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE));
    }

    /**
     * 启动支付页面
     *
     * @param activity        activity
     * @param viewClassPath   支付页面路径
     * @param purchaseInfo    支付信息
     */
    public void startPurchase(Activity activity, String viewClassPath, PurchaseInfo purchaseInfo) {
        // 默认显示Loading
        boolean autoShow = SDKInformation.getInstance().getConfigBundle().getBoolData("RiverSDK.PurchaseLoadingVisible", true);
        // Loading visibility comes from RiverSDK.PurchaseLoadingVisible and defaults to true; it
        // reaches the activity as PURCHASE_LOADING_VISIBLE inside the expand bundle.
        Bundle option = new Bundle();
        option.putBoolean("PURCHASE_LOADING_VISIBLE", autoShow);
        startPurchaseActivity(activity, viewClassPath, purchaseInfo, option);
    }

    /**
     * 打开PaymentActivity
     *
     * @param activity        activity
     * @param iViewClassPath  支付view路径
     * @param purchaseInfo    支付信息
     * @param expand          额外参数
     */
    public void startPurchaseActivity(Activity activity, String iViewClassPath, PurchaseInfo purchaseInfo, Bundle expand) {
        // Checks run in a fixed order (empty view path, null purchaseInfo, invalid activity); each
        // failure reports code 0 with a tagged message through the PURCHASE callback and launches
        // nothing. With an empty path the report carries purchaseInfo even if it is null.
        if (StringUtils.isEmpty(iViewClassPath)) {
            LogHelper.e(TAG, "viewClassPath is empty!!!!");
            reportPurchaseStatus(purchaseInfo, 0, "[10006]purchase view class path is empty", null);
            return;
        }

        if (purchaseInfo != null) {
            // Preparation runs before the platform is read and before serialization, so whatever
            // preparePurchaseInfo fills in is already part of the intent.
            AsyncModeUtils.preparePurchaseInfo(purchaseInfo);
        } else {
            LogHelper.e(TAG, "purchaseInfo is null!!!!");
            reportPurchaseStatus(null, 0, "[10007]purchaseInfo is null", null);
            return;
        }

        Platform platform = purchaseInfo.getPlatform();
        // Keys are set from the platform carried by purchaseInfo rather than the configured store,
        // and before the validity check, so they are set even when the activity turns out to be
        // invalid.
        initPlatformKey(platform);

        if (ActivityChecker.isValid(activity)) {
            LogHelper.i(TAG, "startActivity GooglePlayV3Activity" + " platform=" + platform + " purchaseInfo=" + StringUtils.toJson(purchaseInfo));
            Intent intent = new Intent(activity, GooglePlayV3Activity.class);
            // A caller's expand bundle is reused and gains three entries, so that same Bundle
            // object is changed; a null one is replaced by an empty bundle.
            if (null == expand) {
                expand = new Bundle();
            }
            expand.putSerializable("PURCHASE_PLATFORM", platform);
            expand.putString("IVIEW_CLASS_PATH", iViewClassPath);
            expand.putSerializable("PURCHASEINFO", purchaseInfo);

            // The same activity class is launched for every store; the platform, view path and
            // purchase travel together as one nested bundle under PURCHASE_EXPAND.
            intent.putExtra("PURCHASE_EXPAND", expand);
            activity.startActivity(intent);
        } else {
            LogHelper.e(TAG, "openPurchase activity is invalid, cannot start purchase!");
            // This failure carries the prepared purchaseInfo, so the game gets the order data
            // along with the error.
            reportPurchaseStatus(purchaseInfo, 0, "[10008]activity is invalid", null);
        }
    }

    /**
     * Only logs an error when the key is empty; setup has already run and nothing is thrown or
     * returned.
     */
    private void warnMissingApiKey(String platform, String configName, String apiKey) {
        // 验证apiKey
        if (StringUtils.isEmpty(apiKey)) {
            LogHelper.e(TAG, "PlatformInfo apiKey is EMPTY, platform=" + platform + " configKey=" + configName +
                    " is not configured!!! The next Checked platform request will fail with \"params is empty or the " + platform + " jar is not found!\".");
        }
    }

    /**
     * 向支付渠道派发支付请求
     *
     * @param activity     activity
     * @param platform     支付平台
     * @param purchaseInfo 支付信息
     * @param listener     支付回调
     */
    public void purchaseProduct(final Activity activity, final Platform platform, final PurchaseInfo purchaseInfo, final ResultCallback<Bundle> listener) {
        // A LimitedPurchaseHandler is made per call and only when the purchase is open-limited;
        // otherwise null is passed.
        LimitedPurchaseHandler limitedHandler = purchaseInfo.isOpenLimited() ? new LimitedPurchaseHandler() : null;
        // This object fills several collaborator roles in the call, as it implements the server,
        // contact-service and purchase actions; async mode is read from the activity for each
        // purchase, and results go straight to listener.
        PurchaseInstrumentation.getInstance().purchase(activity, platform, purchaseInfo,
                this, this, limitedHandler, listener, AsyncModeUtils.getAsyncMode(activity), this);
    }

    /**
     * 检查购买历史
     *
     * @param roleData 角色信息
     */
    public void checkPurchaseHistory(final Context context, final RoleData roleData) {
        // The configured store, not any purchase's platform, decides whether a check runs; a store
        // outside historyCheckPlatforms returns with no call and no callback.
        Platform platform = SDKInformation.getInstance().getStore();
        if (!historyCheckPlatforms.contains(platform)) {
            return;
        }

        // 设置historyCheck接口所需要的参数
        initPlatformKey(platform);

        // Always carries the platform; role, server and user details are added only when roleData
        // is non-null, and this object is later bound to the found purchases.
        final PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setPlatform(platform);
        if (null != roleData) {
            purchaseInfo.setRoleId(roleData.getRoleId());
            purchaseInfo.setRoleLevel(roleData.getRoleLevel());
            purchaseInfo.setRoleName(roleData.getRoleName());
            purchaseInfo.setServerId(roleData.getServerId());
            purchaseInfo.setUserId(UserInformation.getInstance().getUserId());
            purchaseInfo.setLoginAccount(UserInformation.getInstance().getLoginAccount());
        }

        // The listener keeps the query result in cachedPurchases so the later consume and
        // acknowledge callbacks can mark those same objects; those callbacks rely on
        // queryPurchaseEnd having run first.
        PurchaseActionListener historyListener = new PurchaseActionListener() {
            private static final String CHECK_PURCHASE_HISTORY_TAG = "CheckPurchaseHistory";

            private List<StorePurchaseData> cachedPurchases;

            /**
             * query purchase callback.
             * @param code The status code.
             * @param msg The status message.
             * @param storePurchaseDatas The query purchases data list, otherwise null.
             */
            @Override
            public void queryPurchaseEnd(int code, String msg, final List<StorePurchaseData> storePurchaseDatas) {
                LogHelper.d(CHECK_PURCHASE_HISTORY_TAG, "queryPurchaseEnd code=" + code + " msg=" + msg + " storePurchaseDatas=" + StringUtils.toJson((Object) storePurchaseDatas));
                PurchaseHistoryProcessor processor = PurchaseProcessorProvider.INSTANCE.getProcessor();
                // Code 1 is the only success value; any other code goes to the processor's failure
                // hook, and a null or empty list to its empty hook, so nothing is saved in either
                // case.
                if (code != 1) {
                    processor.onQueryFailed(code, msg);
                    return;
                }
                if (null == storePurchaseDatas || storePurchaseDatas.isEmpty()) {
                    processor.onQueryEmpty();
                    return;
                }

                // All found purchases are saved first, then bound to this role's PurchaseInfo, and
                // only then split.
                PurchaseReportManager.getInstance().savePurchases(storePurchaseDatas);
                processor.bindPurchaseInfo(storePurchaseDatas, purchaseInfo);

                // Split by equality: purchases the processor finds already reported go to
                // resupply, the rest to checkUnfinished. With A, B and C found and B already
                // reported, checkUnfinished gets A and C and resupply gets B.
                List<StorePurchaseData> successRepeatData = processor.findReportedPurchases(storePurchaseDatas);
                // 剩余的订单
                List<StorePurchaseData> historyPurchaseDataList = new ArrayList<>();
                for (StorePurchaseData purchaseData : storePurchaseDatas) {
                    if (!successRepeatData.contains(purchaseData)) {
                        historyPurchaseDataList.add(purchaseData);
                    }
                }
                // The boolean tells both steps whether role data was supplied for this check.
                PurchaseReportManager.getInstance().checkUnfinished(historyPurchaseDataList, roleData != null);
                PurchaseReportManager.getInstance().resupply(successRepeatData, roleData != null, PurchaseProcessorProvider.INSTANCE);

                // Cached only after a successful, non-empty query; the consume and acknowledge
                // callbacks below read this list.
                cachedPurchases = storePurchaseDatas;
            }

            /**
             * consume callback.
             * @param code The status code.
             * @param msg The status message.
             * @param consumedList The consume purchase data list.
             * @param unConsumeMap The status and purchase data map that failed.
             */
            @Override
            public void consumeEnd(int code, String msg, List<StorePurchaseData> consumedList, Map<StorePurchaseData, FailureRecord> unConsumeMap) {
                LogHelper.d(CHECK_PURCHASE_HISTORY_TAG, "consumeEnd code=" + code + " msg=" + msg + " consumedList=" + StringUtils.toJson((Object) consumedList));
                // Failures and empty lists are ignored; only purchases that are in both
                // cachedPurchases and consumedList get marked.
                if (code != 1) {
                    return;
                }

                if (null == consumedList || consumedList.isEmpty()) {
                    return;
                }

                List<StorePurchaseData> consumedDataList = new ArrayList<>();
                // Marks the cached objects, not the items in consumedList, so the records updated
                // are the same instances saved during the query; status 1 is set before
                // updatePurchases stores them.
                for (StorePurchaseData data : cachedPurchases) {
                    if (consumedList.contains(data)) {
                        data.setConsumeStatus(1);
                        consumedDataList.add(data);
                    }
                }
                PurchaseReportManager.getInstance().updatePurchases(consumedDataList);
            }

            /**
             * acknowledge callback.
             * @param code The status code.
             * @param msg The status message.
             * @param acknowledgedList Acknowledged purchase data list.
             * @param unAcknowledgeMap The status and  purchase data map that failed.
             */
            @Override
            public void acknowledgeEnd(int code, String msg, List<StorePurchaseData> acknowledgedList, Map<StorePurchaseData, FailureRecord> unAcknowledgeMap) {
                LogHelper.d(CHECK_PURCHASE_HISTORY_TAG, "acknowledgeListEnd timestamp:" + ActivityChecker.currentTimestamp());
                // Handled like consumption: acknowledged purchases also get consume status 1, so
                // the stored record does not tell the two apart.
                if (code != 1) {
                    return;
                }

                if (null == acknowledgedList || acknowledgedList.isEmpty()) {
                    return;
                }

                List<StorePurchaseData> acknowledgedDataList = new ArrayList<>();
                for (StorePurchaseData data : cachedPurchases) {
                    if (acknowledgedList.contains(data)) {
                        data.setConsumeStatus(1);
                        acknowledgedDataList.add(data);
                    }
                }
                PurchaseReportManager.getInstance().updatePurchases(acknowledgedDataList);
            }
        };
        // The result callback only logs; all saving and reporting happens in the listener methods
        // above.
        PurchaseInstrumentation.getInstance().checkPurchaseHistory(context, purchaseInfo, platform, historyListener, new ResultCallback<List<StorePurchaseData>>() {
            @Override
            public void onSuccess(List<StorePurchaseData> res) {
                LogHelper.d(TAG, "checkPurchaseHistory onSuccess res = " + StringUtils.toJson((Object) res));
            }

            @Override
            public void onFailure(int code, String msg) {
                msg = "[ code = " + code + " ] " + msg;
                LogHelper.w(TAG, "checkPurchaseHistory onFailure msg = " + msg);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> data) {
                msg = "[ code = " + code + " ] " + msg;
                LogHelper.w(TAG, "checkPurchaseHistory onFailure msg = " + msg);
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "checkPurchaseHistory onCancel");
            }
        });
    }

    /**
     * Marks the reward as claimed in the DAO and then drops the cached pre-register purchase, so
     * getPreRegisterReward will not claim it again.
     */
    @Deprecated
    private void clearPreRegisterData(Context context) {
        // 设置已从预注册领取奖励
        helper.setPreRegisterReward(context);
        // 清空历史预注册数据
        UserInformation.getInstance().removePrePurchaseData();
    }

    public void destroy() {
        // Cancels through the shared PurchaseInstrumentation singleton rather than anything held
        // by this instance.
        PurchaseInstrumentation.getInstance().cancel();
    }

    /**
     * 处理预注册历史记录
     *
     * @param context context
     * @param res     购买历史
     */
    @Deprecated
    private void handlePreRegister(Context context, List<StorePurchaseData> res) {
        LogHelper.d("BasePurchaseBusinessImpl", "handlePreRegister context=" + context + " res=" + res);
        // Without a configured pre-register product id, neither the list nor the from-pre-register
        // flag changes; an empty list sets the flag to false.
        String preRegisterId = getPreRegisterProductId(context);
        if (StringUtils.isEmpty(preRegisterId)) {
            LogHelper.i(TAG, "handlePreRegister preProductId is null!!!");
            return;
        }
        if (null == res || res.isEmpty()) {
            LogHelper.i(TAG, "handlePreRegister success, but not found preRegisterId!!!");
            UserInformation.getInstance().setFromPreRegister(false);
            return;
        }
        // A matching purchase is saved as the pre-register purchase, flags the user, and is then
        // removed from res, so the caller's own list loses it.
        StorePurchaseData needRemove = null;
        for (StorePurchaseData purchaseData : res) {
            if (preRegisterId.equals(purchaseData.getProductId())) {
                // 保存预注册用户数据备用
                UserInformation.getInstance().savePrePurchaseData(purchaseData);
                UserInformation.getInstance().setFromPreRegister(true);
                needRemove = purchaseData;
            }
        }

        if (needRemove != null) {
            res.remove(needRemove);
        }
    }

    /**
     * 获取商店商品描述集合
     *
     * @param context  context
     * @param type     商品类型
     * @param skuList  商品id列表
     * @param callback 结果回调
     */
    public void getStoreSkuDetails(Context context, int type, List<String> skuList, final ResponseCallback<Map<String, String>> callback) {
        LogHelper.d("BasePurchaseBusinessImpl", "getStoreSkuDetails context=" + context + " type=" + type + " skuList=" + skuList + " callback=" + callback);
        // A null or empty list fails at once with code 0 without calling the store; callback must
        // not be null.
        if (null == skuList || skuList.isEmpty()) {
            LogHelper.i(TAG, "getStoreSkuDetails the skuList is empty");
            callback.onFailure(0, "the skuList is empty!");
            return;
        }

        LogHelper.d(TAG, "before.skuList size:" + skuList.size());
        // Duplicates are removed through a HashSet, which also drops the caller's order; for
        // example [a, b, a] logs size 3 before and 2 after.
        skuList = new ArrayList<>(new HashSet<>(skuList));
        LogHelper.d(TAG, "after.skuList size:" + skuList.size());

        // Queries the configured store with its keys, not the platform of any purchase.
        Platform platform = SDKInformation.getInstance().getStore();
        initPlatformKey(platform);
        PurchaseInstrumentation.getInstance().queryProductIdDetails(context, platform, type, skuList, AsyncModeUtils.getAsyncMode(context), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject res) {
                // Success always reports code 1 with the JSON flattened into a string map; error
                // and cancel both end in onFailure, which always reports code 0 with the message.
                callback.onSuccess(1, JsonUtils.toStringMap(res));
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(0, msg);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> data) {
                onFailure(code, msg);
            }

            @Override
            public void onCancel() {
                onFailure(-1, "cancel");
            }
        });
    }

    /**
     * 通过GooglePlay领取预注册奖励
     *
     * @param activity              activity
     * @param serverCode            服务器ID
     * @param roleId                用户角色ID
     * @param roleName              用户角色名称
     * @param serverPurchaseAction  服务端支付接口
     */
    @Deprecated
    public void getPreRegisterReward(final Activity activity, String serverCode, String roleId, String roleName, ServerAction serverPurchaseAction) {
        LogHelper.d("BasePurchaseBusinessImpl", "getGooglePreRegisterRewardIfNeed activity=" + activity + " serverCode=" + serverCode + " roleId=" + roleId + " roleName=" + roleName + " serverPurchaseAction=" + serverPurchaseAction);
        final Context context = activity.getApplicationContext();
        // Stops unless the configured store is GOOGLEPLAY and a pre-register product id exists.
        if (!isPreRegisterSupported(context)) {
            // 仅支持GooglePlay且配置了预注册商品id
            LogHelper.d(TAG, "getGooglePreRegisterRewardIfNeed invalid pre register!!");
            return;
        }

        // 检查账号是否为预注册而来
        if (UserInformation.getInstance().isFromPreRegisterNotSet() || UserInformation.getInstance().isFromPreRegister()) {
            // 通过GooglePlay支付预注册领取奖励
            final String productId = getPreRegisterProductId(activity.getApplicationContext());
            LogHelper.i(TAG, "getGooglePreRegisterRewardIfNeed productId=" + productId);

            // The flag set by clearPreRegisterData is what blocks a second claim.
            boolean hasRewarded = helper.getPreRegisterReward(activity);
            if (hasRewarded) {
                LogHelper.i(TAG, "you had got the pre-register reward. id=" + productId);
            } else {
                // 组装一个奖励领取数据
                String roleLevel = "1";
                String cpOrderId = "";
                String cpSign = "";
                String remark = "1";
                // The reward is claimed as an ordinary GOOGLEPLAY purchase with role level 1,
                // remark 1 and an empty CP order id and sign, passing the saved pre-register
                // purchase data along.
                PurchaseInfo purchaseInfo = new PurchaseInfo(roleId, roleName, roleLevel, serverCode,
                        productId, cpOrderId, cpSign, remark);

                // 适配平台
                Platform platform = Platform.GOOGLEPLAY;
                purchaseInfo.setPlatform(platform);
                AsyncModeUtils.preparePurchaseInfo(purchaseInfo);

                // 初始化平台参数
                initPlatformKey(platform);

                // serverPurchaseAction handles the server side of this purchase, while this object
                // still fills the other collaborator role.
                PurchaseInstrumentation.getInstance().getPreRegisterReward(activity, platform, purchaseInfo,
                        UserInformation.getInstance().getPrePurchaseData(), serverPurchaseAction, this, new ResultCallback<Bundle>() {
                            @Override
                            public void onSuccess(Bundle bundle) {
                                LogHelper.i(TAG, "getPreRegisterReward onSuccess");
                                clearPreRegisterData(context);
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                String logMsg = "[ code = " + code + " ] " + msg;
                                LogHelper.w(TAG, "getPreRegisterReward onFailure msg = " + logMsg);
                                // Code 20051 is handled like success and clears the pre-register
                                // data; any other failure, including those forwarded from onError,
                                // is tracked as a failed purchase.
                                if (code == 20051) {
                                    clearPreRegisterData(context);
                                } else {
                                    // 其余失败上报SDK监控
                                    RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, Platform.GOOGLEPLAY, code, msg);
                                }
                            }

                            @Override
                            public void onError(int code, String msg, Map<String, Object> data) {
                                onFailure(code, msg);
                            }

                            @Override
                            public void onCancel() {
                                LogHelper.w(TAG, "getPreRegisterReward onCancel");
                            }
                        });
            }
        } else {
            LogHelper.d(TAG, "用户不是来自于预注册！");
        }
    }

    protected PurchaseInfo toPurchaseInfo(PurchaseOrder orderInfo) {
        // Conversion is left entirely to AsyncModeUtils.
        return AsyncModeUtils.toPurchaseInfo(orderInfo);
    }

    /**
     * 仅GooglePlay：获取当前商店对应的国家配置
     *
     * @param context application context
     */
    public void getBillingConfig(Context context) {
        LogHelper.d("BasePurchaseBusinessImpl", "getBillingConfig context=" + context);
        // Same request with no callback; on success the store area is still saved in
        // UserInformation.
        getBillingConfig(context, null);
    }

    /**
     * 仅GooglePlay：获取当前商店对应的国家配置
     *
     * @param context application context
     * @param callback 结果回调
     */
    public void getBillingConfig(Context context, final ResponseCallback<String> callback) {
        LogHelper.d("BasePurchaseBusinessImpl", "getBillingConfig context=" + context + " callback=" + callback);
        Platform store = SDKInformation.getInstance().getStore();
        // Any other store returns at once and the callback is never called.
        if (Platform.GOOGLEPLAY != store) {
            return;
        }
        // 初始化平台参数
        initPlatformKey(store);
        PurchaseInstrumentation.getInstance().getBillingConfig(context, Platform.GOOGLEPLAY, new ResultCallback<CountryConfig>() {
            @Override
            public void onSuccess(CountryConfig result) {
                LogHelper.d(TAG, "getBillingConfig config:" + StringUtils.toJson(result));
                // A null config still reports success, with an empty area and nothing saved.
                if (result != null) {
                    UserInformation.getInstance().setStoreArea(result.getCountryCode());
                    if (callback != null) {
                        callback.onSuccess(1, result.getCountryCode());
                    }
                }else {
                    if (callback != null) {
                        callback.onSuccess(1, "");
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "getBillingConfig onFailure" + " code:" + code + " msg:" + msg);
                // Failure and error are tracked the same way, as get_billing_config_failed with
                // code and msg, and both reach the callback as failure; cancel only logs, so the
                // callback gets nothing.
                trackBillingConfigFailure(code, msg);
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> data) {
                LogHelper.e(TAG, "getBillingConfig onError" + " code:" + code + " msg:" + msg);
                trackBillingConfigFailure(code, msg);
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }

            @Override
            public void onCancel() {
                LogHelper.i(TAG, "getBillingConfig onCancel");
            }
        });
    }

    private void trackBillingConfigFailure(int code, String msg) {
        Map<String, Object> params = new HashMap<>();
        params.put("msg", msg);
        params.put("errorCode", code);
        // 自定义事件
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func",
                "get_billing_config_failed", params);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Hosts pass their activity results here; they go unchanged to
        // PurchaseInstrumentation.onActivityResult.
        PurchaseInstrumentation.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Empty hook that subclasses can override.
     */
    public void onCreate(Activity activity) {
    }

    /**
     * Subclasses implement the purchase flow itself; this class provides shared steps such as
     * startPurchase and purchaseProduct.
     */
    public abstract void startPurchaseFlow(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback);

    /**
     * A set delegate always wins, so order construction can change without overriding this method.
     */
    @Override
    public PurchaseOrder createOrderInfo(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails purchaseProductDetails) {
        if (delegate != null) {
            return delegate.createOrderInfo(orderId, purchaseInfo, purchaseProductDetails);
        } else {
            return AsyncModeUtils.createOrderInfo(orderId, purchaseInfo, purchaseProductDetails);
        }
    }

    /**
     * The channel depends on the platform alone, through getChannel.
     */
    @Override
    public String getPlatformChannel(Platform platform, String channelSource) {
        return getDeliverURL(platform);
    }

    /**
     * Inner, not static, so onSuccess goes through the enclosing createOrderInfo and follows the
     * delegate; with a null listener every callback does nothing.
     */
    public class OrderCallback implements ResponseCallback<String> {
        private PurchaseInfo purchaseInfo;
        private PurchaseProductDetails productDetails;
        private ResultCallback<PurchaseOrder> listener;

        public OrderCallback(PurchaseInfo purchaseInfo, PurchaseProductDetails purchaseProductDetails, ResultCallback<PurchaseOrder> listener) {
            this.purchaseInfo = purchaseInfo;
            this.productDetails = purchaseProductDetails;
            this.listener = listener;
        }

        @Override
        public void onSuccess(int code, String orderId) {
            if (listener != null) {
                // The server's order id plus the saved purchase and product details become the
                // PurchaseOrder passed on.
                PurchaseOrder orderInfo = createOrderInfo(orderId, purchaseInfo, productDetails);
                listener.onSuccess(orderInfo);
            }
        }

        @Override
        public void onError(int code, String msg) {
            if (listener != null) {
                // The error path passes null as the data map.
                listener.onError(code, msg, null);
            }
        }

        @Override
        public void onFailure(int responseCode, String responseMsg) {
            if (listener != null) {
                listener.onFailure(responseCode, responseMsg);
            }
        }
    }

    /**
     * Wraps a store purchase in a StorePurchaseResult with its product id copied out; errors and
     * failures pass through unchanged, and a null listener ignores everything.
     */
    public class PurchaseDataCallback implements ResponseCallback<StorePurchaseData> {

        private ResultCallback<StorePurchaseResult> listener;

        public PurchaseDataCallback(ResultCallback<StorePurchaseResult> listener) {
            this.listener = listener;
        }


        @Override
        public void onSuccess(int code, StorePurchaseData purchaseData) {
            if (listener != null) {
                StorePurchaseResult purchaseResult = new StorePurchaseResult();
                // purchaseData must be non-null, since its product id is read directly.
                purchaseResult.setProductId(purchaseData.getProductId());
                purchaseResult.setPurchaseData(purchaseData);
                listener.onSuccess(purchaseResult);
            }
        }

        @Override
        public void onError(int code, String msg) {
            if (listener != null) {
                listener.onError(code, msg, null);
            }
        }

        @Override
        public void onFailure(int responseCode, String responseMsg) {
            if (listener != null) {
                listener.onFailure(responseCode, responseMsg);
            }
        }
    }
}
