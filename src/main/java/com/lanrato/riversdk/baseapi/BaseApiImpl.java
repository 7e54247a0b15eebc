/*
 * Implements the SDK's public API as an abstract base: game calls become purchase, social,
 * achievement, locale, latency and stats requests, each handed to the matching manager or
 * singleton. The constructor installs SDK lifecycle callbacks, an ENTER_SERVER subscriber and an
 * app foreground listener. Together these keep the volatile roleData field current and recheck
 * purchase history when the game returns from the background. Purchases go from the
 * sqSDKInAppPurchase overloads through createPurchaseInfo or convertPurchaseInfo into
 * handlePurchase, which throttles, validates with verifyPurchase and then starts the billing flow.
 * Activity lifecycle calls are passed to helper singletons, with onDestroy tearing shared state
 * down, and many interface methods only log here so that subclasses can override them.
 */
package com.lanrato.riversdk.baseapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.attribution.AppListHelper;
import com.lanrato.riversdk.auth.AuthAction;
import com.lanrato.riversdk.billing.BillingConfigManager;
import com.lanrato.riversdk.purchase3.BasePurchaseBusiness;
import com.lanrato.riversdk.cleanup.DataCleaner;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.OnGameActionCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.eventbus.model.ThreadMode;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;
import com.lanrato.riversdk.core.jobservice.JobServiceManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.model.NetConfig;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.social.model.GameStatsEvent;
import com.lanrato.riversdk.core.view.ExitDialog;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptorInst;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.sign.SignUtils;
import com.lanrato.riversdk.event.Event;
import com.lanrato.riversdk.event.EventData;
import com.lanrato.riversdk.eventbus.EventBus;
import com.lanrato.riversdk.eventbus.Subscriber;
import com.lanrato.riversdk.gameaction.GameActionManager;
import com.lanrato.riversdk.helper.LocaleUtils;
import com.lanrato.riversdk.pattern.PatternMatcher;
import com.lanrato.riversdk.purchase3.PurchaseAppStatusMgr;
import com.lanrato.riversdk.intent.IntentRouter;
import com.lanrato.riversdk.latency.LatencyReporter;
import com.lanrato.riversdk.launch.IntentProcessor;
import com.lanrato.riversdk.listener.TokenCallback;
import com.lanrato.riversdk.login.LoginState;
import com.lanrato.riversdk.preference.RoleData;
import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.r1.callback.SdkResultDispatcher;
import com.lanrato.riversdk.router.Router;
import com.lanrato.riversdk.social.SocialShareManager;
import com.lanrato.riversdk.action.SocialAction;
import com.lanrato.riversdk.listener.SocialListener;
import com.lanrato.riversdk.util.StringUtils;
import com.lanrato.riversdk.base.util.TaskExecutor;
import com.lanrato.riversdk.util.TimeUtils;
import com.lanrato.riversdk.webcache.CacheExtensionConfig;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SdkApi 基础实现类
 **/
public abstract class BaseApiImpl implements SdkApi, BillingConfigManager.BillingListener {
    /**
     * Log tag used by every LogHelper call in this class.
     */
    public static final String TAG = "RiverSDKBaseApiImpl";
    /**
     * Role of the current session. It is set when an ENTER_SERVER event arrives and reset to null
     * on SDK init, login, logout and destroy, and the foreground listener passes it to
     * checkPurchaseHistory. It is volatile because it is written from event and lifecycle
     * callbacks and read from the app-status listener, which need not run on the same thread.
     */
    private volatile RoleData roleData = null;

    /**
     * Registration happens in the constructor, so the billing listener, lifecycle hooks, event
     * subscriber and foreground listener exist as soon as an instance does.
     */
    public BaseApiImpl() {
        BillingConfigManager.addListener(this);
        // Clearing roleData on init, login, logout and destroy keeps a role from outliving the
        // session it was reported in.
        RiverSDKApplicationProxy.registerSDKLifecycleCallbacks(new RiverSDKApplicationProxy.SDKLifecycleCallback() {
            @Override
            public void onInit() {
                roleData = null;
            }

            @Override
            public void onLogin() {
                roleData = null;
            }

            // Left empty: roleData is filled by the ENTER_SERVER subscriber below instead of this
            // callback.
            @Override
            public void onEnterServer() {
            }

            @Override
            public void onLogout() {
                roleData = null;
            }

            @Override
            public void onDestroy() {
                roleData = null;
            }
        });

        // 订阅进服事件，接收角色信息
        EventBus.instance.register(new Subscriber<RoleData>(ThreadMode.POSTING, "ENTER_SERVER", true, false, 0L, false) {
            @Override
            public void onReceive(RoleData data) {
                // The posted RoleData replaces the stored one as it is; the next init, login,
                // logout or destroy sets it back to null.
                roleData = data;
            }
        });

        // The listener tells a cold launch apart from a return to the foreground, and only a
        // return triggers purchase checks.
        RiverSDKApplicationProxy.registerAppStatusListener(new RiverSDKApplicationProxy.AppStatusListener() {
            @Override
            public void onForeground(boolean isLaunch) {
                LogHelper.i(TAG, "AppStatusListener onForeground isLaunch=" + isLaunch);
                // On a return from background (isLaunch false), purchase history is rechecked for
                // the current activity and the last reported role. That role is null if no server
                // was entered since the last reset. A cold launch skips both steps.
                if (!isLaunch) {
                    getPurchaseBusiness().checkPurchaseHistory(RiverSDKApplicationProxy.getCurrentActivity(), roleData);
                    // A purchase still waiting for its result when the game comes back is
                    // watched: no result within 1.5 s ends it.
                    PurchaseAppStatusMgr.INSTANCE.onGameResume(RiverSDKApplicationProxy.getCurrentActivity());
                }
            }

            @Override
            public void onBackground() {
                LogHelper.i(TAG, "AppStatusListener onBackground.");
            }
        });
    }

    /**
     * Outcome of verifyPurchase. valid decides whether handlePurchase proceeds, and when it does
     * not, statusCode and msg go to the purchase error dialog. verifyPurchase uses 1 for success
     * and 0 for failure.
     */
    protected static class VerifyResult {
        private boolean valid;
        private int statusCode;
        private String msg;

        public VerifyResult(boolean valid, int statusCode, String msg) {
            this.valid = valid;
            this.statusCode = statusCode;
            this.msg = msg;
        }

        /**
         * The no-argument form leaves valid false, statusCode 0 and msg null, which reads as a
         * failure with no message.
         */
        public VerifyResult() {
        }

        public String getMsg() {
            return msg;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public boolean isValid() {
            return valid;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }
    }

