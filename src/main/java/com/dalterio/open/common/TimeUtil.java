/*
 * Reads the device clock, System.currentTimeMillis; nothing is fetched from a server.
 */
package com.dalterio.open.common;

public final class TimeUtil {

    private TimeUtil() {
    }

    /**
     * Current time in milliseconds.
     */
    public static long getCurrentServiceTime() {
        return System.currentTimeMillis();
    }
}
