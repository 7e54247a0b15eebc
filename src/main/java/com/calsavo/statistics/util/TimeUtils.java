package com.calsavo.statistics.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    /**
     * Formats in the default time zone; Locale.US keeps the digits ASCII.
     */
    public static String getTime(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date curDate = new Date(time);
        String str = formatter.format(curDate);
        return str;
    }

    /**
     * Returns whole seconds from lTime1 to lTime2 in ms, truncated, so 1000 and 2999 give 1.
     * Returns 0 if either value is 0 or lTime2 is earlier.
     */
    public static long getDiffSeconds(long lTime1, long lTime2) {
        long diff = 0;
        if (lTime1 == 0 || lTime2 == 0) {
            return 0;
        } else {
            if (lTime2 < lTime1) {
                return diff;
            } else {
                try {
                    diff = ((long) (lTime2 - lTime1)) / 1000;
                } catch (Throwable e) {

                }

                return diff;
            }

        }
    }

    public static String getTimeDay(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date curDate = new Date(time);
        String str = formatter.format(curDate);
        return str;
    }
}