    /**
     * 解析支付参数
     *
     * @param context
     * @param paramsBundle 支付所需要的参数信息 Bundle
     * @return PurchaseInfo 具体支付信息容器
     */
    // 根据传进来的详细参数，返回一个 PurchaseInfo 对象
    public PurchaseInfo convertPurchaseInfo(Context context, Bundle paramsBundle) {
        LogHelper.d(TAG, "convertPurchaseInfo context=" + context + " paramsBundle=" + paramsBundle);
        // A null bundle returns a default PurchaseInfo and skips createPurchaseInfo, so the
        // purchase mode and platform that method sets are not applied. Whether such an object
        // passes verifyPurchase depends on PurchaseInfo.isValid.
        if (paramsBundle == null) {
            return new PurchaseInfo();
        } else {
            // Missing keys fall back to purchaseType 1, consumeMode 1 and empty strings, so a
            // bundle holding only productId and cpOrderId still yields a complete object.
            // Bundle.getString with a default also returns the default when the key is mapped to
            // null.
            PurchaseInfo purchaseInfo = this.createPurchaseInfo(context,
                    paramsBundle.getInt("purchaseType", 1),
                    paramsBundle.getInt("consumeMode", 1),
                    paramsBundle.getString("roleId", ""),
                    paramsBundle.getString("roleName", ""),
                    paramsBundle.getString("roleLevel", ""),
                    paramsBundle.getString("serverId", ""),
                    paramsBundle.getString("productId", ""),
                    paramsBundle.getString("cpOrderId", ""),
                    paramsBundle.getString("cpSign", ""),
                    paramsBundle.getString("cpProductId", ""),
                    paramsBundle.getString("tagCurrency", ""),
                    paramsBundle.getString("tagMoney", ""),
                    paramsBundle.getString("productDesc", ""),
                    paramsBundle.getString("remark", ""));
            // openLimited is not a parameter of createPurchaseInfo, so it is applied afterwards
            // and defaults to false when absent.
            purchaseInfo.setOpenLimited(paramsBundle.getBoolean("openLimited", false));
            return purchaseInfo;
        }
    }

    /**
     * 解析角色上报信息参数
     *
     * @param paramsBundle 上报角色信息所需要的参数信息 Bundle
     * @return RoleData 角色数据容器
     */
    public RoleData convertRoleData(Bundle paramsBundle) {
        LogHelper.d(TAG, "convertRoleData paramsBundle=" + paramsBundle);
        // A null bundle gives an empty RoleData. Otherwise each of the seven fields is read as a
        // string, and an absent key becomes an empty string. The server key here is serverCode,
        // while purchase bundles use serverId.
        if (paramsBundle == null) {
            return new RoleData();
        } else {
            String serverCode = paramsBundle.getString("serverCode", "");
            String roleId = paramsBundle.getString("roleId", "");
            String roleName = paramsBundle.getString("roleName", "");
            String roleLevel = paramsBundle.getString("roleLevel", "");
            String vipLevel = paramsBundle.getString("vipLevel", "");
            String diamonds = paramsBundle.getString("diamonds", "");
            String castleLevel = paramsBundle.getString("castleLevel", "");
            return new RoleData(serverCode, roleId, roleName, roleLevel, vipLevel, diamonds, castleLevel);
        }
    }

    //构建 PurchaseInfo 具体对象
    protected PurchaseInfo createPurchaseInfo(Context context, int purchaseType, int consumeMode, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpSign, String cpProductId, String tagCurrency, String tagMoney, String productDesc, String remark) {
        LogHelper.d(TAG, "createPurchaseInfo context=" + context + " purchaseType=" + purchaseType + " consumeMode=" + consumeMode + " roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " serverId=" + serverId + " productId=" + productId + " cpOrderId=" + cpOrderId + " cpSign=" + cpSign + " cpProductId=" + cpProductId + " tagCurrency=" + tagCurrency + " tagMoney=" + tagMoney + " productDesc=" + productDesc + " remark=" + remark);

        PurchaseInfo purchaseInfo = new PurchaseInfo(purchaseType, consumeMode, roleId, roleName, roleLevel, serverId, productId, cpOrderId, cpSign, cpProductId, tagCurrency, tagMoney, productDesc, remark);
        // Purchase mode comes from the SDK settings for this context and the platform from
        // SDKInformation, so every PurchaseInfo built here carries both whatever the caller
        // passed. Both convertPurchaseInfo and the positional purchase overload go through this
        // protected method, so a subclass override affects both paths.
        purchaseInfo.setPurchaseMode(SDKInformation.getInstance().getRiverSDKSettings(context).getPurchaseMode());
        purchaseInfo.setPlatform(SDKInformation.getInstance().getPlatform());

        return purchaseInfo;
    }

    /**
     * 返回失败相应
     *
     * @param statusCode
     * @param msg
     * @param sdkCallback
     */
    public void errorCallback(int statusCode, String msg, SDKCallback sdkCallback) {
        LogHelper.d(TAG, "errorCallback statusCode=" + statusCode + " msg=" + msg + " callback=" + sdkCallback);

        // Error results are formatted by SdkResultDispatcher.dispatchError. The deep-link failure
        // paths in sqSDKGetDeepLinkData report through this method.
        SdkResultDispatcher.dispatchError(statusCode, msg, sdkCallback);
    }

    /**
     * facebook 初始化
     *
     * @param context
     */
    public void facebookInit(Context context) {
        LogHelper.d(TAG, "facebookInit context=" + context);
        // The Facebook app id is read from SDK metadata and stored in PlatformInfo before
        // AuthAction starts, so the auth flow runs after the id is set.
        PlatformInfo.setFacebookAppId(SDKInformation.getInstance().getMetaData().getStringData("FACEBOOK_APP_ID"));
        new AuthAction().setPlatform(PlatformInfo.Platform.FACEBOOK).start(context);
    }

    //获取具体的业务类
    public BasePurchaseBusiness getPurchaseBusiness() {
        LogHelper.d(TAG, "getPurchaseBusiness");
        // Fetched from BillingConfigManager on every call instead of being cached, so a business
        // object replaced there is used by the next purchase, SKU query or history check.
        return BillingConfigManager.getBusiness();
    }

    /**
     * riverSDK 初始化
     *
     * @param context
     * @param metaDataBundle 构建 sdk 初始化所需要的参数信息
     * @param initCallback
     */
    public void handleInit(Context context, DataBundle metaDataBundle, SDKCallback initCallback) {
        LogHelper.d(TAG, "handleInit context=" + context + " metaDataBundle=" + metaDataBundle + " initCallback=" + initCallback);

        // metaDataBundle is read before the callback check, so it must be non-null even when
        // initCallback is null.
        String pid = metaDataBundle.getStringData("RiverSDK.Pid");
        // 渠道代码
        String channelId = metaDataBundle.getStringData("RiverSDK.PublishPlatform");

        // With no callback nothing further happens: the method only gathers values in order to
        // report them. Pid and channel come from the passed bundle, gid and ptCode from the SDK's
        // own metadata, and afid is whatever AppListHelper currently holds.
        if (initCallback != null) {
            Map<String, String> params = new HashMap<>();
            params.put("packageName", context.getPackageName());
            params.put("gid", SDKInformation.getInstance().getMetaData().getStringData("PRODUCTID"));
            params.put("ptCode", SDKInformation.getInstance().getMetaData().getStringData("PTCODE"));
            params.put("device", SDKInformation.getInstance().getDeviceInfo());
            params.put("pid", pid);
            params.put("channelId", channelId);
            params.put("afid", AppListHelper.getInstance().getAfid());

            LogHelper.i(TAG, "---init callback params---");
            LogHelper.i(TAG, params);
            LogHelper.i(TAG, "---init callback params---");
            // Result code 1 signals success to the game, and the map carries the seven collected
            // values.
            initCallback.onResult(1, params);
        }
    }


    //游戏内购买
    protected void handlePurchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback) {
        LogHelper.d(TAG, "handlePurchase activity=" + activity + " purchaseInfo=" + purchaseInfo + " callback=" + callback);

        // activity must be non-null, because its application context is read first. The theme
        // colour resource is -1 unless a subclass overrides getPurchaseErrDialogThemeColorRes, and
        // it is shared by every error dialog and the purchase listener below.
        int themeColorRes = getPurchaseErrDialogThemeColorRes(activity.getApplicationContext());
        String actionId = "purchase";
        //判断用户点击购买按钮 按钮频繁点击事件的处理
        if (TimeUtils.isOperationTooFrequent(actionId)) {
            LogHelper.w(TAG, "handlePurchase operation too frequent!");
            PatternMatcher.showPurchaseError(activity, themeColorRes, purchaseInfo, 0, "[10005]" + ResourceUtils.getString(activity, "r1_gp_purchase_error"), callback);
        } else {
            //参数检测
            VerifyResult verifyResult = this.verifyPurchase(activity, purchaseInfo);
            if (!verifyResult.isValid()) {
                PatternMatcher.showPurchaseError(activity, themeColorRes, purchaseInfo, verifyResult.getStatusCode(), verifyResult.getMsg(), callback);
            } else {
                // The watchdog is started before anything else can fail. It is ended only inside
                // the wrapper below, so every result that reaches the wrapper closes it exactly
                // once.
                PurchaseAppStatusMgr.INSTANCE.startPurchase(purchaseInfo);
                SDKCallback purchaseCallback = new SDKCallback() {
                    @Override
                    public void onResult(int resultCode, Map<String, String> resultDataMap) {
                        // endPurchase() runs before the caller is notified and even when the caller
                        // passed no callback, so the watchdog never stays open just because
                        // callback is null.
                        PurchaseAppStatusMgr.INSTANCE.endPurchase();
                        if (callback != null) {
                            callback.onResult(resultCode, resultDataMap);
                        }
                    }
                };
                // The listener PatternMatcher builds around the wrapper is registered under
                // PURCHASE before startPurchaseFlow runs, so it is in place before the flow can
                // report.
                SDKCallbackInstance.getInstance().register(SDKCallbackInstance.SDKCallbackType.PURCHASE, PatternMatcher.createPurchaseListener(activity, purchaseInfo, themeColorRes, purchaseCallback));
                getPurchaseBusiness().startPurchaseFlow(activity, purchaseInfo, callback);
            }
        }
    }

