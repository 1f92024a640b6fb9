/*
 * Reads the host app's package name and version name from its Context.
 */
package com.dalterio.open.common;

import android.content.Context;

public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Returns "" when the package can't be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            // versionName is returned as it is, so it can still be null when the package info has
            // none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }
}
