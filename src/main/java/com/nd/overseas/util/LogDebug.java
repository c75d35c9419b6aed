package com.nd.overseas.util;

import android.content.Context;
import android.util.Log;

/**
 * The account SDK's log: everything goes to logcat under "NdOverseas" with the caller's tag.
 */
public class LogDebug {
    private static final String TAG = "NdOverseas";

    public static void d(String tag, String msg, Context context) {
        Log.d(TAG, tag + " " + msg);
    }

    public static void w(String tag, String msg, Context context) {
        Log.w(TAG, tag + " " + msg);
    }

    public static void e(String tag, String msg, Context context) {
        Log.e(TAG, tag + " " + msg);
    }
}
