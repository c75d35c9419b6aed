package com.nd.analytics.common.utils;

/**
 * Keeps the difference between the server's clock (from the init answer) and the device's.
 */
public class TimeUtils {
    private static volatile long serverOffset;

    public static void saveServerTime(long serverTime) {
        if (serverTime > 0) {
            serverOffset = serverTime - System.currentTimeMillis();
        }
    }
}
