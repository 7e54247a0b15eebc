/*
 * Reads the current display metrics for the screen size in pixels, and converts pixels to dp.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size helpers.
 */
public class DisPlayUtil {

    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * "width*height" in pixels, e.g. "1080*1920".
     */
    public static String getScreenResolution(Context context) {
        int[] size = getScreenSize(context);
        return size[0] + "*" + size[1];
    }

    public static int toDp(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest dp. For example, 300 px at density
        // 2.75 gives 109.09, then 109.59, then 109.
        return (int) (px / density + 0.5f);
    }
}
