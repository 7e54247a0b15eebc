/*
 * Static getters return device facts. Most read Build constants and ignore any context; the uuid,
 * android id, device type and developer-mode getters read preferences, system settings or
 * resources. getDeviceUuid is the one stateful member: its value lives in a private preferences
 * file, so it survives relaunches but not a data clear. getDeviceIdentifier simply returns the
 * android id.
 */
package com.lanrato.riversdk.support;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * Device facts read from Build and the system settings.
 */
public class DeviceInfoUtil {
    /**
     * Changing this file or key name makes every device create a new uuid on its next read.
     */
    private static final String PREF_FILE = "RIVERSDK_DEVICE_SP_FILE";
    private static final String KEY_UUID = "DEVICE_UUID";

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * "landscape" or "portrait", from the current resources.
     */
    public static String getOrientation() {
        // Any orientation other than landscape, including undefined, reports "portrait".
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
    }

    public static String getCpuAbi() {
        // SUPPORTED_ABIS lists the preferred ABI first, so entry 0 is the primary ABI. An empty
        // array gives "".
        return Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getHardwareModel() {
        return Build.HARDWARE;
    }

    public static String getBuildId() {
        return Build.ID;
    }

    /**
     * A random id made on first use and kept in the app's preferences.
     */
    public static String getDeviceUuid(Context context) {
        android.content.SharedPreferences sp = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // An empty stored value counts as missing, so the first call creates and saves an id and
        // later calls return the saved one.
        String id = sp.getString(KEY_UUID, "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            // apply() writes to disk in the background, but the in-memory preferences already hold
            // the id, so an immediate second call returns the same value.
            sp.edit().putString(KEY_UUID, id).apply();
        }
        return id;
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getBoardName(Context context) {
        return Build.BOARD;
    }

    public static String getSerialNumber(Context context) {
        return Build.UNKNOWN;
    }

    public static String getDeviceFingerprint(Context context) {
        return Build.FINGERPRINT;
    }

    /**
     * "pad" on a large screen, else "phone".
     */
    public static String getDeviceType(Context context) {
        // Masking keeps only the size bits of screenLayout: large and xlarge give "pad", while
        // small, normal and undefined give "phone".
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
    }

    public static String getDeviceIdentifier(Context context) {
        return getAndroidId(context);
    }

    public static boolean isDeveloperMode(Context context) {
        // Reads the global developer-options switch and treats a missing setting as off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }
}
