/*
 * String map on ConcurrentHashMap whose reads never return null: an absent key or a null key gives
 * the caller's default, or "" when none is given.
 */
package com.lanrato.riversdk.core.model;

import java.util.concurrent.ConcurrentHashMap;

/**
 * String entries read with a default ("" when absent).
 */
public class DataMap extends ConcurrentHashMap<String, String> {

    public DataMap() {
        super();
    }

    public DataMap(int capacity) {
        super(capacity);
    }

    public String getStringData(String key) {
        return getStringData(key, "");
    }

    public String getStringData(String key, String defaultValue) {
        // ConcurrentHashMap.get throws on a null key, so null is checked first and treated as
        // absent.
        String value = key == null ? null : get(key);
        return value == null ? defaultValue : value;
    }
}
