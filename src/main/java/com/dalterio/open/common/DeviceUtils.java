/*
 * Reads device identifiers: the Settings.Secure ANDROID_ID and the Build.MODEL name.
 */
package com.dalterio.open.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static String getAndroidID(Context context) {
        // Nothing is cached; each call queries the content resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
