package com.lanrato.riversdk.prefs;

import com.lanrato.riversdk.core.model.DataMap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fills the SDK configuration map from the configuration class the app ships
 * (com.lanrato.riversdk.core.config.SDKConfig): each public static String field becomes an entry
 * under the field's name. A missing class leaves the map as it is.
 */
public class ConfigPreloader {
    public static final String CONFIG_CLASS = "com.lanrato.riversdk.core.config.SDKConfig";

    public static void preload(DataMap map) {
        preload(map, CONFIG_CLASS);
    }

    public static void preload(DataMap map, String configClassPath) {
        try {
            Class<?> clazz = Class.forName(configClassPath);
            for (Field field : clazz.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                    Object value = field.get(null);
                    map.put(field.getName(), value == null ? "" : (String) value);
                }
            }
        } catch (Exception ignored) {
            // no configuration class shipped
        }
    }
}
