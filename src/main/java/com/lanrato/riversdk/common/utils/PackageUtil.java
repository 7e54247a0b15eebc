/*
 * Reads facts about the app's own package from PackageManager: the signing key hash, label,
 * version code, first install time and installer. It also reads the version names of the Play
 * Store and Play services packages. Lookups wrapped in try give "" when the package manager
 * throws; getAppName and getPackageName call the platform directly.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * Facts about the app's own package.
 */
public class PackageUtil {

    /**
     * Returns null instead of throwing, for example when the package lookup fails. Each caller
     * then turns that null into "".
     */
    private static PackageInfo info(Context context, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Base64 of the SHA-1 of the first signing certificate; "" when the package has none.
     */
    public static String getKeyHash(Activity activity) {
        PackageInfo pi = info(activity, PackageManager.GET_SIGNATURES);
        if (pi == null || pi.signatures == null || pi.signatures.length == 0) {
            return "";
        }
        try {
            // Only the first signing certificate is hashed; any others are ignored.
            Signature signature = pi.signatures[0];
            // "SHA" names SHA-1 in the standard Java providers. Its 20-byte digest encodes to 28
            // Base64 characters, and NO_WRAP keeps a trailing newline out.
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signature.toByteArray());
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionCode(Context context) {
        PackageInfo pi = info(context, 0);
        // getLongVersionCode gives the full 64-bit code, with the major version in the high 32
        // bits.
        return pi == null ? "" : String.valueOf(pi.getLongVersionCode());
    }

    public static String getAppInstallTime(Context context) {
        PackageInfo pi = info(context, 0);
        // Milliseconds since the epoch, as a decimal string.
        return pi == null ? "" : String.valueOf(pi.firstInstallTime);
    }

    public static String getAppInstallSource(Context context) {
        try {
            // When no installer is recorded, the platform gives null, which becomes "".
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer == null ? "" : installer;
        } catch (Exception e) {
            return "";
        }
    }

    private static String versionOf(Context context, String packageName) {
        try {
            // A package that is not installed throws here, so its version is "".
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getGooglePlayStoreVersion(Context context) {
        return versionOf(context, "com.android.vending");
    }

    public static String getGooglePlayServicesVersion(Context context) {
        return versionOf(context, "com.google.android.gms");
    }
}
