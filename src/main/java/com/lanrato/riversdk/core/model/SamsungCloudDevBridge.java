/*
 * Reaches an optional cloud-environment API class through reflection, so this module works when
 * that class is absent from the app. The class is looked up, instantiated and its two methods
 * resolved once, and the outcome, success or failure, is cached in apiAvailable. Both public calls
 * first check that the app looks like a samsung channel, then invoke the cached method and turn
 * any error or unexpected result into false or "".
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.support.ConfigBundleLoader;

import java.lang.reflect.Method;
import java.util.Locale;

public final class SamsungCloudDevBridge {

    private static final String TAG = "SamsungCloudDevBridge";
    private static final String API_CLASS_NAME = "com.lanrato.riversdk.functions.samsungcloud.SamsungCloudDevApi";
    private static final String SAMSUNG_PACKAGE_KEYWORD = "samsung";

    /**
     * null means loading was not tried yet; once set it is never reset, so the class lookup
     * happens at most once per process.
     */
    private static volatile Boolean apiAvailable;
    private static volatile Object apiInstance;
    private static volatile Method isCloudEnvironmentMethod;
    private static volatile Method requestGaidBlockingMethod;

    private SamsungCloudDevBridge() {
        // util
    }

    /**
     * Double-checked under the class lock, so concurrent first callers load the class only once.
     */
    private static boolean ensureApiInitialized() {
        if (apiAvailable != null) {
            return apiAvailable;
        }
        synchronized (SamsungCloudDevBridge.class) {
            if (apiAvailable != null) {
                return apiAvailable;
            }
            try {
                Class<?> clazz = Class.forName(API_CLASS_NAME);
                apiInstance = clazz.getDeclaredConstructor().newInstance();
                isCloudEnvironmentMethod = clazz.getMethod("isCloudEnvironment", Context.class);
                requestGaidBlockingMethod = clazz.getMethod(
                    "requestGaidBlocking",
                    Context.class,
                    long.class
                );
                apiAvailable = true;
            } catch (Throwable e) {
                LogHelper.d(TAG, API_CLASS_NAME + " not available: " + e.getMessage());
                apiAvailable = false;
            }
            return apiAvailable;
        }
    }

    public static boolean isCloudEnvironment(Context context) {
        if (context == null || !mayUseSamsungCloudApi(context)) {
            return false;
        }
        if (!ensureApiInitialized()) {
            return false;
        }
        try {
            Object result = isCloudEnvironmentMethod.invoke(apiInstance, context);
            // Any non-Boolean result, null included, reads as false.
            if (result instanceof Boolean) {
                return (Boolean) result;
            }
            return false;
        } catch (Exception e) {
            LogHelper.w(TAG, "isCloudEnvironment invoke error: " + e.getMessage());
            return false;
        }
    }

    /**
     * The publish platform is checked first and the store second; a configured SAMSUNG in either
     * gives true. Config read errors give false.
     */
    private static boolean isSamsungStoreChannel(Context context) {
        try {
            String defaultPlatform = PlatformInfo.Platform.GOOGLEPLAY.publishPlatform();
            String publishPlatformValue =
                ConfigBundleLoader.getString(context, "RiverSDK.PublishPlatform", defaultPlatform);
            if (PlatformInfo.Platform.SAMSUNG ==
                PlatformInfo.Platform.getPlatByPublishPlatName(publishPlatformValue)) {
                return true;
            }
            String storeValue =
                ConfigBundleLoader.getString(context, "RiverSDK.Store", defaultPlatform);
            return PlatformInfo.Platform.SAMSUNG ==
                PlatformInfo.Platform.getPlatByPublishPlatName(storeValue);
        } catch (Exception e) {
            LogHelper.w(TAG, "isSamsungStoreChannel error: " + e.getMessage());
            return false;
        }
    }

    private static boolean mayUseSamsungCloudApi(Context context) {
        final String packageName = context.getPackageName();
        // Case-insensitive match; "com.demo.SamsungGame" passes without reading any config.
        if (packageName != null && packageName.toLowerCase(Locale.US).contains(SAMSUNG_PACKAGE_KEYWORD)) {
            return true;
        }
        return isSamsungStoreChannel(context);
    }

    public static String requestGaidBlocking(Context context, long timeoutMs) {
        if (context == null || !mayUseSamsungCloudApi(context)) {
            return "";
        }
        if (!ensureApiInitialized()) {
            return "";
        }
        try {
            // The timeout is passed through unchanged; a non-String result or an invocation error
            // yields "".
            Object result = requestGaidBlockingMethod.invoke(apiInstance, context, timeoutMs);
            return result instanceof String ? (String) result : "";
        } catch (Exception e) {
            LogHelper.w(TAG, "requestGaidBlocking invoke error: " + e.getMessage());
            return "";
        }
    }
}
