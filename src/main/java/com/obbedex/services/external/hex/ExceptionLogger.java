/*
 * Logs a throwable with its stack trace at error level under one fixed tag.
 */
package com.obbedex.services.external.hex;

import android.util.Log;

public class ExceptionLogger {
    private static final String TAG = "MuMuSdk";

    public static void log(Throwable throwable) {
        Log.e(TAG, "caught exception", throwable);
    }
}
