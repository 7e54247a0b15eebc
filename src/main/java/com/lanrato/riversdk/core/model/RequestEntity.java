/*
 * Builds an insertion-ordered text map of request parameters from a Map or a Bundle, so getValue
 * and both builders never yield null values.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one request, in the order they were put; values are text.
 */
public class RequestEntity extends LinkedHashMap<String, String> {

    public static RequestEntity obtain(Map<String, ?> params) {
        RequestEntity entity = new RequestEntity();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                // Null becomes "" rather than the "null" that String.valueOf would give; e.g.
                // {a=1, b=null} gives a="1", b="".
                entity.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
            }
        }
        return entity;
    }

    public static RequestEntity obtain(Bundle bundle) {
        RequestEntity entity = new RequestEntity();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                // Same rule as for a Map: each Bundle value is kept as text and a null value as
                // "".
                entity.put(key, value == null ? "" : String.valueOf(value));
            }
        }
        return entity;
    }

    /**
     * An absent key reads as "", like a key stored with a null value.
     */
    public String getValue(String key) {
        String value = get(key);
        return value == null ? "" : value;
    }
}
