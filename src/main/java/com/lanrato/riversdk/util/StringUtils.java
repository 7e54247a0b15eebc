/*
 * Null-tolerant checks built on isEmpty, plus conversions that map null to "". objectToString,
 * stringify and describe give the same result, as do toJsonString and jsonToString. toJson uses a
 * Gson of its own.
 */
package com.lanrato.riversdk.util;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * String checks and conversions shared by the SDK.
 */
public class StringUtils {
    private static final Gson GSON = new Gson();

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /**
     * Not empty and not the text "null".
     */
    public static boolean isValid(String s) {
        // Trimming before the compare makes " NULL " invalid. A string of spaces stays valid,
        // because only emptiness before trimming is checked.
        return isNotEmpty(s) && !"null".equalsIgnoreCase(s.trim());
    }

    public static boolean isEmail(String s) {
        // The whole string must match Android's email pattern, so surrounding spaces fail.
        return isNotEmpty(s) && android.util.Patterns.EMAIL_ADDRESS.matcher(s).matches();
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String objectToString(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    public static String stringify(Object o) {
        return objectToString(o);
    }

    public static String describe(Object o) {
        return objectToString(o);
    }

    public static String toJson(Object o) {
        // Unlike the other conversions, null goes to Gson, which gives the text "null" rather than
        // "".
        return GSON.toJson(o);
    }

    public static String toJsonString(JSONObject o) {
        return o == null ? "" : o.toString();
    }

    public static String jsonToString(JSONObject o) {
        return toJsonString(o);
    }
}
