/*
 * Turns resource names into ids with one typed lookup per resource kind, and every lookup goes
 * through getId. It also reads strings, with optional format arguments, and colors by name.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

/**
 * Finds the app's resources by name (getIdentifier in the app's package). An unknown name gives
 * id 0, and getString then gives "".
 */
public class ResourceUtils {

    /**
     * A null context or a null or empty name gives 0 without asking the resources.
     */
    private static int getId(Context context, String name, String type) {
        if (context == null || name == null || name.isEmpty()) {
            return 0;
        }
        // Looks only in the app's own package name, so a resource present only under another
        // package is not found.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getResourceId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getDimenId(Context context, String name) {
        return getId(context, name, "dimen");
    }

    public static int getAnimId(Context context, String name) {
        return getId(context, name, "anim");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getIntegerId(Context context, String name) {
        return getId(context, name, "integer");
    }

    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        return id == 0 ? "" : context.getString(id);
    }

    public static String getString(Context context, String name, Object... args) {
        int id = getStringId(context, name);
        // The args fill the string's format placeholders through Context.getString(int,
        // Object...).
        return id == 0 ? "" : context.getString(id, args);
    }

    public static int getColor(Context context, String name) {
        int id = getColorId(context, name);
        // An unknown color gives 0, which is the same int as fully transparent black. Callers
        // cannot tell the two apart. The null theme reads the color without theme attributes.
        return id == 0 ? 0 : context.getResources().getColor(id, null);
    }
}
