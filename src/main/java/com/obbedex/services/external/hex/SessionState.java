package com.obbedex.services.external.hex;

import java.util.HashMap;
import java.util.Map;

/**
 * Values that hold for the signed-in session only; reset on logout.
 */
public class SessionState {
    private static final Map<String, Object> VALUES = new HashMap<>();

    public static void reset() {
        VALUES.clear();
    }
}
