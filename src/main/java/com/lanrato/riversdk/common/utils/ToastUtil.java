/*
 * Shows short toasts, centered unless a gravity is given, either from text or from a string
 * resource name looked up through ResourceUtils.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short toasts from text or from a string resource name.
 */
public class ToastUtil {

    public static void toastByData(Context context, String text) {
        toastByData(context, text, Gravity.CENTER);
    }

    public static void toastByData(Context context, String text, int gravity) {
        // A null context or null or empty text shows nothing. Because an unknown resource name
        // resolves to "", it shows nothing too.
        if (context == null || text == null || text.isEmpty()) {
            return;
        }
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Zero x and y offsets place the toast exactly at the given gravity.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void toastByResName(Activity activity, String resName) {
        toastByData(activity, ResourceUtils.getString(activity, resName));
    }

    public static void toastByResName(Activity activity, String resName, int gravity) {
        toastByData(activity, ResourceUtils.getString(activity, resName), gravity);
    }
}
