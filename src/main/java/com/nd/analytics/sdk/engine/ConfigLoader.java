package com.nd.analytics.sdk.engine;

import android.content.Context;
import android.text.TextUtils;

import com.nd.analytics.common.utils.SPSecuredUtils;
import com.nd.analytics.sdk.config.AnalyConfig;

/**
 * Loads the device id an earlier launch stored. With one, the callback gets it and load returns
 * true; on a first launch it returns false and init goes on without it.
 */
class ConfigLoader {
    static boolean load(Context context, AnalyConfig config, ResultCallback callback) {
        String deviceId = SPSecuredUtils.getString(context, "nd_analytics_shared", "device_id", "", false);
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }
        callback.onResult(deviceId);
        return true;
    }
}
