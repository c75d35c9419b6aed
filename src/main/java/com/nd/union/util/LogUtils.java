/*
 * Writes SDK log lines under the single tag "UnionSDK" at debug, warning or error level.
 */
package com.nd.union.util;

import android.util.Log;

/**
 * 联运sdk日志
 */
public class LogUtils {
    private static final String TAG = "UnionSDK";

    /**
     * String.valueOf lets a null message print as "null".
     */
    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