    public void initAdSdk(String installUrl, Context context, DataMap sdkConfigMap) {
        LogHelper.d(TAG, "initAdSdk installUrl=" + installUrl + " context=" + context + " sdkConfigMap=" + sdkConfigMap);
        // The signature input is productId, gameCode, timestamp and secret key joined in that
        // order with no separators. For example, productId "100", gameCode "g1" and timestamp "t"
        // give "100g1t" followed by the key. Only the resulting sign goes into the bundle, and the
        // same timestamp is sent alongside it. sdkConfigMap must be non-null.
        String timeStamp = TimeUtils.getTimeStamp();
        String secretKey = sdkConfigMap.getStringData("SECRETKEY");
        String productId = sdkConfigMap.getStringData("PRODUCTID");
        String gameCode = sdkConfigMap.getStringData("GAMECODE");
        String sign = SignUtils.sign(productId + gameCode + timeStamp + secretKey);
        Bundle bundle = new Bundle();
        bundle.putString("gameId", productId);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("sign", sign);
        bundle.putString("url", installUrl);
        // AppListHelper receives both the raw config map and the signed bundle, with the install
        // URL under "url".
        AppListHelper.getInstance().init(context, sdkConfigMap, bundle);
    }

    /**
     * 设置渠道包语言
     * @param context
     */
    public void initSDKLocale(Context context) {
        LogHelper.d(TAG, "initSDKLocale context=" + context);
        // A non-zero stored locale wins, and 0 means none was chosen. In that case the packaged
        // language setting is tried, and then the SDK default language and country.
        int userAppLang = UserInformation.getInstance().getAppLocale();
        if(userAppLang != 0) {
            Configuration configuration = LocaleUtils.getConfiguration(context, userAppLang);
            LocaleUtils.applyLocale(configuration.locale.getLanguage(), configuration.locale.toString());
        } else {
            // The packaged setting is a numeric code held as a string. For example, "12" is parsed
            // to 12, stored as the user locale and then applied. A value that is not a decimal
            // integer makes parseInt throw NumberFormatException.
            String appLang = SDKInformation.getInstance().getRiverSDKSettings(context).getAppLanguage();
            if(StringUtils.isNotEmpty(appLang)) {
                int iso = Integer.parseInt(appLang);
                UserInformation.getInstance().setAppLocale(iso);
                Configuration cof = LocaleUtils.getConfiguration(context, iso);
                LocaleUtils.applyLocale(cof.locale.getLanguage(), cof.locale.toString());
            } else {
                // The tag here is built as language, hyphen, country, so "en" with "US" gives
                // "en-US".
                String language = SDKInformation.getInstance().getDefaultLanguage();
                String country = SDKInformation.getInstance().getDefaultCountry();
                LocaleUtils.applyLocale(language, language + "-" + country);
            }
        }
    }


