/*
 * Static entry point that forwards every call unchanged to the NDBrowserCore singleton. It holds
 * no state of its own, so the ordering rules between init, launch and close are whatever the core
 * imposes.
 */
package com.nd.browser.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nd.browser.inner.NDBrowserCore;
import com.nd.browser.logic.LogicHandler;

public class NDBrowser {
    public static void init(Context context) {
        NDBrowserCore.getInstance().init(context);
    }

    /**
     * Passes the host Activity's result straight to the core, with the request and result codes as
     * received.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        NDBrowserCore.getInstance().onActivityResult(activity, requestCode, resultCode, intent);
    }

    /**
     * The two-argument form calls a separate core launch overload that takes no Config and no
     * callback.
     */
    public static void launch(Context context, String url) {
        NDBrowserCore.getInstance().launch(context, url);
    }

    public static void launch(Context context, String url, Config config) {
        // Supplies a null callback, so callers using this form get no BwCallback notifications.
        NDBrowserCore.getInstance().launch(context, url, config, null);
    }

    public static void launch(Context context, String url, Config config, BwCallback bwCallback) {
        NDBrowserCore.getInstance().launch(context, url, config, bwCallback);
    }

    public static void registerLogic(String logicName, LogicHandler logicHandler) {
        NDBrowserCore.getInstance().registerLogic(logicName, logicHandler);
    }

    public static void close() {
        NDBrowserCore.getInstance().close();
    }

    public static String getX5CrashInfo(Context context) {
        return NDBrowserCore.getInstance().getX5CrashInfo(context);
    }
}
