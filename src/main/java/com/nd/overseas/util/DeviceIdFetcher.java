package com.nd.overseas.util;

import android.content.Context;

import com.nd.union.util.ThreadUtils;

/**
 * Hands the device id to the caller on the UI thread, after reading it off the UI thread.
 */
public class DeviceIdFetcher {

    public interface DeviceIdCallback {
        void onDeviceId(String deviceId);
    }

    public static void fetchDeviceId(final Context context, final DeviceIdCallback callback) {
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                final String deviceId = DeviceUtils2.getDeviceId(context);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDeviceId(deviceId);
                    }
                });
            }
        });
    }
}
