/*
 * Collects device, package and configuration values for the SDK behind one lazily created
 * singleton, and implements DataReceiver to merge incoming RiverSDKSettings into its cache.
 * initialize fills most fields from a Context in a fixed order. It then passes the environment
 * checks (device type, emulator, VPN, developer mode) to MainThreadDispatcher and resolves the
 * advertising ID in a blocking task. The static configMap and configBundle are shared by every
 * caller and reload themselves when found empty. settingsCache is built once from the settings
 * loader plus config defaults. Most getters return the stored field; a few re-query the device or
 * refresh the environment flags at most once every five minutes.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.lanrato.riversdk.callback.DataReceiver;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DeviceUtil;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.NetworkUtil;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.cloudsettings.RiverSDKSettings;
import com.lanrato.riversdk.crypto.Digests;
import com.lanrato.riversdk.prefs.ConfigPreloader;
import com.lanrato.riversdk.settings.FacebookConfig;
import com.lanrato.riversdk.settings.SdkSettingsLoader;
import com.lanrato.riversdk.settings.TwitterConfig;
import com.lanrato.riversdk.storage.IdStore;
import com.lanrato.riversdk.util.ActivityChecker;
import com.lanrato.riversdk.support.AppInfoUtil;
import com.lanrato.riversdk.support.ConfigBundleLoader;
import com.lanrato.riversdk.support.DeviceClientInfo;
import com.lanrato.riversdk.support.DeviceInfoUtil;
import com.lanrato.riversdk.support.EmulatorChecker;
import com.lanrato.riversdk.util.MainThreadDispatcher;
import com.lanrato.riversdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class SDKInformation implements DataReceiver<RiverSDKSettings> {
    public static final String TAG = "SDKInformation";
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile SDKInformation instance;
    /**
     * Holds an application context set by initialize or initContext, or taken lazily from the
     * current activity in getAppContext; null until one of those happens.
     */
    private static Context appContext;

    /**
     * 5 * 60 * 1000 = 300,000 ms: the minimum age of the environment flags before isRooted,
     * isDeveloperMode or isNetworkActive schedules another refresh.
     */
    private static final long REFRESH_INTERVAL_MS = 5 * 60 * 1000L;
    /**
     * Shared by every caller; filled in the static initializer and again whenever getConfigMap
     * finds it empty.
     */
    private static final DataMap configMap = new SDKConfigDataMap(32);
    private static final DataBundle configBundle = new DataBundle();
    /**
     * Guards loading of configBundle in both getConfigBundle and initialize, so two threads never
     * put a loaded bundle at the same time.
     */
    private static final Object bundleLock = new Object();

    static {
        // Runs at class load, so configMap already holds values when initialize reads PTCODE from
        // it.
        ConfigPreloader.preload(configMap);
    }

    // Double-check locking
    public static SDKInformation getInstance() {
        if (instance == null) {
            synchronized (SDKInformation.class) {
                if (instance == null) {
                    instance = new SDKInformation();
                }
            }
        }
        return instance;
    }


    /**
     * Set by the first getRiverSDKSettings call that has a non-null context; after that only
     * onDataReceived replaces it.
     */
    private volatile RiverSDKSettings settingsCache;
    /**
     * Set true only as the last step of initialize; initializeOnce skips all work while it is
     * true, and resetInitialized clears it.
     */
    private boolean initialized = false;
    private static String configClassPath = "";
    private String deviceModel = "";
    private String osVersion = "";
    private String hashedDeviceId = "";
    private String deviceUuid = "";
    private String androidId = "";
    private String advertisingId = "";
    private String adIdCache = "";
    private String oaid = "";
    private String enabledFlag = "";
    private String installTime = "";
    private String installSource = "";
    // 安装来源；三星云环境下为三星云包名
    private String cloudPackageName = "";
    private String networkType = "";
    private String simOperator = "";
    private String manufacturer = "";
    private String screenResolution = "";
    private String boardName = "";
    private String orientation = "";
    private String cpuAbi = "";
    private String hardwareModel = "";
    private String googleAdId = "";
    private String ptCode = "";
    private String buildId = "";
    private volatile String deviceTypeCache = "";
    private String serialNumber = "";
    private String packageName = "";
    private String versionCode = "";
    private String platformVersionName = "1.0";
    private String platformVersionCode = "1";
    private String abiList = "";
    private String connectionInfo = "";
    /**
     * These three flags are tri-state: null means not yet computed, and the public getters treat
     * null as false.
     */
    private volatile Boolean rootedFlag = null;
    private volatile Boolean vpnFlag = null;
    private volatile Boolean developerMode = null;
    /**
     * Starting at 0 makes the first age check always exceed the interval, so the first query
     * schedules a refresh.
     */
    private volatile long lastRefreshTime = 0L;
    /**
     * Lets only one scheduled refresh exist at a time; it is cleared in a finally block even when
     * a check throws.
     */
    private final AtomicBoolean refreshing = new AtomicBoolean(false);
    private String deviceFingerprint = "";
    /**
     * Written only by refreshEnvAsync, and only outside the cloud environment; otherwise it stays
     * "".
     */
    private volatile String deviceIdentifier = "";

    private final IdStore idStore = new IdStore();

    private SDKInformation() {

    }

    /**
     * Example: lastRefreshTime 1,000,000 and now 1,200,000 give dt 200,000 ≤ 300,000, so nothing
     * is scheduled; at 1,400,000 dt is 400,000 and a refresh is queued. Callers read their flag
     * right after this returns, so they may still see the earlier value if the task has not run
     * yet.
     */
    private void refreshDeviceEnvIfNeeded() {
        long dt = System.currentTimeMillis() - lastRefreshTime;
        if (dt <= REFRESH_INTERVAL_MS) {
            return;
        }
        // Only the caller that flips the flag from false to true schedules work; the rest return
        // at once and use the current flags.
        if (!refreshing.compareAndSet(false, true)) {
            return;
        }
        MainThreadDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = getAppContext();
                    if (context != null) {
                        // In the cloud environment the VPN flag is forced to false instead of
                        // being queried.
                        if (isCloudEnvironment(context)) {
                            vpnFlag = false;
                        } else {
                            vpnFlag = NetworkUtil.isVpnActive(context);
                        }
                        developerMode = DeviceInfoUtil.isDeveloperMode(context);
                    }
                    // Runs even when no context is known, so rootedFlag and the timestamp still
                    // update while the VPN and developer-mode flags keep their old values.
                    rootedFlag = EmulatorChecker.detect();
                    // Reached only if nothing above threw; after an exception the old timestamp
                    // stays, so the next query schedules another attempt right away.
                    lastRefreshTime = System.currentTimeMillis();
                } catch (Exception e) {
                    LogHelper.e(TAG, "scheduleDeviceEnvRefreshIfNeeded error:" + e.getMessage());
                } finally {
                    refreshing.set(false);
                }
            }
        });
    }


    /**
     * Reads the stored GAID through getGaid, which loads it from idStore. When none exists, it
     * creates a new ID with DeviceClientInfo and persists it through saveGaid, so later calls
     * return that same value.
     */
    private void ensureGaid(Context context) {
        final String gaid = this.getGaid();
        if (StringUtils.isEmpty(gaid)) {
            this.saveGaid(context, new DeviceClientInfo(context).createId().toString());
        } else {
            googleAdId = gaid;
        }
    }

    /**
     * The first environment pass, started by initialize. Unlike refreshDeviceEnvIfNeeded it also
     * fills deviceTypeCache and deviceIdentifier. Its timestamp makes the periodic refresh wait
     * five minutes after it.
     */
    private void refreshEnvAsync(final Context context) {
        MainThreadDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                deviceTypeCache = DeviceInfoUtil.getDeviceType(context);
                rootedFlag = EmulatorChecker.detect();
                if (isCloudEnvironment(context)) {
                    vpnFlag = false;
                } else {
                    vpnFlag = NetworkUtil.isVpnActive(context);
                    deviceIdentifier = DeviceInfoUtil.getDeviceIdentifier(context);
                }
                developerMode = DeviceInfoUtil.isDeveloperMode(context);
                lastRefreshTime = System.currentTimeMillis();
            }
        });
    }


    /**
     * Needs packageName and installSource already set, which is why initialize calls it after
     * both. Example: package "com.demo.SamsungGame" lowercases to contain "samsung", so in the
     * cloud environment cloudPackageName becomes SAMSUNG_CLOUD_PACKAGE; otherwise it keeps
     * installSource.
     */
    private void resolvePackageOverride(Context context) {
        cloudPackageName = installSource;
        String pkg = packageName;
        if (pkg != null && pkg.toLowerCase(Locale.US).contains(SAMSUNG_KEYWORD)) {
            if (isCloudEnvironment(context)) {
                cloudPackageName = SAMSUNG_CLOUD_PACKAGE;
            }
        }
    }

    /**
     * Upper bound, 10,000 ms, passed to SamsungCloudDevBridge.requestGaidBlocking in resolveAdId.
     */
    private static final long REQUEST_TIMEOUT_MS = 10_000L;
    private static final String SAMSUNG_KEYWORD = "samsung";
    private static final String SAMSUNG_CLOUD_PACKAGE = "com.sec.android.app.samsungcloud";

    /**
     * Delegates to the bridge, which returns false when its API class can't be loaded or the app
     * isn't a samsung channel.
     */
    public static boolean isCloudEnvironment(Context context) {
        return SamsungCloudDevBridge.isCloudEnvironment(context);
    }

    public String getBuildId() {
        return buildId;
    }

    /**
     * Reports "Phone" until refreshEnvAsync has stored a non-empty device type.
     */
    public String getDeviceType() {
        if (StringUtils.isEmpty(deviceTypeCache)) {
            return "Phone";
        }
        return deviceTypeCache;
    }

    /**
     * Reads "RiverSDK.PublishPlatform" from the config bundle and defaults to the GOOGLEPLAY
     * publish name when the key is absent, then maps the string back to a Platform.
     * initAdvertisingId and resolveAdId use the result to choose the HUAWEI path.
     */
    public PlatformInfo.Platform getPublishPlatform() {
        String publishPlatform = SDKInformation.getInstance().getConfigBundle().getStringData("RiverSDK.PublishPlatform", PlatformInfo.Platform.GOOGLEPLAY.publishPlatform());
        LogHelper.i(TAG, "getPublishPlatform publishPlatform=" + publishPlatform);
        return PlatformInfo.Platform.getPlatByPublishPlatName(publishPlatform);
    }

    /**
     * Same lookup as getPublishPlatform, but under the "RiverSDK.Store" key.
     */
    public PlatformInfo.Platform getStore() {
        String store = SDKInformation.getInstance().getConfigBundle().getStringData("RiverSDK.Store", PlatformInfo.Platform.GOOGLEPLAY.publishPlatform());
        LogHelper.i(TAG, "getPublishStore store=" + store);
        return PlatformInfo.Platform.getPlatByPublishPlatName(store);
    }

    public String getScreenResolution() {
        return screenResolution;
    }

    public String getCloudPackageName() {
        return cloudPackageName;
    }

    /**
     * An emptied shared map is preloaded again before it is returned.
     */
    public DataMap getConfigMap() {
        final DataMap configMap = SDKInformation.configMap;
        if (configMap.size() == 0) {
            ConfigPreloader.preload(configMap);
        }
        return configMap;
    }

    public String getPlatformVersionCode() {
        return platformVersionCode;
    }

    public String getPlatformVersionName() {
        return platformVersionName;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public boolean isDeveloperMode() {
        // May schedule a refresh, then returns the current flag, with null read as false.
        refreshDeviceEnvIfNeeded();
        return this.developerMode != null && this.developerMode;
    }

    /**
     * Returns the VPN flag. The cloud environment returns false before any refresh is scheduled.
     */
    public boolean isNetworkActive() {
        Context context = getAppContext();
        if (context != null && isCloudEnvironment(context)) {
            return false;
        }
        refreshDeviceEnvIfNeeded();
        // If the scheduled refresh has not filled the flag yet, it is queried synchronously here,
        // so an unset flag doesn't by itself produce false.
        if (vpnFlag == null && context != null) {
            vpnFlag = NetworkUtil.isVpnActive(context);
        }
        return this.vpnFlag != null && this.vpnFlag;
    }

    public boolean isRooted() {
        refreshDeviceEnvIfNeeded();
        // Reports the cached EmulatorChecker.detect result, with null read as false.
        return this.rootedFlag != null && this.rootedFlag;
    }

    public String getEnabledFlag() {
        return enabledFlag;
    }

    public Context getAppContext() {
        // Falls back to the current activity's application context; stays null when there is no
        // activity and neither initContext nor initialize has run.
        if (appContext == null && RiverSDKApplicationProxy.getCurrentActivity() != null) {
            appContext = RiverSDKApplicationProxy.getCurrentActivity().getApplicationContext();
        }
        return appContext;
    }

    public String getCpuAbi() {
        return cpuAbi;
    }

    public RiverSDKSettings getRiverSDKSettings(Context context) {
        // Once cached, later calls ignore the context argument and skip all the defaulting below.
        if (settingsCache != null) {
            return settingsCache;
        }
        RiverSDKSettings settings = SdkSettingsLoader.INSTANCE.loadSettings(context);

        // Boolean config keys are inverted into "0"/"1" strings. Example: RiverSDK.LoginClose =
        // true gives AllowCloseLoginView "0"; an absent key reads as false and gives "1". Only
        // fields the loader left empty are filled.
        if (StringUtils.isEmpty(settings.getAllowCloseLoginView())) {
            settings.setAllowCloseLoginView(getConfigBundle().getBoolData("RiverSDK.LoginClose", false) ? "0" : "1");
        }
        if (StringUtils.isEmpty(settings.getShowSDKLoginCloseBtn())) {
            settings.setShowSDKLoginCloseBtn(getConfigBundle().getBoolData("RiverSDK.HideLoginCloseBtn", false) ? "0" : "1");
        }
        if (StringUtils.isEmpty(settings.getOpenWebPreload())) {
            settings.setOpenWebPreload(getConfigBundle().getBoolData("RiverSDK.ClosePreloadWeb", false) ? "0" : "1");
        }
        if (StringUtils.isEmpty(settings.getShowSDKLogo())) {
            settings.setShowSDKLogo(getConfigBundle().getBoolData("RiverSDK.HideSDKLogo", false) ? "0" : "1");
        }
        if (StringUtils.isEmpty(settings.getShowBillingErrorDialog())) {
            settings.setShowBillingErrorDialog(getConfigBundle().getBoolData("RiverSDK.HideErrorDialog", false) ? "0" : "1");
        }
        if (StringUtils.isEmpty(settings.getOpenSDKUpdate())) {
            settings.setOpenSDKUpdate(getConfigBundle().getBoolData("RiverSDK.CloseUpdate", false) ? "0" : "1");
        }
        if (StringUtils.isEmpty(settings.getShowNotificationDialog())) {
            settings.setShowNotificationDialog(getConfigBundle().getBoolData("RiverSDK.HideNoticeDialog", false) ? "0" : "1");
        }
        // Language, user mode (default "0") and purchase mode (default "1") come from configMap;
        // brand domains and security level come from configBundle.
        if (StringUtils.isEmpty(settings.getAppLanguage())) {
            settings.setAppLanguage(getConfigMap().getStringData("LANGUAGE"));
        }
        if (StringUtils.isEmpty(settings.getUserMode())) {
            settings.setUserMode(getConfigMap().getStringData("USER_MODE", "0"));
        }
        if (StringUtils.isEmpty(settings.getBrandTLD())) {
            settings.setBrandTLD(getConfigBundle().getStringData("RiverSDK.TLD", ""));
        }
        if (StringUtils.isEmpty(settings.getBrandSLD())) {
            settings.setBrandSLD(getConfigBundle().getStringData("RiverSDK.SLD", ""));
        }
        if (StringUtils.isEmpty(settings.getPlayPointsProductIds())) {
            // Product ID lists fall back to string resources looked up by name.
            settings.setPlayPointsProductIds(ResourceUtils.getString(context, "r1_sdk_play_points_productids"));
        }
        if (StringUtils.isEmpty(settings.getGiftCardProductIds())) {
            settings.setGiftCardProductIds(ResourceUtils.getString(context, "r1_sdk_gift_card_productids"));
        }
        if (StringUtils.isEmpty(settings.getLevelupGiftProductIds())) {
            settings.setLevelupGiftProductIds(ResourceUtils.getString(context, "r1_sdk_levelup_gift_productids"));
        }
        if (StringUtils.isEmpty(settings.getPreRegisterProductId())) {
            // Pre-register ID is taken from the config bundle first, then from a string resource
            // when the bundle has none.
            String preRegisterId = getConfigBundle().getStringData("RiverSDK.PreRegisterId");
            if (StringUtils.isEmpty(preRegisterId)) {
                preRegisterId = ResourceUtils.getString(context, "gp_pre_register_product_id");
            }
            settings.setPreRegisterProductId(preRegisterId);
        }
        if (StringUtils.isEmpty(settings.getSecurityLevel())) {
            settings.setSecurityLevel(getConfigBundle().getStringData("RiverSDK.SecurityLevel", "1"));
        }
        if (StringUtils.isEmpty(settings.getPurchaseMode())) {
            settings.setPurchaseMode(getConfigMap().getStringData("PURCHASE_MODE", "1"));
        }
        // These fields have no config source and get fixed defaults.
        if (StringUtils.isEmpty(settings.getSdkFpConfig())) {
            settings.setSdkFpConfig(String.valueOf(0));
        }
        if (StringUtils.isEmpty(settings.getHttpsIPDirectTest())) {
            settings.setHttpsIPDirectTest("0");
        }
        if (StringUtils.isEmpty(settings.getSdkNetworkLatencyReport())) {
            settings.setSdkNetworkLatencyReport("1");
        }
        if (StringUtils.isEmpty(settings.getSdkNetworkLatencyStatistic())) {
            settings.setSdkNetworkLatencyStatistic("0");
        }
        if (StringUtils.isEmpty(settings.getEnableThirdButton())) {
            settings.setEnableThirdButton(getConfigBundle().getStringData("RiverSDK.EnableEnrichmentButton", "0"));
        }
        if (StringUtils.isEmpty(settings.getEnableSelectRequest())) {
            settings.setEnableSelectRequest("1");
        }
        // Caching happens only with a non-null context.
        if (context != null) {
            settingsCache = settings;
        }
        return settings;
    }


    public void initContext(Context context) {
        // Lets callers set the context before initialize; storing the application context keeps no
        // Activity referenced.
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public String getAbiList() {
        // Cached only once non-empty, so an empty result is recomputed on the next call.
        if (!StringUtils.isEmpty(abiList)) {
            return abiList;
        }
        if (appContext == null) {
            return abiList;
        }
        String[] abiArrays = DeviceUtil.getSupportedAbis(appContext);
        if (abiArrays.length == 0) {
            return abiList;
        }
        // Keeps at most the first two ABIs. Example: ["arm64-v8a","armeabi-v7a","armeabi"] gives
        // "arm64-v8a,armeabi-v7a"; a single entry gives just that entry.
        StringBuilder sb = new StringBuilder(abiArrays[0]);
        if (abiArrays.length > 1) {
            sb.append(",").append(abiArrays[1]);
        }
        return abiList = sb.toString();
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public String getAdIdCache() {
        return adIdCache;
    }

    public String getAdvertisingId() {
        // Loaded lazily from idStore; while the stored value is empty, every call reads the store
        // again.
        if (StringUtils.isEmpty(advertisingId)) {
            advertisingId = idStore.getAdvertisingId(getAppContext());
        }
        return advertisingId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getInstallSource() {
        return installSource;
    }

    public String getInstallTime() {
        return installTime;
    }

    public String getOrientation() {
        return orientation;
    }

    public String getConnectionInfo() {
        // Computed once and then cached while non-empty.
        if (!StringUtils.isEmpty(connectionInfo)) {
            return connectionInfo;
        }
        if (appContext == null) {
            return "";
        }
        // Chooses the Wi-Fi or mobile query from the networkType field as last stored by
        // initialize or getNetworkType, not from a fresh lookup.
        if ("WIFI".equals(networkType)) {
            connectionInfo = DeviceUtil.getWifiConnectionInfo(appContext);
        } else {
            connectionInfo = DeviceUtil.getMobileConnectionInfo();
        }
        return connectionInfo;
    }

    public String getSimOperator() {
        return simOperator;
    }

    public DataBundle getConfigBundle() {
        final DataBundle bundle = SDKInformation.configBundle;
        // Double-checked under bundleLock: the first caller that finds the bundle empty loads it,
        // and a second thread that waited sees size > 0 and skips. If the load adds nothing, the
        // size stays 0 and the next call loads again.
        if (bundle.size() == 0) {
            synchronized (bundleLock) {
                if (bundle.size() == 0) {
                    Context context = getAppContext();
                    bundle.putBundle(ConfigBundleLoader.load(context));
                }
            }
        }
        return bundle;
    }

    public String getNetworkType() {
        // Re-queried on every call once a context is known; otherwise the last stored value is
        // returned.
        if (appContext != null) {
            networkType = DeviceUtil.getNetworkType(appContext);
        }
        return networkType;
    }

    public String getDeviceFingerprint() {
        return deviceFingerprint;
    }

    public String getOaid() {
        return oaid;
    }

    public String getHardwareModel() {
        return hardwareModel;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getPtCode() {
        return ptCode;
    }

    public String getBoardName() {
        // Re-queried on every call once a context is known, like getNetworkType.
        if (appContext != null) {
            boardName = DeviceInfoUtil.getBoardName(appContext);
        }
        return boardName;
    }

    public void saveAdvertisingId(Context context, String adId) {
        // Updates the in-memory value first, then persists it through idStore.
        advertisingId = adId;
        idStore.saveAdvertisingId(context, adId);
    }

    public String getHashedDeviceId() {
        return hashedDeviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }


    private void initAdvertisingId(final Context context) {
        // A previously stored ID is used at once, so getAdvertisingId has a value before the
        // blocking task finishes.
        final String cachedId = idStore.getAdvertisingId(context);

        if (StringUtils.isNotEmpty(cachedId)) {
            advertisingId = cachedId;
        }

        // Blocks the caller until the ID is resolved, so initialize returns with adIdCache and
        // enabledFlag already set.
        MainThreadDispatcher.getInstance().executeBlocking(new Runnable() {
            @Override
            public void run() {
                String resolvedId = resolveAdId(context);

                // The resolved ID is persisted only when nothing was stored, so an existing stored
                // ID is kept; adIdCache always gets the fresh value.
                if (StringUtils.isEmpty(cachedId)) {
                    saveAdvertisingId(context, resolvedId);
                }
                setAdIdCache(context, resolvedId);
                // 华为渠道
                if (getPublishPlatform() == PlatformInfo.Platform.HUAWEI) {
                    // The OAID is overwritten only with a non-empty value.
                    String oaid = ActivityChecker.getOaid(context);
                    if (StringUtils.isNotEmpty(oaid)) {
                        setOaid(oaid);
                    }
                }
                // Stored as the string "1" or "0".
                String isEnabled = ActivityChecker.isEnabled(context) ? "1" : "0";
                setEnabledFlag(isEnabled);
            }
        });
    }


    public void initializeOnce(Context context, String configClassPath) {
        // Skips everything while initialized is true; after a run it preloads the shared configMap
        // again.
        if (!initialized) {
            initialize(context, configClassPath);
            ConfigPreloader.preload(configMap);
        }
    }

    public void initialize(Context context, String configClassPath) {
        // Set first because getAppContext, getConfigBundle and both async steps below read it.
        appContext = context.getApplicationContext();
        SDKInformation.configClassPath = configClassPath;

        deviceModel = DeviceInfoUtil.getDeviceModel();
        osVersion = DeviceInfoUtil.getOsVersion();
        deviceUuid = DeviceInfoUtil.getDeviceUuid(context);
        // Derived from deviceUuid, so it must follow that assignment.
        hashedDeviceId = Digests.digest(deviceUuid);
        androidId = DeviceInfoUtil.getAndroidId(context);

        networkType = DeviceUtil.getNetworkType(context);
        simOperator = AppInfoUtil.getSimOperator(context);
        manufacturer = DeviceInfoUtil.getManufacturer();
        screenResolution = DisPlayUtil.getScreenResolution(context);
        boardName = DeviceInfoUtil.getBoardName(context);
        orientation = DeviceInfoUtil.getOrientation();
        cpuAbi = DeviceInfoUtil.getCpuAbi();
        hardwareModel = DeviceInfoUtil.getHardwareModel();

        // Ensures a GAID exists before initAdvertisingId, whose fallback paths return getGaid.
        ensureGaid(context);

        packageName = PackageUtil.getPackageName(context);
        // The bundle is loaded before refreshEnvAsync and initAdvertisingId, whose
        // getPublishPlatform calls read it.
        synchronized (bundleLock) {
            configBundle.putBundle(ConfigBundleLoader.load(context));
        }
        versionCode = PackageUtil.getVersionCode(context);
        // Read from configMap, which was preloaded at class load.
        ptCode = configMap.getStringData("PTCODE");
        buildId = DeviceInfoUtil.getBuildId();
        serialNumber = DeviceInfoUtil.getSerialNumber(context);
        // The integer resource is looked up by name and stored as a string, replacing the default
        // "1".
        platformVersionCode = String.valueOf(context.getResources().getInteger(ResourceUtils.getIntegerId(context, "riversdk_platform_version_code")));
        platformVersionName = ResourceUtils.getString(context, "riversdk_platform_version_name");

        refreshEnvAsync(context);
        initAdvertisingId(context);

        installTime = PackageUtil.getAppInstallTime(context);
        installSource = PackageUtil.getAppInstallSource(context);
        // Runs after installSource and packageName are set, as resolvePackageOverride needs.
        resolvePackageOverride(context);

        deviceFingerprint = DeviceInfoUtil.getDeviceFingerprint(context);
        // Set only after every step; an exception earlier leaves it false, so initializeOnce runs
        // the whole sequence again.
        initialized = true;
    }

    public void setAdIdCache(Context context, String adId) {
        // The context argument is not used; only the in-memory field changes.
        this.adIdCache = adId;
    }

    public void saveGaid(Context context, String id) {
        // Updates the in-memory value, then persists it through idStore.
        googleAdId = id;
        idStore.saveGaid(context, id);
    }

    public TwitterConfig getTwitterConfig(Context ctx) {
        // Loaded fresh on every call and never cached; an empty key or secret falls back to the
        // string resource with that name.
        TwitterConfig config = SdkSettingsLoader.INSTANCE.loadTwitterConfig(ctx);

        if (StringUtils.isEmpty(config.getConsumerKey())) {
            config.setConsumerKey(ResourceUtils.getString(ctx, "com.twitter.sdk.android.CONSUMER_KEY"));
        }
        if (StringUtils.isEmpty(config.getConsumerSecret())) {
            config.setConsumerSecret(ResourceUtils.getString(ctx, "com.twitter.sdk.android.CONSUMER_SECRET"));
        }
        return config;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOrientation(String land) {
        this.orientation = land;
    }


    public String getGaid() {
        // Loaded lazily from idStore; an empty stored value means the store is read again on the
        // next call.
        if (StringUtils.isEmpty(googleAdId)) {
            googleAdId = idStore.getGaid(getAppContext());
        }
        return googleAdId;
    }

    public String getAppLanguage(Context context) {
        // The stored setting comes first, then the LANGUAGE resource.
        String lang = SdkSettingsLoader.INSTANCE.getString(context, "RIVERSDK_APP_LANGUAGE", "");
        if (StringUtils.isEmpty(lang)) {
            lang = ResourceUtils.getString(context, "LANGUAGE");
        }

        int loginLanguage = UserInformation.getInstance().getLoginDao().getLanguageCode(context);
        // A non-zero saved login language wins. Example: lang "1" and login code 3 give "3"; a
        // code of 0 keeps "1".
        if (loginLanguage != 0 && !lang.equals(String.valueOf(loginLanguage))) {
            lang = String.valueOf(loginLanguage);
        }
        return lang;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }


    public FacebookConfig getFacebookConfig(Context context) {
        // App ID and client token are always overwritten from configMap and configBundle, whatever
        // the loader returned.
        FacebookConfig c = SdkSettingsLoader.INSTANCE.loadFacebookConfig(context);
        c.setAppId(getConfigMap().getStringData("FACEBOOK_APP_ID"));
        c.setClientToken(getConfigBundle().getStringData("com.facebook.sdk.ClientToken"));
        return c;
    }

    public void setEnabledFlag(String isEnabled) {
        this.enabledFlag = isEnabled;
    }

    public void resetInitialized() {
        this.initialized = false;
    }


    /**
     * Picks the ID by platform. HUAWEI tries ActivityChecker.getAdId and then the GAID. The cloud
     * environment tries adIdCache, advertisingId, the bridge request and then the GAID. Any other
     * case returns ActivityChecker.getAdId as is, even when empty.
     */
    public String resolveAdId(Context context) {

        if (getPublishPlatform() == PlatformInfo.Platform.HUAWEI) {
            String adIdentifier = ActivityChecker.getAdId(context);
            if (StringUtils.isNotEmpty(adIdentifier)) {
                return adIdentifier;
            }

            this.ensureGaid(context);
            return this.getGaid();
        }

        // The first non-empty source wins. During initAdvertisingId, advertisingId already holds
        // any stored ID, so the blocking bridge call is reached only when nothing was stored.
        if (isCloudEnvironment(context)) {

            String cached = getAdIdCache();
            if (StringUtils.isNotEmpty(cached)) {
                return cached;
            }

            String adv = getAdvertisingId();
            if (StringUtils.isNotEmpty(adv)) {
                return adv;
            }

            // Blocks up to REQUEST_TIMEOUT_MS; the bridge returns "" on any failure, which falls
            // through to the GAID.
            String gaid = SamsungCloudDevBridge.requestGaidBlocking(context, REQUEST_TIMEOUT_MS);
            if (StringUtils.isNotEmpty(gaid)) {
                return gaid;
            }

            ensureGaid(context);
            return getGaid();
        }

        return ActivityChecker.getAdId(context);
    }

    @Override
    public void onDataReceived(RiverSDKSettings newSettings) {
        // With nothing cached, the incoming settings are not stored at all.
        if (settingsCache != null) {
            // Each empty field keeps the cached value. Fields not handled here, such as
            // OpenWebPreload and EnableSelectRequest, are taken from newSettings as they are.
            if (StringUtils.isEmpty(newSettings.getAllowCloseLoginView())) {
                newSettings.setAllowCloseLoginView(settingsCache.getAllowCloseLoginView());
            }
            if (StringUtils.isEmpty(newSettings.getShowSDKLoginCloseBtn())) {
                newSettings.setShowSDKLoginCloseBtn(settingsCache.getShowSDKLoginCloseBtn());
            }
            if (StringUtils.isEmpty(newSettings.getShowSDKLogo())) {
                newSettings.setShowSDKLogo(settingsCache.getShowSDKLogo());
            }
            if (StringUtils.isEmpty(newSettings.getShowBillingErrorDialog())) {
                newSettings.setShowBillingErrorDialog(settingsCache.getShowBillingErrorDialog());
            }
            if (StringUtils.isEmpty(newSettings.getOpenSDKUpdate())) {
                newSettings.setOpenSDKUpdate(settingsCache.getOpenSDKUpdate());
            }
            if (StringUtils.isEmpty(newSettings.getShowNotificationDialog())) {
                newSettings.setShowNotificationDialog(settingsCache.getShowNotificationDialog());
            }
            if (StringUtils.isEmpty(newSettings.getAppLanguage())) {
                newSettings.setAppLanguage(settingsCache.getAppLanguage());
            }
            if (StringUtils.isEmpty(newSettings.getUserMode())) {
                newSettings.setUserMode(settingsCache.getUserMode());
            }
            if (StringUtils.isEmpty(newSettings.getBrandTLD())) {
                newSettings.setBrandTLD(settingsCache.getBrandTLD());
            }
            if (StringUtils.isEmpty(newSettings.getBrandSLD())) {
                newSettings.setBrandSLD(settingsCache.getBrandSLD());
            }
            if (StringUtils.isEmpty(newSettings.getPlayPointsProductIds())) {
                newSettings.setPlayPointsProductIds(settingsCache.getPlayPointsProductIds());
            }
            if (StringUtils.isEmpty(newSettings.getGiftCardProductIds())) {
                newSettings.setGiftCardProductIds(settingsCache.getGiftCardProductIds());
            }
            if (StringUtils.isEmpty(newSettings.getLevelupGiftProductIds())) {
                newSettings.setLevelupGiftProductIds(settingsCache.getLevelupGiftProductIds());
            }
            if (StringUtils.isEmpty(newSettings.getPreRegisterProductId())) {
                newSettings.setPreRegisterProductId(settingsCache.getPreRegisterProductId());
            }
            if (StringUtils.isEmpty(newSettings.getSecurityLevel())) {
                newSettings.setSecurityLevel(settingsCache.getSecurityLevel());
            }
            if (StringUtils.isEmpty(newSettings.getPurchaseMode())) {
                newSettings.setPurchaseMode(settingsCache.getPurchaseMode());
            }
            if (StringUtils.isEmpty(newSettings.getSdkFpConfig())) {
                newSettings.setSdkFpConfig(settingsCache.getSdkFpConfig());
            }
            // The merged object replaces the cache, so later getRiverSDKSettings calls return it
            // directly.
            settingsCache = newSettings;
        }
    }

    /**
     * The configuration (configMap) and the manifest meta-data (configBundle) read as one store;
     * a configuration key wins over a meta-data key of the same name.
     */
    public DataBundle getMetaData() {
        DataBundle merged = new DataBundle();
        merged.putAll(getConfigBundle());
        merged.putAll(getConfigMap());
        return merged;
    }

    /**
     * The game's key in the SDK configuration: its product id.
     */
    public String getAppKey() {
        return getConfigMap().getStringData("PRODUCTID");
    }

    public DataMap getConfigStore() {
        return getConfigMap();
    }

    public PlatformInfo.Platform getPlatform() {
        return getPublishPlatform();
    }

    /**
     * The device as the servers know it: the hashed device id.
     */
    public String getDeviceInfo() {
        return hashedDeviceId;
    }

    /**
     * The device language, e.g. "en".
     */
    public String getDefaultLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getDefaultCountry() {
        return Locale.getDefault().getCountry();
    }

    private List<?> supportedLanguages = new ArrayList<>();

    public void setSupportedLanguages(List<?> languages) {
        this.supportedLanguages = languages == null ? new ArrayList<>() : languages;
    }

    public List<?> getSupportedLanguages() {
        return supportedLanguages;
    }

    public void initSDKConfig(Context context, String configClassPath) {
        initialize(context, configClassPath);
    }

    public void loadConfig(Context context, String configClassPath) {
        initializeOnce(context, configClassPath);
    }

    /**
     * Forgets the run's state: the next loadConfig initializes again and the settings are read
     * anew.
     */
    public void reset() {
        resetInitialized();
        settingsCache = null;
    }
}
