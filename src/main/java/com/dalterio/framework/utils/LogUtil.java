/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.dalterio.framework.utils;

import android.content.Context;
import android.util.Log;

public class LogUtil {
    public static final String TAG = "SJoySDK";

    public static void d(Context context, String msg) {
        Log.d(TAG, msg);
    }
}
