package com.nd.analytics.common.utils;

import android.content.Context;
import android.util.Log;

/**
 * Log output of the analytics SDK. debug and info are written only in debug mode (set by env 2);
 * warnings, errors and posted report results always.
 */
public class AnalyticsLog {
    private static volatile boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void debug(Context context, String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void info(Context context, String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void warn(Context context, String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(Context context, String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void postLog(Context context, String tag, String msg) {
        Log.i(tag, msg);
    }
}
