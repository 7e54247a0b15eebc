package com.lanrato.riversdk.common.log;

import android.content.Context;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * The SDK's log front: every message goes to android.util.Log under the caller's tag. The log
 * mode saved with saveLogMode (0 = quiet, any other value = verbose) decides whether d/v/i print.
 * The last lines printed are kept, so the log can be salvaged (uploaded) on demand.
 */
public class LogHelper {
    private static final String TAG = "RiverSDK";
    private static final String PREF_FILE = "RIVERSDK_LOG_SP_FILE";
    private static final String KEY_LOG_MODE = "LOG_MODE";
    private static volatile boolean verbose = true;
    private static final int KEPT_LINES = 2000;
    private static final ArrayDeque<String> RECENT = new ArrayDeque<>();

    public static void d(String tag, String msg) {
        if (verbose) {
            Log.d(tag, keep("D", tag, msg));
        }
    }

    public static void v(String tag, String msg) {
        if (verbose) {
            Log.v(tag, keep("V", tag, msg));
        }
    }

    public static void i(String tag, String msg) {
        if (verbose) {
            Log.i(tag, keep("I", tag, msg));
        }
    }

    public static void i(String tag, Object obj) {
        i(tag, String.valueOf(obj));
    }

    public static void i(String tag, Object... args) {
        i(tag, Arrays.toString(args));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, keep("W", tag, msg));
    }

    public static void w(String tag, Throwable tr) {
        Log.w(tag, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, keep("E", tag, msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, keep("E", tag, msg), tr);
    }

    public static void e(String msg) {
        Log.e(TAG, keep("E", TAG, msg));
    }

    public static void exception(String tag, Throwable tr) {
        Log.e(tag, "exception", tr);
    }

    private static String keep(String level, String tag, String msg) {
        String text = String.valueOf(msg);
        synchronized (RECENT) {
            if (RECENT.size() == KEPT_LINES) {
                RECENT.removeFirst();
            }
            RECENT.addLast(System.currentTimeMillis() + " " + level + "/" + tag + ": " + text);
        }
        return text;
    }

    /**
     * The lines printed last (up to 2000), oldest first, one a line.
     */
    public static String recentLog() {
        StringBuilder sb = new StringBuilder();
        synchronized (RECENT) {
            for (String line : RECENT) {
                sb.append(line).append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * Re-reads the saved log mode, so a mode changed while the app was away applies on resume.
     */
    public static void resumePrint(Context context) {
        if (context != null) {
            verbose = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getInt(KEY_LOG_MODE, 1) != 0;
        }
    }

    public static void saveLogMode(Context context, int mode) {
        if (context != null) {
            context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit().putInt(KEY_LOG_MODE, mode).apply();
            verbose = mode != 0;
        }
    }
}
