/*
 * Gives the current time as whole seconds in text, tells whether an activity is still usable,
 * rate-limits repeated actions per key and reads the clipboard. Only the rate check keeps state: a
 * concurrent map of the last time per key, shared by all callers.
 */
package com.lanrato.riversdk.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Time stamps, activity liveness and the guard against repeated taps.
 */
public class TimeUtils {
    /** Two operations under one key within this many milliseconds count as too frequent. */
    private static final long MIN_INTERVAL_MS = 1000L;
    private static final Map<String, Long> LAST_OPERATION = new ConcurrentHashMap<>();

    /**
     * Seconds since the epoch, as text.
     */
    public static String getTimeStamp() {
        // Integer division drops the milliseconds, so 12,999 ms gives "12".
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    public static String getTimestamp() {
        return getTimeStamp();
    }

    public static String currentTimeStamp() {
        return getTimeStamp();
    }

    public static String currentTimestamp() {
        return getTimeStamp();
    }

    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isValidActivity(Activity activity) {
        return isActivityValid(activity);
    }

    public static boolean isActivityAlive(Activity activity) {
        return isActivityValid(activity);
    }

    public static boolean isOperationTooFrequent(String key) {
        long now = System.currentTimeMillis();
        // The time is recorded even when the call is refused, so taps at 0, 800 and 1600 ms give
        // false, true, true. The first call for a key is never too frequent, and a null key throws
        // because the concurrent map rejects null keys.
        Long last = LAST_OPERATION.put(key, now);
        return last != null && now - last < MIN_INTERVAL_MS;
    }

    public static String getClipboardText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm == null ? null : cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }
}
