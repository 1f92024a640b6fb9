/*
 * Looks up resource ids by name in the app's own package, with one helper per resource type.
 */
package com.dalterio.framework.utils;

import android.content.Context;

/**
 * 按名字查资源 id
 */
public class ResUtils {

    public static int getDrawableId(String name, Context context) {
        return getIdentifier(name, "drawable", context);
    }

    public static int getLayoutId(String name, Context context) {
        return getIdentifier(name, "layout", context);
    }

    public static int getId(String name, Context context) {
        return getIdentifier(name, "id", context);
    }

    public static int getStringId(String name, Context context) {
        return getIdentifier(name, "string", context);
    }

    private static int getIdentifier(String name, String type, Context context) {
        // Resources.getIdentifier returns 0 when no resource has that name and type, so callers
        // get 0 rather than an exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
