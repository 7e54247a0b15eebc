/*
 * Reads and writes strings in one private SharedPreferences file. getString and putString pass an
 * empty name, so getSP falls back to meritstatinfo. putString saves with apply, which writes to
 * disk asynchronously.
 */
package com.calsavo.statistics.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PrefsHelper {

    public static SharedPreferences getSP(Context context, String spName) {
        if (TextUtils.isEmpty(spName)) {
            spName = "meritstatinfo";
        }

        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }


    public static String getString(Context context, String key, String defVal) {
        String spName = "";
        return getSP(context, spName).getString(key, defVal);
    }

    public static void putString(Context context, String key, String value) {
        String spName = "";
        getSP(context, spName).edit().putString(key, value).apply();
    }

}
