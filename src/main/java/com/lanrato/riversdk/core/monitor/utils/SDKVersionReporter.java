/*
 * Gathers the versions of third-party SDKs into a map for reporting: Facebook and Firebase always,
 * the billing SDK of the store named by the "RiverSDK.Store" preference, and the current ad SDK
 * keyed by its name. Versions come from public static fields read by reflection, from manifest
 * metadata or from a fixed string, and missing store or Facebook values become an empty string.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.content.Context;

import com.lanrato.riversdk.ad.AdSdkManager;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.util.ManifestUtil;
import com.lanrato.riversdk.util.ReflectUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于获取 facebook 、firebase 、google 、huawei 、amazon、 samsung、aptoide、one store、ru store、ad sdk 的版本。
 */
public class SDKVersionReporter {

  public static final String FIREBASE = "firebase";
  public static final String FACEBOOK = "facebook";

  /**
   * Deprecated and empty; calling it does nothing.
   */
  @Deprecated
  public static void trackSDKVersion() {
  }

  private static String getFacebookVersion() {
    try {
      // Reads the static BUILD field, so get takes null; each of the four caught exceptions prints
      // a trace, and the method then returns an empty string.
      return (String) Class.forName("com.facebook.FacebookSdkVersion").getField("BUILD").get(null);
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (ClassCastException e) {
      e.printStackTrace();
    }
    return "";
  }

  private static String getFirebaseVersion() {
    // Fixed value, not read from the Firebase library.
    return "22.1.0";
  }

  private static String getGooglePlayBillingVersion(Context context) {
    // Read from manifest metadata, with an empty string as the default.
    return ManifestUtil.getString(context, "com.google.android.play.billingclient.version", "");
  }

  private static String getHWVersion() {
    try {
      return (String) Class.forName("com.huawei.android.hms.agent.HMSAgent").getField("CURVER").get(null);
    } catch (Exception e) {
      return "";
    }
  }

  private static String getAmazonVersion() {
    String version = ReflectUtil.getStaticStringField("com.amazon.device.iap.PurchasingService", "SDK_VERSION");
    // A null result from ReflectUtil becomes an empty string here, as it does in the other store
    // getters.
    return version == null ? "" : version;
  }

  private static String getAptoideVersion() {
    String version = ReflectUtil.getStaticStringField("com.appcoins.billing.sdk.BuildConfig", "VERSION_NAME");
    return version == null ? "" : version;
  }

  private static String getSamsungVersion() {
    String version = ReflectUtil.getStaticStringField("com.samsung.android.sdk.iap.lib.BuildConfig", "VERSION_NAME");
    return version == null ? "" : version;
  }

  private static String getOneStoreVersion() {
    String version = ReflectUtil.getStaticStringField("com.onestore.iap.sdk.BuildConfig", "VERSION_NAME");
    return version == null ? "" : version;
  }

  private static String getRuStoreVersion() {
    String version = ReflectUtil.getStaticStringField("ru.rustore.sdk.pay.BuildConfig", "SDK_VERSION");
    return version == null ? "" : version;
  }

  private static String getAdSDKVersion() {
    // Uses the same current ad SDK object that supplies this entry's key in getSDKVersion.
    return AdSdkManager.getInstance().getCurrentSdk().getSDKVersion();
  }

  public static Map<String, Object> getSDKVersion() {
    // The raw preference string both selects the platform and becomes the map key for the store
    // version.
    String storePlatform = SDKInformation.getInstance().getPreference().getStringData("RiverSDK.Store");
    PlatformInfo.Platform curPlatform = PlatformInfo.Platform.getPlatByPublishPlatName(storePlatform);
    String storeVersion = "";
    // Platforms without a case keep storeVersion as an empty string.
    switch (curPlatform) {
      case GOOGLEPLAY:
        storeVersion = getGooglePlayBillingVersion(RiverSDKApplicationProxy.getContext());
        break;
      case HUAWEI:
        storeVersion = getHWVersion();
        break;
      case AMAZON:
        storeVersion = getAmazonVersion();
        break;
      case APTOIDE:
        storeVersion = getAptoideVersion();
        break;
      case SAMSUNG:
        storeVersion = getSamsungVersion();
        break;
      case ONESTORE:
        storeVersion = getOneStoreVersion();
        break;
      case RUSTORE:
        storeVersion = getRuStoreVersion();
        break;
    }

    Map<String, Object> sdkInfo = new HashMap<>();
    sdkInfo.put(FACEBOOK, getFacebookVersion());
    sdkInfo.put(FIREBASE, getFirebaseVersion());
    sdkInfo.put(storePlatform, storeVersion);
    // This entry is put last, so if the ad SDK's name equals an earlier key, its version replaces
    // that entry.
    sdkInfo.put(AdSdkManager.getInstance().getCurrentSdk().getName(), getAdSDKVersion());
    return sdkInfo;
  }
}
