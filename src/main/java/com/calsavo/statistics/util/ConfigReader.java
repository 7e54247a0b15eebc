/*
 * Reads single settings from Properties files in the app's assets, opening and parsing the file
 * again on every call. The identifier getters read cfgpesinit.properties, while getBaseUrl and
 * getControl read cfgmerit.properties. Each getter catches any failure and returns its own
 * fallback.
 */
package com.calsavo.statistics.util;

import android.content.Context;
import android.text.TextUtils;

import com.calsavo.statistics.bean.TempData;

import java.io.InputStream;
import java.util.Properties;

public class ConfigReader {

    /**
     * Returns "" when the asset cannot be opened or parsed. It returns null when the file loads
     * but has no packageId key, because getProperty's result replaces the initial "".
     */
    public static String getPackageId(Context context) {
        String packageId = "";
        Properties prop = new Properties();
        InputStream is;
        try {
            is = context.getAssets().open("cfgpesinit.properties");
            // The stream is closed in finally even if load throws, and that exception then reaches
            // the outer catch.
            try {
                prop.load(is);
            } finally {
                is.close();
            }
            packageId = prop.getProperty("packageId");
        } catch (Exception ignored) {
        }
        return packageId;
    }

    /**
     * Same fallbacks as getPackageId, for the gameId key: "" if the file fails and null if the key
     * is missing.
     */
    public static String getGameId(Context context) {
        String gameId = "";
        Properties prop = new Properties();
        InputStream is;
        try {
            is = context.getAssets().open("cfgpesinit.properties");
            try {
                prop.load(is);
            } finally {
                is.close();
            }
            gameId = prop.getProperty("gameId");
        } catch (Exception ignored) {
        }
        return gameId;
    }

    /**
     * Like getPackageId but prints the stack trace on failure. A missing platform key still
     * returns null.
     */
    public static String getPlatform(Context context) {
        String platform = "";
        Properties prop = new Properties();
        InputStream is;
        try {
            is = context.getAssets().open("cfgpesinit.properties");
            try {
                prop.load(is);
            } finally {
                is.close();
            }
            platform = prop.getProperty("platform");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return platform;
    }

    /**
     * Falls back to "1" for a missing file, a missing key or an empty value, since
     * TextUtils.isEmpty covers both null and "".
     */
    public static String getChildId(Context context) {
        String childId = "";
        Properties prop = new Properties();
        InputStream is;
        try {
            is = context.getAssets().open("cfgpesinit.properties");
            try {
                prop.load(is);
            } finally {
                is.close();
            }
            childId = prop.getProperty("childId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(childId) ? "1" : childId;
    }

    /**
     * Same "1" fallback as getChildId, for the pid key.
     */
    public static String getPid(Context context) {
        String pid = "";
        Properties prop = new Properties();
        InputStream is;
        try {
            is = context.getAssets().open("cfgpesinit.properties");
            try {
                prop.load(is);
            } finally {
                is.close();
            }
            pid = prop.getProperty("pid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(pid) ? "1" : pid;
    }


    /**
     * Chooses the key from the report type saved in preferences under K_NETREPORTTYPE: "2" reads
     * GNURL, "3" HWQMXURL and "4" URL. Any other value, including the empty default, reads HWURL.
     * Returns "" if the file cannot be read and null if the chosen key is absent.
     */
    public static String getBaseUrl(Context context) {
        String baseUrl = "";
        Properties prop = new Properties();
        InputStream is;
        try {
            is = context.getAssets().open("cfgmerit.properties");
            try {
                prop.load(is);
            } finally {
                is.close();
            }

            String type = PrefsHelper.getString(context, TempData.K_NETREPORTTYPE, "");
            if ("2".equals(type)) {
                baseUrl = prop.getProperty("GNURL");
            } else if ("3".equals(type)) {
                baseUrl = prop.getProperty("HWQMXURL");
            } else if ("4".equals(type)) {
                baseUrl = prop.getProperty("URL");
            } else {
                baseUrl = prop.getProperty("HWURL");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseUrl;
    }

    /**
     * Returns true when the control key holds any non-empty text, even "false" or "0". Returns
     * false when the file or the key is missing.
     */
    public static boolean getControl(Context context) {
        String control = "";
        Properties prop = new Properties();
        InputStream is;
        try {
            is = context.getAssets().open("cfgmerit.properties");
            try {
                prop.load(is);
            } finally {
                is.close();
            }
            control = prop.getProperty("control");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !TextUtils.isEmpty(control);
    }

}
