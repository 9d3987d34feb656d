/*
 * Each typed getter passes a fixed type name ("drawable", "layout", "id", "style", "string") to
 * one shared getIdentifier call.
 */
package com.galvafen.sdk.common.utils;

import android.content.Context;

/**
 * 按名称在应用自身包内查找资源 id
 */
public class GalvaFenResourceUtils {

    private static int getIdentifier(Context context, String name, String type) {
        // Gives 0 when no resource of that name and type exists; every getter but getString hands
        // that 0 back to its caller unchanged.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    /**
     * The string's text, or "" when no such string exists.
     */
    public static String getString(Context context, String name) {
        int id = getIdentifier(context, name, "string");
        if (id == 0) {
            return "";
        }
        // The text is resolved for the context's current locale.
        return context.getString(id);
    }
}
