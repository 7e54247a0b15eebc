/*
 * Implements the settings key-value store by forwarding each typed read and write to the
 * shared-preferences helper, always with this class's own file name, so cloud settings stay in one
 * file apart from other stored values. Getters pass the caller's default through unchanged, and
 * setters write one key at a time, except the bundle setter.
 */
package com.lanrato.riversdk.settings

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.prefs.KeyValueStore
import com.lanrato.riversdk.utils.SharedPrefsUtils as SharedPrefsHelper

/**
 * Keeps the cloud settings in their own SharedPreferences file.
 */
class CloudSettingsStore : SettingsKeys, KeyValueStore {
    /**
     * Every method reads this at call time, and it is never reassigned here, so all reads and
     * writes go to the same file.
     */
    private var spFileName = "RIVERSDK_CLOUD_SETTINGS_SP_FILE"

    override fun getBool(context: Context?, key: String, defaultValue: Boolean): Boolean {
        return SharedPrefsHelper.getBoolean(context, spFileName, key, defaultValue)
    }

    override fun getInt(context: Context?, key: String, defaultValue: Int): Int {
        return SharedPrefsHelper.getInt(context, spFileName, key, defaultValue)
    }

    override fun getLong(context: Context?, key: String, defaultValue: Long): Long {
        return SharedPrefsHelper.getLong(context, spFileName, key, defaultValue)
    }

    override fun getString(context: Context?, key: String, defaultValue: String): String {
        return SharedPrefsHelper.getString(context, spFileName, key, defaultValue)
    }

    override fun setBool(context: Context?, key: String, value: Boolean) {
        SharedPrefsHelper.putBoolean(context, spFileName, key, value)
    }

    /**
     * Stores every entry of the bundle through one helper call rather than key by key.
     */
    override fun setBundle(context: Context?, bundle: Bundle?) {
        SharedPrefsHelper.putBundle(context, spFileName, bundle)
    }

    override fun setInt(context: Context?, key: String, value: Int) {
        SharedPrefsHelper.putInt(context, spFileName, key, value)
    }

    override fun setLong(context: Context?, key: String, value: Long) {
        SharedPrefsHelper.putLong(context, spFileName, key, value)
    }

    override fun setString(context: Context?, key: String, value: String) {
        SharedPrefsHelper.putString(context, spFileName, key, value)
    }
}
