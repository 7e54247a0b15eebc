/*
 * Reads and writes single typed values in a named private preferences file, which is looked up
 * anew on each call. Each public method reaches a context check before the lookup, because the
 * lookup would fail on null: reads then return the caller's default, contains returns false, and
 * writes and removals do nothing. The overloaded get, put, getValue and putValue methods only pick
 * the typed method by argument type. Writes go through apply, so they are visible in memory at
 * once and reach disk in the background.
 */
package com.lanrato.riversdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Typed reads and writes of a named SharedPreferences file. A null context reads the default and
 * writes nothing.
 */
public class SharedPrefsUtils {

    /**
     * MODE_PRIVATE keeps the file to this app, and calls with the same file name read and write
     * the same file.
     */
    private static SharedPreferences sp(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String file, String key, String def) {
        return context == null ? def : sp(context, file).getString(key, def);
    }

    public static boolean getBoolean(Context context, String file, String key, boolean def) {
        return context == null ? def : sp(context, file).getBoolean(key, def);
    }

    public static int getInt(Context context, String file, String key, int def) {
        return context == null ? def : sp(context, file).getInt(key, def);
    }

    public static long getLong(Context context, String file, String key, long def) {
        return context == null ? def : sp(context, file).getLong(key, def);
    }

    public static void putString(Context context, String file, String key, String value) {
        if (context != null) {
            sp(context, file).edit().putString(key, value).apply();
        }
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        if (context != null) {
            sp(context, file).edit().putBoolean(key, value).apply();
        }
    }

    public static void putInt(Context context, String file, String key, int value) {
        if (context != null) {
            sp(context, file).edit().putInt(key, value).apply();
        }
    }

    public static void putLong(Context context, String file, String key, long value) {
        if (context != null) {
            sp(context, file).edit().putLong(key, value).apply();
        }
    }

    /**
     * Each entry of the bundle is stored as text under its own key.
     */
    public static void putBundle(Context context, String file, Bundle bundle) {
        // A null bundle is a no-op, just like a null context.
        if (context == null || bundle == null) {
            return;
        }
        // One editor and one apply serve the whole bundle, so all its entries are committed
        // together rather than one by one.
        SharedPreferences.Editor editor = sp(context, file).edit();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Every value becomes text, whatever its type: an int 5 is stored as "5" and a null as
            // "". These keys must be read back with getString, since getInt on a stored string
            // throws ClassCastException.
            editor.putString(key, value == null ? "" : String.valueOf(value));
        }
        editor.apply();
    }

    public static void putValue(Context context, String file, String key, int value) {
        putInt(context, file, key, value);
    }

    public static void putValue(Context context, String file, String key, boolean value) {
        putBoolean(context, file, key, value);
    }

    public static int getValue(Context context, String file, String key, int def) {
        return getInt(context, file, key, def);
    }

    public static boolean getValue(Context context, String file, String key, boolean def) {
        return getBoolean(context, file, key, def);
    }

    public static void remove(Context context, String file, String key) {
        if (context != null) {
            sp(context, file).edit().remove(key).apply();
        }
    }

    public static boolean contains(Context context, String file, String key) {
        return context != null && sp(context, file).contains(key);
    }

    /**
     * Stored in the app's default preferences file (<package>_preferences).
     */
    public static void putDefaultString(Context context, String key, String value) {
        if (context != null) {
            // The context is checked here as well because getPackageName runs before putString's
            // own null check.
            putString(context, context.getPackageName() + "_preferences", key, value);
        }
    }

    /**
     * Overloads are chosen at compile time by the default's type. Passing an int literal for a key
     * that holds a long reads it with getInt, which throws ClassCastException.
     */
    public static boolean get(Context context, String file, String key, boolean def) {
        return getBoolean(context, file, key, def);
    }

    public static int get(Context context, String file, String key, int def) {
        return getInt(context, file, key, def);
    }

    public static long get(Context context, String file, String key, long def) {
        return getLong(context, file, key, def);
    }

    public static String get(Context context, String file, String key, String def) {
        return getString(context, file, key, def);
    }

    public static void put(Context context, String file, String key, boolean value) {
        putBoolean(context, file, key, value);
    }

    public static void put(Context context, String file, String key, int value) {
        putInt(context, file, key, value);
    }

    public static void put(Context context, String file, String key, long value) {
        putLong(context, file, key, value);
    }

    public static void put(Context context, String file, String key, String value) {
        putString(context, file, key, value);
    }
}
