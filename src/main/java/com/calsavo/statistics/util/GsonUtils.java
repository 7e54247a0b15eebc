/*
 * Lazily builds one shared Gson using double-checked locking on a volatile field. This Gson leaves
 * HTML characters unescaped, writes null fields and uses StringTypeAdapter for strings. toJson
 * returns an empty string if serialization throws.
 */
package com.calsavo.statistics.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calsavo.statistics.bean.request.BeanType;

public class GsonUtils {

    public static volatile Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            synchronized (GsonUtils.class) {
                if (gson == null) {
                    GsonBuilder builder = new GsonBuilder();
                    builder.disableHtmlEscaping().serializeNulls();
                    builder.registerTypeAdapter(String.class, new StringTypeAdapter());
                    gson = builder.create();
                }
            }
        }
        return gson;
    }

    public static String toJson(BeanType bean) {
        try {
            return getGson().toJson(bean);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
