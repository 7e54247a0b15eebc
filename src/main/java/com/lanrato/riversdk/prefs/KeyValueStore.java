/*
 * Declares typed reads and writes keyed by string, each call taking a Context; every getter also
 * takes a default of its own type.
 */
package com.lanrato.riversdk.prefs;

import android.content.Context;
import android.os.Bundle;

/**
 * A typed key-value store.
 */
public interface KeyValueStore {
    boolean getBool(Context context, String key, boolean defaultValue);

    int getInt(Context context, String key, int defaultValue);

    long getLong(Context context, String key, long defaultValue);

    String getString(Context context, String key, String defaultValue);

    void setBool(Context context, String key, boolean value);

    void setInt(Context context, String key, int value);

    void setLong(Context context, String key, long value);

    void setString(Context context, String key, String value);

    /**
     * Unlike the other setters it takes no key, only a whole Bundle.
     */
    void setBundle(Context context, Bundle bundle);
}
