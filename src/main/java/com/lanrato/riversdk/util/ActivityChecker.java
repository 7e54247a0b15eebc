package com.lanrato.riversdk.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

/**
 * Activity liveness checks and the advertising-id reads.
 */
public class ActivityChecker {

    public static boolean isValid(Activity activity) {
        return TimeUtils.isActivityValid(activity);
    }

    public static boolean isActivityValid(Activity activity) {
        return TimeUtils.isActivityValid(activity);
    }

    public static String getTimeStamp() {
        return TimeUtils.getTimeStamp();
    }

    public static String currentTimestamp() {
        return TimeUtils.getTimeStamp();
    }

    public static String getCurrentTime() {
        return TimeUtils.getTimeStamp();
    }

    /**
     * The advertising id the system settings hold ("advertising_id"), or "" when there is none.
     */
    public static String getAdId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
        return id == null ? "" : id;
    }

    /**
     * The open advertising id some makers' settings hold ("oaid"), or "".
     */
    public static String getOaid(Context context) {
        String id = Settings.Global.getString(context.getContentResolver(), "oaid");
        return id == null ? "" : id;
    }

    /**
     * Whether ad tracking is allowed: false when the user chose "limit ad tracking".
     */
    public static boolean isEnabled(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) == 0;
    }
}
