/*
 * Reads and writes two ids as strings in one preferences file through SharedPrefsUtils, passing ""
 * as the default for reads. The class holds no state, so separate IdStore objects see the same
 * values.
 */
package com.lanrato.riversdk.storage;

import android.content.Context;

import com.lanrato.riversdk.utils.SharedPrefsUtils;

/**
 * Keeps the advertising id and the GAID in the login storage file, where the game also reads
 * PREF_GPID.
 */
public class IdStore {
    /**
     * Renaming the file or KEY_GAID would hide stored ids from anything that reads these names.
     */
    private static final String FILE = "RIVERSDK_LOGIN_SP_STORAGE";
    private static final String KEY_ADVERTISING_ID = "PREF_ADVERTISING_ID";
    private static final String KEY_GAID = "PREF_GPID";

    public String getAdvertisingId(Context context) {
        return SharedPrefsUtils.getString(context, FILE, KEY_ADVERTISING_ID, "");
    }

    public void saveAdvertisingId(Context context, String id) {
        SharedPrefsUtils.putString(context, FILE, KEY_ADVERTISING_ID, id);
    }

    public String getGaid(Context context) {
        return SharedPrefsUtils.getString(context, FILE, KEY_GAID, "");
    }

    public void saveGaid(Context context, String id) {
        SharedPrefsUtils.putString(context, FILE, KEY_GAID, id);
    }
}
