/*
 * Wraps Android logging behind a global debug switch. Every message is logged under a tag built on
 * "statistics", and long messages are split into chunks. The list and map helpers flatten their
 * contents into a single info line.
 */
package com.calsavo.statistics.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.Map;

public class LogUtils {
    /**
     * Evaluated when the class loads, so the external storage lookup happens on the first use of
     * any logging method.
     */
    public static final String ANDROID_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "Android" + File.separator;
    public static final String LOG_DIR = ANDROID_DIR + "statistics" + File.separator;
    private static final boolean assertionsOff = true;

    /**
     * Public and mutable, so setDebug or a direct write changes logging for every caller.
     */
    public static boolean debugEnabled = true;

    /**
     * A non-empty tag is both added to the base tag and put in front of the message, e.g. tag
     * "net" logs under "statistics_net" as "net : ...".
     */
    public static void printLog(int priority, String tag, String msg) {
        if (!debugEnabled) return;
        int MaxLength = 3000;
        String TAG = "statistics";
        if (!TextUtils.isEmpty(tag)) {
            TAG += "_" + tag;
            msg = tag + " : " + msg;
        }
        // long messages are logged in chunks of MaxLength characters
        do {
            if (!assertionsOff && msg == null) {
                throw new AssertionError();
            }
            // Example: a 7000-character message is logged as 3000, 3000 and 1000 characters; an
            // empty message still logs one empty line before the loop ends.
            int length = Math.min(msg.length(), MaxLength);
            String sub = msg.substring(0, length);
            // A priority outside these six cases logs nothing, but the loop still moves on through
            // the message.
            switch (priority) {
                case Log.ASSERT:
                    Log.wtf(TAG, sub);
                    break;
                case Log.DEBUG:
                    Log.d(TAG, sub);
                    break;
                case Log.VERBOSE:
                    Log.v(TAG, sub);
                    break;
                case Log.INFO:
                    Log.i(TAG, sub);
                    break;
                case Log.WARN:
                    Log.w(TAG, sub);
                    break;
                case Log.ERROR:
                    Log.e(TAG, sub);
                    break;
            }
            try {
                msg = msg.substring(length);
            } catch (Exception e) {
                msg = null;
            }

        } while (!TextUtils.isEmpty(msg));
    }

    public static void initLog() {
        try {
            // Sets debugEnabled to its own current value, so the flag stays as it is.
            setDebug(debugEnabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setDebug(boolean isOpen) {
        debugEnabled = isOpen;
    }

    public static void showLogD(String s) {
        printLog(Log.DEBUG, null, s);
    }

    public static void showLogE(String s) {
        printLog(Log.ERROR, null, s);
    }

    public static void showLogI(String s) {
        printLog(Log.INFO, null, s);
    }

    public static void showLogList(String title,  List list) {
        if (!debugEnabled) return;
        if (list == null) return;
        try {
            final StringBuilder sb = new StringBuilder();
            // Items are joined with no separator between them.
            sb.append(title).append(":");
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i));
            }
            String msg = sb.toString();
            Log.i("statistics", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void showLogMap(String title,  Map map) {
        if (!debugEnabled) return;
        if (map == null) return;
        try {
            final StringBuilder sb = new StringBuilder();
            sb.append(title).append(":");
            // Entries are written as key=value with no separator between pairs; if anything
            // throws, the stack trace is printed and the line is not logged.
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) map).entrySet()) {
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(String.valueOf(entry.getValue()));
            }
            String msg = sb.toString();
            Log.i("statistics", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showLogV(String s) {
        printLog(Log.VERBOSE, null, s);
    }

    public static void showLogW(String s) {
        printLog(Log.WARN, null, s);
    }


}
