/*
 * Reports the active network's type name and the device's supported ABIs. The two connection-info
 * methods return fixed labels without reading any device state.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Device network and ABI facts.
 */
public class DeviceUtil {

    /**
     * "WIFI", "MOBILE", another type name, or "NONE" when nothing is connected.
     */
    public static String getNetworkType(Context context) {
        // A missing connectivity service is treated like no connection and also gives "NONE".
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        String type = info.getTypeName();
        // The platform's type name is upper-cased, so "wifi" becomes "WIFI". A null name gives
        // "UNKNOWN".
        return type == null ? "UNKNOWN" : type.toUpperCase();
    }

    /**
     * The context is not used. A null ABI array becomes an empty one.
     */
    public static String[] getSupportedAbis(Context context) {
        return Build.SUPPORTED_ABIS == null ? new String[0] : Build.SUPPORTED_ABIS;
    }

    public static String getWifiConnectionInfo(Context context) {
        return "WIFI";
    }

    public static String getMobileConnectionInfo() {
        return "MOBILE";
    }
}