    public void initWebInterceptor(Context context, String platform, Class interceptorClazz) {
        LogHelper.d(TAG, "initWebInterceptor context=" + context + " platform=" + platform + " interceptorClazz=" + interceptorClazz);
        CacheExtensionConfig extensionConfig = new CacheExtensionConfig();
        // Cached files live in a per-platform folder under the app cache directory. For example,
        // platform "gp" yields <cacheDir>/gp, so platforms with different names keep separate
        // caches, and assets are read from "static".
        String webRootPath = context.getCacheDir().getAbsolutePath() + File.separator + platform;
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(context);
        builder.setAssetDir("static")
                .setCacheExtensionConfig(extensionConfig)
                .setCachePath(webRootPath);
        WebViewCacheInterceptor interceptor = null;

        // interceptorClazz must declare a public constructor taking a
        // WebViewCacheInterceptor.Builder, because getConstructor finds only public constructors.
        // If lookup or construction fails, or the instance is not a WebViewCacheInterceptor, the
        // exception is printed, interceptor stays null and init below receives null.
        try {
            interceptor = (WebViewCacheInterceptor) interceptorClazz.getConstructor(WebViewCacheInterceptor.Builder.class).newInstance(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }

        WebViewCacheInterceptorInst.getInstance().init(interceptor);
        // The static resource list request only logs its outcome; none of the three results
        // reaches the game.
        WebViewCacheInterceptorInst.getInstance().getStaticResourceList(new ResponseCallback<CacheEntryData>() {
            @Override
            public void onError(int code, String msg) {
                LogHelper.i(TAG, "getStaticResourceList onError msg=" + msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.i(TAG, "getStaticResourceList onFailure msg=" + msg);
            }

            @Override
            public void onSuccess(int code, CacheEntryData staticList) {
                LogHelper.i(TAG, "getStaticResourceList success");
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult activity=" + activity + " requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
        // Every result goes to both managers, share manager first; no filtering by requestCode
        // happens here.
        SocialShareManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        GameActionManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Activity activity) {
        LogHelper.d(TAG, "onCreate activity=" + activity);
        // The signing key hash is logged at info level on each create.
        LogHelper.i(TAG, "the app keyhash: " + PackageUtil.getKeyHash(activity));
        // The launching intent is handled here on create, while intents delivered later arrive
        // through onNewIntent and IntentRouter.
        IntentProcessor.process(activity, activity.getIntent());
        AppListHelper.getInstance().onCreate(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        LogHelper.d(TAG, "onDestroy activity=" + activity);
        // Lifecycle listeners are notified before any state is reset, so they run while SDK and
        // user information still exist. Routing, app-list tracking, SDK info, user info and cached
        // data are then cleared, after which the social, game-action and job services are
        // released.
        RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(RiverSDKApplicationProxy.SDK_DESTROY);
        Router.getInstance().clear();
        AppListHelper.getInstance().onDestroy(activity);
        SDKInformation.getInstance().reset();
        UserInformation.getInstance().clearInfo(activity.getApplicationContext());
        (new DataCleaner()).clean(activity.getApplicationContext());
        SocialShareManager.getInstance().release(activity.getApplicationContext());
        GameActionManager.getInstance().release(activity.getApplicationContext());
        JobServiceManager.getInstance().stop();
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        LogHelper.d(TAG, "onNewIntent activity=" + activity + " intent=" + intent);
        // android大部分启动由intent启动，intent处理由这里处理
        IntentRouter.INSTANCE.route(activity, intent, false);
    }

    @Override
    public void onPause(Activity activity) {
        LogHelper.d(TAG, "onPause activity=" + activity);
        // Pause, start, stop and the first step of resume are forwarded only to AppListHelper.
        AppListHelper.getInstance().onPause(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        LogHelper.d(TAG, "onRestart activity=" + activity);
    }

    @Override
    public void onResume(Activity activity) {
        LogHelper.d(TAG, "onResume activity=" + activity);
        // SDK config is loaded by class-name string and user information initialised on every
        // resume, not only the first, and log printing is resumed last.
        AppListHelper.getInstance().onResume(activity);
        SDKInformation.getInstance().loadConfig(activity, "com.lanrato.riversdk.core.config.SDKConfig");
        UserInformation.getInstance().init(activity);
        LogHelper.resumePrint(activity.getApplicationContext());
    }

    @Override
    public void onStart(Activity activity) {
        LogHelper.d(TAG, "onStart activity=" + activity);
        AppListHelper.getInstance().onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        LogHelper.d(TAG, "onStop activity=" + activity);
        AppListHelper.getInstance().onStop(activity);
    }

    @Override
    public void setScreenOrientation(int orientation) {
        LogHelper.d(TAG, "setScreenOrientation orientation=" + orientation);
        // Only stored in UserInformation; no orientation change is requested here.
        UserInformation.getInstance().setScreenOrientation(orientation);
    }

    @Override
    public void showSharePanel(Activity activity, String title, Uri imgUri, SDKCallback callback) {
        LogHelper.d(TAG, "showSharePanel activity=" + activity + " title=" + title + " imgUri=" + imgUri + " callback=" + callback);
        // The three shorter overloads fill the missing share URL, image URI or image URL with null
        // and funnel into the six-argument version.
        this.showSharePanel(activity, title, null, imgUri, null, callback);
    }

    @Override
    public void showSharePanel(Activity activity, String title, Uri imgUri, String imgUrl, SDKCallback callback) {
        LogHelper.d(TAG, "showSharePanel activity=" + activity + " title=" + title + " imgUri=" + imgUri + " imgUrl=" + imgUrl + " callback=" + callback);
        this.showSharePanel(activity, title, null, imgUri, imgUrl, callback);
    }

    @Override
    public void showSharePanel(Activity activity, String title, String shareUrl, SDKCallback callback) {
        LogHelper.d(TAG, "showSharePanel activity=" + activity + " title=" + title + " shareUrl=" + shareUrl + " callback=" + callback);
        this.showSharePanel(activity, title, shareUrl, null, null, callback);
    }

    @Override
    public void showSharePanel(Activity activity, String title, String shareUrl, Uri imgUri, String imgUrl, SDKCallback callback) {
        // In this class the full overload only logs, so no showSharePanel overload shares anything
        // unless a subclass overrides this one.
        LogHelper.d(TAG, "showSharePanel activity=" + activity + " title=" + title + " shareUrl=" + shareUrl + " imgUri=" + imgUri + " imgUrl=" + imgUrl + " callback=" + callback);
    }

    @Override
    public void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        // Only logs in this class; the callback is not called and nothing is bound.
        LogHelper.d(TAG, "sqSDKBindPlatform activity=" + activity + " userType=" + userType + " callback=" + callback);
    }

    //关闭游戏，退出游戏
    @Override
    public void sqSDKExitGame(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKExitGame activity=" + activity + " callback=" + callback);
        // Nothing is reported from here; any result reaches the game through the callback handed
        // to ExitDialog.
        ExitDialog.show(activity, callback);
    }

    //获取 Facebook 游戏内好友信息
    @Override
    public void sqSDKFBInGameFriendInfo(final Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKFBInGameFriendInfo activity=" + activity + " callback=" + callback);
        // Friend info is obtained through SocialShareManager's Facebook login, which receives the
        // caller's callback directly.
        SocialShareManager.getInstance().loginFacebook(activity, callback);
    }

    //获取深度链接数据
    @Override
    public void sqSDKGetDeepLinkData(Activity activity, Intent intent, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKGetDeepLinkData activity=" + activity + " intent=" + intent + " callback=" + callback);
        // onError and onFailure are both reported through errorCallback with the status and
        // message unchanged. Only success calls the game's callback directly, passing the
        // deep-link map as returned.
        SocialShareManager.getInstance().getDeepLink(activity, intent, new ResponseCallback<Map<String, String>>() {
            @Override
            public void onError(int status, String errorMsg) {
                BaseApiImpl.this.errorCallback(status, errorMsg, callback);
            }

            @Override
            public void onFailure(int status, String errorMsg) {
                BaseApiImpl.this.errorCallback(status, errorMsg, callback);
            }

            @Override
            public void onSuccess(int status, Map<String, String> dataMap) {
                callback.onResult(status, dataMap);
            }
        });
    }

    //获取谷歌推送标记
    @Override
    public void sqSDKGetFirebaseToken(Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKGetFirebaseToken activity=" + activity + " callback=" + callback);
        // With a null callback, the token is not requested at all.
        if (callback != null) {
            FirebaseWrapper.getInstance().getInstanceId(activity, new TokenCallback<String>() {
                @Override
                public void onFailed(int status, String msg) {
                    // Failure passes the provider's status through with the message under "msg",
                    // while success always reports 1 with the token under "fcmToken".
                    Map<String, String> dataMap = new HashMap<>();
                    dataMap.put("msg", msg);
                    callback.onResult(status, dataMap);
                }

                @Override
                public void onSuccess(String tokenStr) {
                    Map<String, String> dataMap = new HashMap<>();
                    dataMap.put("fcmToken", tokenStr);
                    callback.onResult(1, dataMap);
                }
            });
        }
    }

    /** 购买道具 **/
    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " serverId=" + serverId + " productId=" + productId + " cpOrderId=" + cpOrderId + " remark=" + remark + " callback=" + callback);
        // Delegates with an empty cpProductId and purchaseType 1, so a call with productId "p1"
        // reaches the positional overload as purchaseType 1 with cpProductId "".
        this.sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, "", remark, 1, callback);
    }

    //指定购买类型的购买
    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, int purchaseType, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " serverId=" + serverId + " productId=" + productId + " cpOrderId=" + cpOrderId + " remark=" + remark + " purchaseType=" + purchaseType + " callback=" + callback);
        // Same as the overload above, but the caller's purchaseType is kept.
        this.sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, "", remark, purchaseType, callback);
    }

