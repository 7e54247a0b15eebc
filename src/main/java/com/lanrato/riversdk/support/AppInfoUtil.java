/*
 * Wraps two system reads so that callers get a string, never null.
 */
package com.lanrato.riversdk.support;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Operator and brand facts.
 */
public class AppInfoUtil {

    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service gives "" in the same way as a missing operator.
        String op = tm == null ? null : tm.getSimOperator();
        return op == null ? "" : op;
    }

    public static String getDefaultBrandName() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }
}
