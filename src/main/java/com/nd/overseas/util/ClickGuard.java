package com.nd.overseas.util;

import android.os.SystemClock;

/**
 * Drops a second tap that comes within 800 ms of the one before.
 */
public class ClickGuard {
    private static final long INTERVAL = 800;
    private static long lastClick;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClick != 0 && now - lastClick < INTERVAL;
        if (!fast) {
            lastClick = now;
        }
        return fast;
    }
}
