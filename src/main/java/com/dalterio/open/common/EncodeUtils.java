/*
 * Base64 helpers on android.util.Base64; NO_WRAP keeps encoded output on one line with no trailing
 * newline.
 */
package com.dalterio.open.common;

import android.util.Base64;

public final class EncodeUtils {

    private EncodeUtils() {
    }

    public static byte[] base64Decode(String input) {
        // Malformed input makes Base64.decode throw IllegalArgumentException to the caller.
        return Base64.decode(input, Base64.NO_WRAP);
    }

    public static String base64Encode2String(byte[] input) {
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }
}
