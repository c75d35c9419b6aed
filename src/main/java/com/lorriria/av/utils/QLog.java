package com.lorriria.av.utils;

import android.util.Log;

/**
 * Log helper of the voice SDK: the trackers log through it; lines go to Android's log.
 */
public class QLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
