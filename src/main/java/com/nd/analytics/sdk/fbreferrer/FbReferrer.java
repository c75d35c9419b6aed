package com.nd.analytics.sdk.fbreferrer;

import android.content.Context;

import com.nd.analytics.common.utils.AnalyticsLog;

/**
 * Forwarding of a Facebook install referrer (fbReferrerEnable). No install-referrer source is part
 * of this build, so there is never a referrer to forward; the call only records that it ran.
 */
public class FbReferrer {
    private static final FbReferrer INSTANCE = new FbReferrer();

    public static FbReferrer getInstance() {
        return INSTANCE;
    }

    public void init(boolean enable, Context context, String deviceId) {
        if (enable) {
            AnalyticsLog.info(context, "NdAnalytics", "fbReferrer: no install referrer, deviceId=" + deviceId);
        }
    }
}
