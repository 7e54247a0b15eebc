/*
 * Each accessor reads or writes one key in the preferences file named by PREFS_NAME through
 * SharedPrefsUtils, so all instances see the same stored values. The typed getters and setters
 * implement KeyValueStore. The named helpers wrap fixed keys for the resource version and list,
 * the HTML list and the first-login flag.
 */
package com.lanrato.riversdk.webcache;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.prefs.KeyValueStore;
import com.lanrato.riversdk.utils.SharedPrefsUtils;

/**
 * Stores web resource versions and lists in shared preferences.
 */
public class WebResourceDao implements KeyValueStore {
    public static final String TAG = "WebResourceDao";

    /**
     * This field is not final, so a subclass or same-package code can reassign it, which redirects
     * every instance's reads and writes to another file.
     */
    protected static String PREFS_NAME = "RIVERSDK_WEB_STORAGE";
    public static final String PREF_HTML_LIST = "PREF_HTML_LIST";
    public static final String PREF_FIRST_LOGIN_WEB_FLAG = "PREF_FIRST_LOGIN_WEB_FLAG";

    private static final String PREF_RESOURCE_VERSION = "PREF_RESOURCE_VERSION";
    private static final String PREF_RESOURCE_LIST = "PREF_RESOURCE_LIST";

    public void setResourceVersion(Context context, int version) {
        setInt(context, PREF_RESOURCE_VERSION, version);
    }

    public void setResourceList(Context context, String list) {
        setString(context, PREF_RESOURCE_LIST, list);
    }

    public String getResourceList(Context context) {
        return getString(context, PREF_RESOURCE_LIST, "");
    }

    public int getResourceVersion(Context context) {
        // 0 is the default handed to the store for a version that was never written.
        return getInt(context, PREF_RESOURCE_VERSION, 0);
    }

    @Override
    public boolean getBool(Context context, String key, boolean defaultVal) {
        return SharedPrefsUtils.get(context, PREFS_NAME, key, defaultVal);
    }

    @Override
    public int getInt(Context context, String key, int defaultVal) {
        return SharedPrefsUtils.get(context, PREFS_NAME, key, defaultVal);
    }

    @Override
    public long getLong(Context context, String key, long defaultVal) {
        return SharedPrefsUtils.get(context, PREFS_NAME, key, defaultVal);
    }

    @Override
    public String getString(Context context, String key, String defaultVal) {
        return SharedPrefsUtils.get(context, PREFS_NAME, key, defaultVal);
    }

    @Override
    public void setBool(Context context, String key, boolean val) {
        SharedPrefsUtils.put(context, PREFS_NAME, key, val);
    }

    @Override
    public void setBundle(Context context, Bundle bundle) {
        SharedPrefsUtils.putBundle(context, PREFS_NAME, bundle);
    }

    @Override
    public void setInt(Context context, String key, int val) {
        SharedPrefsUtils.put(context, PREFS_NAME, key, val);
    }

    @Override
    public void setLong(Context context, String key, long val) {
        SharedPrefsUtils.put(context, PREFS_NAME, key, val);
    }

    @Override
    public void setString(Context context, String key, String val) {
        SharedPrefsUtils.put(context, PREFS_NAME, key, val);
    }

    public void setHtmlList(Context context, String list) {
        setString(context, PREF_HTML_LIST, list);
    }

    public String getHtmlList(Context context) {
        // As with getResourceList, an empty string is the default for a list that was never
        // stored.
        return getString(context, PREF_HTML_LIST, "");
    }

    public void setFirstLoginWebFlag(Context context, boolean isFirstLogin) {
        setBool(context, PREF_FIRST_LOGIN_WEB_FLAG, isFirstLogin);
    }

    public boolean isFirstLoginWebFlag(Context context) {
        // true is the default, so the flag reads as a first login until false has been stored.
        return getBool(context, PREF_FIRST_LOGIN_WEB_FLAG, true);
    }
}
