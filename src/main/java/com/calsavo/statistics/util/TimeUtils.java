/*
 * Formats millisecond timestamps as date-time or date text with Locale.US in the default time
 * zone, and counts the whole seconds between two timestamps.
 */
package com.calsavo.statistics.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    /**
     * A new formatter is built on each call, so callers on different threads share no formatter
     * state. For example, 0 gives 1970-01-01 00:00:00 in UTC.
     */
    public static String getTime(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date curDate = new Date(time);
        return formatter.format(curDate);
    }

    /**
     * Returns whole seconds from startTime to endTime in ms, truncated, so 1000 and 2999 give 1.
     * Returns 0 if either value is 0 or endTime is earlier.
     */
    public static long getDiffSeconds(long startTime, long endTime) {
        long diff = 0;
        if (startTime == 0 || endTime == 0) {
            return 0;
        } else {
            if (endTime < startTime) {
                return diff;
            } else {
                try {
                    diff = (endTime - startTime) / 1000;
                } catch (Throwable e) {

                }

                return diff;
            }

        }
    }

    /**
     * Same as getTime but for the date alone, for example 1970-01-01 for 0 in UTC.
     */
    public static String getTimeDay(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date curDate = new Date(time);
        return formatter.format(curDate);
    }
}
