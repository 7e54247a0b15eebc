package com.lanrato.riversdk.core.model;

import android.os.Bundle;

/**
 * Text entries taken from a Bundle (such as the manifest meta-data), read as text or flags.
 */
public class DataBundle extends DataMap {

    public DataBundle() {
        super();
    }

    public DataBundle(int capacity) {
        super(capacity);
    }

    public void putStringData(String key, String value) {
        if (key != null) {
            put(key, value == null ? "" : value);
        }
    }

    /**
     * Each entry of the bundle is kept as text; null values are skipped.
     */
    public void putBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value != null) {
                put(key, String.valueOf(value));
            }
        }
    }

    public boolean getBoolData(String key) {
        return getBoolData(key, false);
    }

    /**
     * "true" or "1" read as true, "false" or "0" as false, anything else as the default.
     */
    public boolean getBoolData(String key, boolean defaultValue) {
        String value = get(key);
        if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
            return false;
        }
        return defaultValue;
    }
}
