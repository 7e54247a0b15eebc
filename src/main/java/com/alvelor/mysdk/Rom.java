/*
 * Tells which vendor ROM the device runs by looking up a system property that only that ROM sets.
 * Each check goes through the same reflective lookup.
 */
package com.alvelor.mysdk;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells the vendor ROM from the system properties each one sets.
 */
public class Rom {
    public static boolean isEmui() {
        return has("ro.build.version.emui");
    }

    public static boolean isVivo() {
        return has("ro.vivo.os.version");
    }

    public static boolean isOppo() {
        return has("ro.build.version.opporom");
    }

    public static boolean isMiui() {
        return has("ro.miui.ui.version.name");
    }

    /**
     * Reads the property through the hidden SystemProperties.get(String) by reflection. A null or
     * empty value gives false, and so does any failure to find or call the method, so on an
     * unknown ROM every check is false.
     */
    private static boolean has(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            return !TextUtils.isEmpty((String) get.invoke(null, key));
        } catch (Exception e) {
            return false;
        }
    }
}
