/*
 * Static slot for one Context. getContext returns null until setContext runs, and
 * TDRisk.getBlackBox reports that as not initialized.
 */
package com.telriren.mobrisk.version;

import android.content.Context;

/**
 * The application context, kept by TDRisk.initWithOptions.
 */
public class ContextHolder {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        ContextHolder.context = context;
    }
}
