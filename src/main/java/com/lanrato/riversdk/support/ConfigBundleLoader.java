/*
 * Both methods go through load, which never returns null: a null context, a failed lookup, or a
 * manifest with no meta-data each give an empty Bundle. getString reads the manifest again on each
 * call and turns any stored value into text.
 */
package com.lanrato.riversdk.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the app's manifest meta-data (RiverSDK.* and the other SDK keys).
 */
public class ConfigBundleLoader {

    public static Bundle load(Context context) {
        if (context == null) {
            return new Bundle();
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? new Bundle() : info.metaData;
        } catch (Exception e) {
            return new Bundle();
        }
    }

    public static String getString(Context context, String key, String defaultValue) {
        Object value = load(context).get(key);
        // Non-string meta-data such as the integer 5 comes back as "5". A missing key gives
        // defaultValue.
        return value == null ? defaultValue : String.valueOf(value);
    }
}
