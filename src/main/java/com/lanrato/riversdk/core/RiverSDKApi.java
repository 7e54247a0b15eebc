/*
 * Gives the game one facade per named SDK implementation and passes each call, with its arguments
 * unchanged, to the SdkApi behind it. getInstance builds the facade on first use and caches it
 * under its name. After that, every instance method is a one-line delegation, so all behaviour,
 * threading and callback timing come from the implementation, here GlobalSDKApi for "global". The
 * name registry is static state guarded by the class lock; a facade holds nothing but its SdkApi.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.baseapi.SdkApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.global.GlobalSDKApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's entry to the River SDK: getInstance(name) gives the one facade of an implementation
 * ("global" is GlobalSDKApi), and each call goes to that implementation.
 */
public class RiverSDKApi {
    /**
     * This is the only name getInstance accepts, and it is matched with equals, so case counts:
     * "Global" is rejected.
     */
    public static final String GLOBAL = "global";
    /**
     * Maps a name to its facade; this plain HashMap is read and written only inside the
     * synchronized getInstance.
     */
    private static final Map<String, RiverSDKApi> INSTANCES = new HashMap<>();

    /**
     * Set once in the constructor, so a facade never changes implementation.
     */
    private final SdkApi sdkApi;

    /**
     * Private, so the cache in getInstance is the only way to get a facade, and there is one per
     * name.
     */
    private RiverSDKApi(SdkApi sdkApi) {
        this.sdkApi = sdkApi;
    }

    /**
     * The facade of the named implementation, made on first use; an unknown name gives an
     * IllegalArgumentException.
     */
    public static synchronized RiverSDKApi getInstance(String name) {
        // Example: the first getInstance("global") misses here, builds a GlobalSDKApi and caches
        // it, and later calls return that same object. A null name also misses, fails the equals
        // check and ends in IllegalArgumentException.
        RiverSDKApi api = INSTANCES.get(name);
        if (api == null) {
            if (!GLOBAL.equals(name)) {
                throw new IllegalArgumentException("no River SDK implementation named " + name);
            }
            api = new RiverSDKApi(new GlobalSDKApi());
            // Storing the facade before returning it keeps later callers from building a second
            // GlobalSDKApi.
            INSTANCES.put(name, api);
        }
        return api;
    }

    /**
     * Lets callers reach implementation methods that the facade does not forward.
     */
    public SdkApi getSdkApi() {
        return sdkApi;
    }

    /**
     * This method and all those below it forward at once; none checks its arguments, so a null
     * activity or callback reaches SdkApi as given.
     */
    public void onCreate(Activity activity) {
        sdkApi.onCreate(activity);
    }

    public void sqSDKInit(Activity activity, SDKCallback callback) {
        sdkApi.sqSDKInit(activity, callback);
    }

    public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback) {
        sdkApi.sqSDKSetAdChannelDataCallback(activity, callback);
    }

    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        sdkApi.sqSDKSetSwitchAccountCallback(callback);
    }

    public void sqSDKAutoLogin(Activity activity, SDKCallback callback) {
        sdkApi.sqSDKAutoLogin(activity, callback);
    }

    public void sqSDKInAppPurchase(Activity activity, Bundle paramsBundle, SDKCallback callback) {
        sdkApi.sqSDKInAppPurchase(activity, paramsBundle, callback);
    }

    public void sqSDKRequestGoogleSkuDetail(Activity activity, int type, List<String> skuList, SDKCallback callback) {
        sdkApi.sqSDKRequestGoogleSkuDetail(activity, type, skuList, callback);
    }

    public void sqSDKReportServerCode(Activity activity, Bundle paramsBundle) {
        sdkApi.sqSDKReportServerCode(activity, paramsBundle);
    }

    public void sqSDKReportCreateCharacterCode(Activity activity, String serverId, String roleId, String roleName) {
        sdkApi.sqSDKReportCreateCharacterCode(activity, serverId, roleId, roleName);
    }

    public void sqSDKTrackGameEvent(String type, String eventName, String eventValue) {
        sdkApi.sqSDKTrackGameEvent(type, eventName, eventValue);
    }

    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        sdkApi.sqSDKPresentFAQView(activity, callback);
    }

    public void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback) {
        sdkApi.sqSDKOpenLink(activity, url, callback);
    }

    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
        sdkApi.sqSDKPresentUserCenterView(activity, callback);
    }

    public void sqSDKGetButtonList(Activity activity, SDKCallback callback) {
        sdkApi.sqSDKGetButtonList(activity, callback);
    }

    public void sqSDKSetLocalLanguage(Activity activity, int iso) {
        sdkApi.sqSDKSetLocalLanguage(activity, iso);
    }

    public void sqSDKUnlockAchievement(Activity activity, String achievementId, SDKCallback callback) {
        sdkApi.sqSDKUnlockAchievement(activity, achievementId, callback);
    }

    public void sqSDKUnlockIncrementAchievement(Activity activity, String achievementId, int count, SDKCallback callback) {
        sdkApi.sqSDKUnlockIncrementAchievement(activity, achievementId, count, callback);
    }

    public void sqSDKShowAchievement(Activity activity, SDKCallback callback) {
        sdkApi.sqSDKShowAchievement(activity, callback);
    }

    /**
     * The properties map is handed over as the same reference; the facade neither copies nor reads
     * it.
     */
    public void sqSDKRecordAndUploadGameStats(Activity activity, String eventName, Map<String, Object> properties, SDKCallback callback) {
        sdkApi.sqSDKRecordAndUploadGameStats(activity, eventName, properties, callback);
    }
}
