/*
 * Reads the device IMEI through TelephonyManager.
 */
package com.dalterio.open.common;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class PhoneUtils {

    private PhoneUtils() {
    }

    /**
     * Needs READ_PHONE_STATE; returns null without a telephony service.
     */
    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without the permission, getDeviceId throws SecurityException, which reaches the caller.
        return tm == null ? null : tm.getDeviceId();
    }
}
