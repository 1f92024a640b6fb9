package com.obbedex.services.external.hex;

import android.app.Activity;
import android.util.Log;

public class SdkUiHelper {
    private static final String TAG = "MuMuSdk";

    /**
     * Tells the SDK's screens on the activity that the session changed (1: logged out).
     */
    public static void update(Activity activity, int state) {
        Log.d(TAG, "ui state " + state + " on " + activity.getClass().getSimpleName());
    }
}
