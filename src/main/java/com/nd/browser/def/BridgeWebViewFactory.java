package com.nd.browser.def;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.nd.browser.jsbridge.IBridgeWebView;
import com.nd.browser.jsbridge.OnPageCallback;

import java.util.Map;

/**
 * Makes the bridge web view a dialog shows. "def" is the system WebView; "tbs" (a third-party web
 * engine) is not part of this build, so it gets the system WebView too.
 */
public class BridgeWebViewFactory {
    private static final String TAG = "BridgeWebViewFactory";

    public static void init(Context context) {
        Log.d(TAG, "web engine: system WebView");
    }

    public static IBridgeWebView create(Activity activity, String name, Map<String, String> cookies, OnPageCallback callback) {
        if (!"def".equals(name)) {
            Log.w(TAG, "web engine " + name + " not available, using the system WebView");
        }
        return new DefBridgeWebView(activity, cookies, callback);
    }
}
