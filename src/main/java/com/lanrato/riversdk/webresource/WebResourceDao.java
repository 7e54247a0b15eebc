/*
 * Persists web-resource bookkeeping through SharedPrefsHelper under its own storage name: a
 * resource version number, a resource list string, an HTML list string and a first-login flag. The
 * typed accessors pass fixed keys to the KeyValueStore overrides, which all add storageName, so
 * values outlast the call and are shared by every instance. The list strings are stored and
 * returned exactly as given and are never parsed here.
 */
package com.lanrato.riversdk.webresource;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.prefs.KeyValueStore;
import com.lanrato.riversdk.utils.SharedPrefsHelper;

public class WebResourceDao implements KeyValueStore {
    public static final String TAG = "WebResourceDao";

    /**
     * Read on every call and shared by all instances; reassigning it moves every later read and
     * write to another storage.
     */
    protected static String storageName = "RIVERSDK_WEB_STORAGE";

    public void setResourceVersion(Context context, int version){
        setInt(context, "PREF_RESOURCE_VERSION", version);
    }

    public void setResourceList(Context context, String resourceList){
        setString(context, "PREF_RESOURCE_LIST", resourceList);
    }

    public String getResourceList(Context context){
        // Returns "" when no list has been stored.
        return getString(context, "PREF_RESOURCE_LIST", "");
    }

    public int getResourceVersion(Context context){
        // Returns 0 until setResourceVersion has stored a value.
        return getInt(context, "PREF_RESOURCE_VERSION", 0);
    }

    @Override
    public boolean getBool(Context context, String key, boolean defValue) {
        return SharedPrefsHelper.getBoolean(context, storageName, key, defValue);
    }

    @Override
    public int getInt(Context context, String key, int defValue) {
        return SharedPrefsHelper.getInt(context, storageName, key, defValue);
    }

    @Override
    public long getLong(Context context, String key, long defValue) {
        return SharedPrefsHelper.getLong(context, storageName, key, defValue);
    }

    @Override
    public String getString(Context context, String key, String defValue) {
        return SharedPrefsHelper.getString(context, storageName, key, defValue);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        SharedPrefsHelper.putBoolean(context, storageName, key, value);
    }

    @Override
    public void setBundle(Context context, Bundle value) {
        // Takes no key; SharedPrefsHelper.putBundle decides how the Bundle's entries are written
        // to this storage.
        SharedPrefsHelper.putBundle(context, storageName, value);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        SharedPrefsHelper.putInt(context, storageName, key, value);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        SharedPrefsHelper.putLong(context, storageName, key, value);
    }

    @Override
    public void setString(Context context, String key, String value) {
        SharedPrefsHelper.putString(context, storageName, key, value);
    }

    public void setHtmlList(Context context, String htmlList) {
        setString(context, "PREF_HTML_LIST", htmlList);
    }

    public String getHtmlList(Context context) {
        return getString(context, "PREF_HTML_LIST", "");
    }

    public void setFirstLoginWebFlag(Context context, boolean flag) {
        setBool(context, "PREF_FIRST_LOGIN_WEB_FLAG", flag);
    }

    public boolean getFirstLoginWebFlag(Context context) {
        // Defaults to true, so the flag reads as set until setFirstLoginWebFlag(context, false)
        // stores otherwise.
        return getBool(context, "PREF_FIRST_LOGIN_WEB_FLAG", true);
    }
}
