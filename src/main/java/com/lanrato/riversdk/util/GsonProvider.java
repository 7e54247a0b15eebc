/*
 * Holds one Gson created at class load and hands the same instance to every caller.
 */
package com.lanrato.riversdk.util;

import com.google.gson.Gson;

/**
 * The SDK's one Gson.
 */
public class GsonProvider {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