    //使用游戏内部的商品id
    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpProductId, String remark, int purchaseType, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " serverId=" + serverId + " productId=" + productId + " cpOrderId=" + cpOrderId + " cpProductId=" + cpProductId + " remark=" + remark + " purchaseType=" + purchaseType + " callback=" + callback);
        // consumeMode is fixed to 1, and cpSign, tagCurrency, tagMoney and productDesc are empty,
        // so only the Bundle overload can set them. PurchaseInfo is built with the application
        // context, and handlePurchase then throttles, validates and starts the flow.
        handlePurchase(activity, createPurchaseInfo(activity.getApplicationContext(), purchaseType, 1, roleId, roleName, roleLevel, serverId, productId, cpOrderId, "", cpProductId, "", "", "", remark), callback);
    }


    //用户充值，解析参数信息
    @Override
    public void sqSDKInAppPurchase(Activity activity, Bundle paramsBundle, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " paramsBundle=" + paramsBundle + " callback=" + callback);
        // The Bundle path also carries openLimited and the fields the positional overloads leave
        // empty. A null bundle still reaches handlePurchase as a default PurchaseInfo.
        handlePurchase(activity, convertPurchaseInfo(activity.getApplicationContext(), paramsBundle), callback);
    }


    //SDK初始化
    @Override
    public void sqSDKInit(Activity activity) {
        LogHelper.d(TAG, "sqSDKInit activity=" + activity);
        // Delegates to the two-argument sqSDKInit with null as the second argument.
        this.sqSDKInit(activity, null);
    }

    //邀请 FB 好友
    @Override
    public void sqSDKInviteFBFriends(Activity activity, String title, String message, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInviteFBFriends activity=" + activity + " title=" + title + " message=" + message + " callback=" + callback);
        // Title, message and callback go to SocialShareManager unchanged.
        SocialShareManager.getInstance().inviteFriends(activity, title, message, callback);
    }

    //启动 naver sdk 的主界面
    @Override
    public void sqSDKPresentNaverSDKMainView(Activity activity) {
        LogHelper.d(TAG, "sqSDKPresentNaverSDKMainView activity=" + activity);
        // Keys are read from string resources only while the Naver entry reports that it is not
        // configured; otherwise the view starts directly.
        if (!PlatformInfo.platformConfigs.get(PlatformInfo.Platform.NAVER).isConfigured()) {
            // 平台钥匙信息初始化操作
            String naverCafeId = ResourceUtils.getString(activity.getApplicationContext(), "riversdk_naver_cafeId");
            String naverClientId = ResourceUtils.getString(activity.getApplicationContext(), "riversdk_naver_clientId");
            String naverClientSecret = ResourceUtils.getString(activity.getApplicationContext(), "riversdk_naver_clientSecret");
            LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView loungeId=" + naverCafeId);
            LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView clientId=" + naverClientId);
            // The client secret is masked in the log, and an empty secret logs as an empty string.
            LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView clientSecret=" + (StringUtils.isNotEmpty(naverClientSecret) ? "******" : ""));
            // If any of the three resource strings is empty, the method returns early: nothing is
            // configured, no view opens, and there is no callback to report it.
            if (!StringUtils.isNotEmpty(naverClientId) || !StringUtils.isNotEmpty(naverCafeId) || !StringUtils.isNotEmpty(naverClientSecret)) {
                LogHelper.e(TAG, "sqSDKPresentNaverSDKMainView the params is empty!");
                return;
            }
            // The app name is passed along with the three keys, and the view is started only after
            // configuration.
            PlatformInfo.configureNaver(naverCafeId, naverClientId, naverClientSecret, PackageUtil.getAppName(activity.getApplicationContext()));
            new SocialAction().setPlatform(PlatformInfo.Platform.NAVER).start(activity);
        } else {
            new SocialAction().setPlatform(PlatformInfo.Platform.NAVER).start(activity);
        }
    }

    // 包装成单个事件的列表后上报
    @Override
    public void sqSDKRecordAndUploadGameStats(Activity activity, String eventName, Map<String, Object> properties, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKRecordAndUploadGameStats activity=" + activity + " eventName=" + eventName + " properties=" + properties + " callback=" + callback);

        // An empty name is rejected here with result 0 and a tracked failure. A valid one is
        // wrapped into a one-item list, so validation, the platform check and the upload share the
        // list overload's path.
        if (StringUtils.isEmpty(eventName)) {
            LogHelper.e(TAG, "sqSDKRecordAndUploadGameStats eventName is null");
            RiverDataMonitor.getInstance().trackGameStats("record_upload", "failed", eventName, null, "eventName is null");
            if (callback != null) {
                Map<String, String> map = new HashMap<>();
                map.put("msg", "eventName is null");
                callback.onResult(0, map);
            }
        } else {
            List<GameStatsEvent> events = new ArrayList<>();
            events.add(new GameStatsEvent(eventName, properties));
            this.sqSDKRecordAndUploadGameStats(activity, events, callback);
        }

    }

    // 开始上报网络时延
    @Override
    public void sqSDKReportNetworkLatency(Activity activity, NetConfig netConfig) {
        LogHelper.d(TAG, "sqSDKReportNetworkLatency activity=" + activity + " netConfig=" + netConfig);
        // A null config is only logged, and LatencyReporter is not started.
        if (netConfig == null) {
            LogHelper.e(TAG, "sqSDKReportNetworkLatency the netConfig is null!");
        } else {
            LatencyReporter.INSTANCE.start(activity, netConfig);
        }
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, String serverCode) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity=" + activity + " serverCode=" + serverCode);
        // The short overload forwards empty strings for the two extra arguments of the
        // four-argument form.
        this.sqSDKReportServerCode(activity, serverCode, "", "");
    }


    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuList, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKRequestGoogleSkuDetail activity=" + activity + " skuList=" + skuList + " callback=" + callback);
        // SKU type defaults to 1 when the caller does not choose one.
        this.sqSDKRequestGoogleSkuDetail(activity, 1, skuList, callback);
    }

    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback) {
        // Only logs; no ad channel callback is stored in this class.
        LogHelper.d(TAG, "sqSDKSetAdChannelDataCallback activity=" + activity + " callback=" + callback);
    }

    @Override
    public void sqSDKSetGameActionCallback(OnGameActionCallback actionCallback) {
        LogHelper.d(TAG, "sqSDKSetGameActionCallback callback=" + actionCallback);
        // Null is rejected with an error log, and nothing is registered under GAME_ACTION.
        if (actionCallback == null) {
            LogHelper.e(TAG, "sqSDKSetGameActionCallback the callback is null!");
        } else {
            SDKCallbackInstance.getInstance().register(SDKCallbackInstance.SDKCallbackType.GAME_ACTION, actionCallback);
        }
    }

    @Override
    public void sqSDKSetGameVersion(String version) {
        LogHelper.d(TAG, "sqSDKSetGameVersion version=" + version);
        RiverDataMonitor.getInstance().setGameVersion(version);
    }

    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int iso) {
        LogHelper.d(TAG, "sqSDKSetLocalLanguage activity=" + activity + " iso=" + iso);
        LogHelper.i(TAG, "sqSDKSetLocalLanguage iso = " + iso);
        // The iso code is stored and then turned into a Configuration whose locale language and
        // toString form are applied, the same steps initSDKLocale takes for a stored locale.
        UserInformation.getInstance().setAppLocale(iso);
        Configuration cof = LocaleUtils.getConfiguration(activity.getApplicationContext(), iso);
        LocaleUtils.applyLocale(cof.locale.getLanguage(), cof.locale.toString());
    }

    @Override
    public void sqSDKShareToSocialAPP(final Activity activity, final SocialType socialType, final String title, final String shareUrl, final Uri imgUri, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKShareToSocialAPP activity=" + activity + " socialType=" + socialType + " title=" + title + " shareUrl=" + shareUrl + " imgUri=" + imgUri + " callback=" + callback);

        // The share is handed to TaskExecutor, so this method may return before sharing ends. The
        // image URL argument is null because this overload has no such parameter.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SocialShareManager.getInstance().shareContent(activity, socialType, title, shareUrl, imgUri, null, callback);
            }
        });
    }

    // 显示成就界面
    @Override
    public void sqSDKShowAchievement(Activity activity) {
        LogHelper.d(TAG, "sqSDKShowAchievement activity=" + activity);
        // Delegates with a null callback, so the outcome is only tracked, not reported to the
        // game.
        this.sqSDKShowAchievement(activity, null);
    }

    @Override
    public void sqSDKStopReportNetworkLatency(Activity activity) {
        LogHelper.d(TAG, "sqSDKStopReportNetworkLatency activity=" + activity);
        LatencyReporter.INSTANCE.stop();
    }


    @Override
    public void sqSDKTrackGameEvent(String type, String eventName, String eventValue) {
        LogHelper.d(TAG, "sqSDKTrackGameEvent eventType=" + type + " eventName=" + eventName + " eventValue=" + eventValue);
        // Logged at debug and again at info before the three values are forwarded to
        // RiverDataMonitor.
        LogHelper.i(TAG, "sqSDKTrackGameEvent eventType=" + type + ",eventName=" + eventName + ",eventValue=" + eventValue);
        RiverDataMonitor.getInstance().trackGameEvent(type, eventName, eventValue);
    }

    @Override
    public void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        // Only logs in this class; the callback is not called.
        LogHelper.d(TAG, "sqSDKUnbindPlatform activity=" + activity + " userType=" + userType + " callback=" + callback);
    }

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        // Only logs; no switch-account callback is stored here.
        LogHelper.d(TAG, "sqSDKSetSwitchAccountCallback callback=" + callback);
    }

    @Override
    public void sqSDKUnlockAchievement(Activity activity, String achievementId, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKUnlockAchievement activity=" + activity + " achievementId=" + achievementId + " callback=" + callback);
        // Checks run in order: empty id first, then Google Play Games configuration. Each failure
        // is tracked under "unlock" and reported as 0 with a "msg" entry when a callback exists.
        if (StringUtils.isEmpty(achievementId)) {
            LogHelper.e(TAG, "sqSDKUnlockAchievement achievementId is null");
            RiverDataMonitor.getInstance().trackAchievement("unlock", "failed", achievementId, null, "achievementId is null");
            if (callback != null) {
                Map<String, String> map = new HashMap<>();
                map.put("msg", "achievementId is null");
                callback.onResult(0, map);
            }

        } else {
            if (!PlatformInfo.platformConfigs.get(PlatformInfo.Platform.GOOGLE_PLAY_GAME).isConfigured()) {
                LogHelper.e(TAG, "sqSDKUnlockAchievement interface,googlePlayGame is not configured!");
                RiverDataMonitor.getInstance().trackAchievement("unlock", "failed", achievementId, null, "googlePlayGame is not configured");
                if (callback != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("msg", "googlePlayGame is not configured");
                    callback.onResult(0, map);
                }

            } else {
                // Success is tracked and reported as 1 with an empty map right after the unlock
                // request is issued; no platform result is awaited.
                new SocialAction().setPlatform(PlatformInfo.Platform.GOOGLE_PLAY_GAME).unlockAchievement(activity, achievementId);
                RiverDataMonitor.getInstance().trackAchievement("unlock", "success", achievementId, null, null);
                if (callback != null) {
                    callback.onResult(1, new HashMap<>());
                }
            }
        }
    }

    @Override
    public void sqSDKUnlockIncrementAchievement(Activity activity, String achievementId, int count, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKUnlockIncrementAchievement activity=" + activity + " achievementId=" + achievementId + " count=" + count + " callback=" + callback);
        // Same checks and result codes as sqSDKUnlockAchievement, but the tracking events are
        // named "increment" and carry the count.
        if (StringUtils.isEmpty(achievementId)) {
            LogHelper.e(TAG, "sqSDKUnlockIncrementAchievement achievementId is null");
            RiverDataMonitor.getInstance().trackAchievement("increment", "failed", achievementId, count, "achievementId is null");
            if (callback != null) {
                Map<String, String> map = new HashMap<>();
                map.put("msg", "achievementId is null");
                callback.onResult(0, map);
            }

        } else {

            if (!PlatformInfo.platformConfigs.get(PlatformInfo.Platform.GOOGLE_PLAY_GAME).isConfigured()) {
                LogHelper.e(TAG, "sqSDKIncrementAchievement interface,googlePlayGame is not configured!");
                RiverDataMonitor.getInstance().trackAchievement("increment", "failed", achievementId, count, "googlePlayGame is not configured");
                if (callback != null) {
                    Map<String, String> dataMap = new HashMap<>();
                    dataMap.put("msg", "googlePlayGame is not configured");
                    callback.onResult(0, dataMap);
                }

            } else {

                // count is passed on unchecked, so zero or negative values go to the platform as
                // given.
                new SocialAction().setPlatform(PlatformInfo.Platform.GOOGLE_PLAY_GAME).incrementAchievement(activity, achievementId, count);
                RiverDataMonitor.getInstance().trackAchievement("increment", "success", achievementId, count, null);
                if (callback != null) {
                    callback.onResult(1, new HashMap<>());
                }
            }
        }
    }

    @Override
    public boolean sqSDKhasLogin() {
        LogHelper.d(TAG, "sqSDKhasLogin");
        // Login state comes from LoginState here, while verifyPurchase reads UserInformation's
        // login status instead.
        return LoginState.isLoggedIn();
    }

    protected VerifyResult verifyPurchase(Activity activity, PurchaseInfo purchaseInfo) {
        LogHelper.d(TAG, "verifyPurchase activity=" + activity + " purchaseInfo=" + purchaseInfo);
        String msg;
        // Login is checked before the PurchaseInfo, so a missing session takes priority over bad
        // parameters. The not-logged-in message gets a [10002] prefix, the invalid-parameters one
        // gets none, and a null purchaseInfo counts as invalid.
        if (!UserInformation.getInstance().getLoginStatus()) {
            LogHelper.w(TAG, "handlePurchase not login!");
            msg = "[10002]" + ResourceUtils.getString(activity, "r1_toast_login_info");
            return new VerifyResult(false, 0, msg);
        } else if (purchaseInfo != null && purchaseInfo.isValid()) {
            return new VerifyResult(true, 1, "SUCCESS");
        } else {
            LogHelper.w(TAG, "handlePurchase params is invalid!!");
            msg = ResourceUtils.getString(activity, "r1_gp_purchase_error");
            return new VerifyResult(false, 0, msg);
        }
    }

    //返回登录相关的结果信息
    public SDKCallback wrapLoginSDKCallback(Activity activity, SDKCallback sdkCallback) {
        LogHelper.d(TAG, "wrapLoginSDKCallback activity=" + activity + " sdkCallback=" + sdkCallback);
        // The activity is held through a WeakReference, so the posted event does not keep it
        // strongly reachable. A null activity gives a null reference in the event.
        final WeakReference<Activity> activityRef = activity != null ? new WeakReference<>(activity) : null;
        return new SDKCallback() {
            @Override
            public void onResult(int status, Map<String, String> dataMap) {
                // The caller is notified first, and the LOGIN event is posted afterwards with the
                // status, the map's "msg" value, the whole map and the weak activity reference.
                sdkCallback.onResult(status, dataMap);
                // 发布登录结果事件
                EventBus.instance.post(new Event("LOGIN", new EventData(status, dataMap.get("msg"), dataMap, activityRef)));
            }
        };
    }

    @Deprecated
    public void initLogParams(Context context, String log_tag) {
        LogHelper.d(TAG, "initLogParams context=" + context + " log_tag=" + log_tag);
    }

    protected int getPurchaseErrDialogThemeColorRes(Context context) {
        LogHelper.d(TAG, "getPurchaseErrDialogThemeColorRes context=" + context);
        // The default -1 is passed as the theme colour to purchase error dialogs and the purchase
        // listener; subclasses can override this to supply a resource.
        return -1;
    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, int type, List<String> skuList, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKRequestGoogleSkuDetail activity=" + activity + " type=" + type + " skuList=" + skuList + " callback=" + callback);
        // onError is routed to onFailure, so both failure kinds reach the game the same way: the
        // store status code with the message under "msg". Success forwards the status and SKU map
        // untouched.
        getPurchaseBusiness().getStoreSkuDetails(activity.getApplicationContext(), type, skuList, new ResponseCallback<Map<String, String>>() {
            @Override
            public void onError(int statusCode, String errorMsg) {
                onFailure(statusCode, errorMsg);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                Map<String, String> map = new HashMap<>(4);
                map.put("msg", errorMsg);
                callback.onResult(statusCode, map);
            }

            @Override
            public void onSuccess(int statusCode, Map<String, String> skuInfos) {
                callback.onResult(statusCode, skuInfos);
            }
        });
    }

    @Override
    public void sqSDKShowAchievement(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKShowAchievement activity=" + activity + " callback=" + callback);
        // Achievements are shown only when Google Play Games is configured. The outcome is tracked
        // as a show success or failure with no achievement id or count, and reported as 1 or 0
        // when a callback exists.
        if (!PlatformInfo.platformConfigs.get(PlatformInfo.Platform.GOOGLE_PLAY_GAME).isConfigured()) {
            LogHelper.e(TAG, "sqSDKShowAchievement interface,googlePlayGame is not configured!");
            RiverDataMonitor.getInstance().trackAchievement("show", "failed", null, null, "googlePlayGame is not configured");
            if (callback != null) {
                Map<String, String> map = new HashMap<>();
                map.put("msg", "googlePlayGame is not configured");
                callback.onResult(0, map);
            }
        } else {
            new SocialAction().setPlatform(PlatformInfo.Platform.GOOGLE_PLAY_GAME).showAchievements(activity);
            RiverDataMonitor.getInstance().trackAchievement("show", "success", null, null, null);
            if (callback != null) {
                callback.onResult(1, new HashMap<>());
            }
        }
    }

    @Override
    public void sqSDKRecordAndUploadGameStats(final Activity activity, final List<GameStatsEvent> eventList, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKRecordAndUploadGameStats activity=" + activity + " events=" + eventList + " callback=" + callback);
        // A null or empty list skips this block and fails at the end with "events is empty".
        if (eventList != null && !eventList.isEmpty()) {
            // 任一事件为空或事件名为空则整体失败
            for (GameStatsEvent event : eventList) {
                if (event != null && !StringUtils.isEmpty(event.eventName)) {
                    continue;
                }
                LogHelper.e(TAG, "sqSDKRecordAndUploadGameStats eventName is null");
                RiverDataMonitor.getInstance().trackGameStats("record_upload", "failed", event != null ? event.eventName : null, eventList.size(), "eventName is null");
                if (callback != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("msg", "eventName is null");
                    callback.onResult(0, map);
                }
                return;
            }
            // The platform check runs only after every event has passed validation.
            if (!PlatformInfo.platformConfigs.get(PlatformInfo.Platform.GOOGLE_PLAY_GAME).isConfigured()) {
                LogHelper.e(TAG, "sqSDKRecordAndUploadGameStats interface,googlePlayGame is not configured!");
                // Tracking names the event only when the list holds exactly one. For larger
                // batches the name is null and only the size is recorded, and the upload callbacks
                // follow the same rule.
                RiverDataMonitor.getInstance().trackGameStats("record_upload", "failed", eventList.size() == 1 ? eventList.get(0).eventName : null, eventList.size(), "googlePlayGame is not configured");
                if (callback != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("msg", "googlePlayGame is not configured");
                    callback.onResult(0, map);
                }
                return;
            }
            // Upload results arrive through the SocialListener. onError and onFailure both report
            // 0 with the platform's message, and success reports 1 with an empty map.
            new SocialAction().setPlatform(PlatformInfo.Platform.GOOGLE_PLAY_GAME).uploadGameStats(activity, eventList, new SocialListener<Bundle>() {
                @Override
                public void onError(int code, String msg, Map<String, Object> params) {
                    RiverDataMonitor.getInstance().trackGameStats("record_upload", "failed", eventList.size() == 1 ? eventList.get(0).eventName : null, eventList.size(), msg);
                    if (callback != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("msg", msg);
                        callback.onResult(0, map);
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    RiverDataMonitor.getInstance().trackGameStats("record_upload", "failed", eventList.size() == 1 ? eventList.get(0).eventName : null, eventList.size(), msg);
                    if (callback != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("msg", msg);
                        callback.onResult(0, map);
                    }
                }

                @Override
                public void onSuccess(Bundle params) {
                    RiverDataMonitor.getInstance().trackGameStats("record_upload", "success", eventList.size() == 1 ? eventList.get(0).eventName : null, eventList.size(), null);
                    if (callback != null) {
                        callback.onResult(1, new HashMap<>());
                    }
                }

                // A cancelled upload is neither tracked nor reported, so the game's callback is
                // not called in that case.
                @Override
                public void onCancel() {
                }
            });
            return;
        }
        LogHelper.e(TAG, "sqSDKRecordAndUploadGameStats events is empty");
        // The count is 0 for an empty list and null for a null list, so the tracked data tells the
        // two cases apart.
        RiverDataMonitor.getInstance().trackGameStats("record_upload", "failed", null, eventList != null ? Integer.valueOf(0) : null, "events is empty");
        if (callback != null) {
            Map<String, String> map = new HashMap<>();
            map.put("msg", "events is empty");
            callback.onResult(0, map);
        }
    }

    @Override
    public void sqSDKGetButtonList(Activity activity, SDKCallback callback) {
        // Only logs in this class; no button list is produced and the callback is not called.
        LogHelper.d(TAG, "sqSDKGetButtonList activity=" + activity + " callback=" + callback);
    }

    @Override
    public void sqSDKLogout(Context context, UserType userType, SDKCallback callback) {
        // Logout does nothing here beyond logging, and the callback is not called.
        LogHelper.d(TAG, "sqSDKLogout context=" + context + " userType=" + userType + " callback=" + callback);
    }

    @Override
    public void sqSDKOpenGameHelper(Activity activity) {
        LogHelper.d(TAG, "sqSDKOpenGameHelper activity=" + activity);
    }

    @Override
    public void sqSDKOpenLink(Activity activity, String url, Bundle ext, ShowViewCallback callback) {
        // Both sqSDKOpenLink overloads only log here, and neither forwards to the other.
        LogHelper.d(TAG, "sqSDKOpenLink activity=" + activity + " url=" + url + " ext=" + ext + " callback=" + callback);
    }

    @Override
    public void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKOpenLink activity=" + activity + " url=" + url + " callback=" + callback);
    }

    @Override
    public void sqSDKOpenWebFloatView(Activity activity, String serverId, String roleId, String roleName) {
        // Only logs; the role details are not used in this class.
        LogHelper.d(TAG, "sqSDKOpenWebFloatView activity=" + activity + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName);
    }

    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        // Only logs, and the ShowViewCallback is not called.
        LogHelper.d(TAG, "sqSDKPresentFAQView activity=" + activity + " callback=" + callback);
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(Activity activity, String serverId, String roleId, String roleName) {
        LogHelper.d(TAG, "sqSDKPresentFacebookSocialCenter activity=" + activity + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName);
    }

    @Override
    public void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentLocalFAQView activity=" + activity + " callback=" + callback);
    }

    @Override
    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
        // Presenting login only logs in this class, so the callback is not called here.
        LogHelper.d(TAG, "sqSDKPresentLoginView activity=" + activity + " callback=" + callback);
    }

    @Override
    public void sqSDKPresentNoticeView(Context context, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentNoticeView context=" + context + " callback=" + callback);
    }

    @Override
    public void sqSDKPresentOnlineChatView(Activity activity) {
        LogHelper.d(TAG, "sqSDKPresentOnlineChatView activity=" + activity);
    }

    @Override
    public void sqSDKPresentUserBindCenter(Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentUserBindCenter activity=" + activity + " callback=" + callback);
    }

    @Override
    public void sqSDKReportCreateCharacterCode(Activity activity, String serverId, String roleId, String roleName) {
        LogHelper.d(TAG, "sqSDKReportCreateCharacterCode activity=" + activity + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName);
    }

    @Override
    public void sqSDKReportFacebookEvent(Context context, String eventName, double value, String currency) {
        // The Facebook and Google event reports only log in this class; nothing is sent.
        LogHelper.d(TAG, "sqSDKReportFacebookEvent context=" + context + " eventName=" + eventName + " value=" + value + " currency=" + currency);
    }

    @Override
    public void sqSDKReportGoogleEvent(Context context, String label, String value) {
        LogHelper.d(TAG, "sqSDKReportGoogleEvent context=" + context + " label=" + label + " value=" + value);
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, Bundle paramsBundle) {
        // The Bundle overload only logs and does not forward to the string-based
        // sqSDKReportServerCode.
        LogHelper.d(TAG, "sqSDKReportServerCode activity=" + activity + " paramsBundle=" + paramsBundle);
    }

    @Override
    public void sqSDKSetAccountBindCallback(SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKSetAccountBindCallback callback=" + callback);
    }

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String awardId, Uri imgUri, String serverId, String roleId, String roleName, SDKCallback callback) {
        // This overload only logs, unlike the six-argument sqSDKShareToSocialAPP, which hands the
        // share to SocialShareManager.
        LogHelper.d(TAG, "sqSDKShareToSocialAPP activity=" + activity + " socialType=" + socialType + " awardId=" + awardId + " imgUri=" + imgUri + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName + " callback=" + callback);
    }
}
