package com.nd.analytics.common.utils.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.nd.analytics.common.utils.SPSecuredUtils;
import com.nd.analytics.constant.ConstantParam;

import java.util.UUID;

/**
 * Gathers the device's identity once per process: a device id kept in the SDK's secured store
 * (made once from ANDROID_ID, or a random UUID without one), the device type, model, brand and
 * ANDROID_ID. The callback gets them at once on the calling thread.
 */
public class DeviceHelper {
    private static final DeviceHelper INSTANCE = new DeviceHelper();
    private String deviceId;
    private String androidId;

    public interface Callback {
        void onDeviceInfo(String deviceId, String deviceType, String deviceModel, String deviceBrand, String androidId);
    }

    public static DeviceHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Callback callback) {
        synchronized (this) {
            if (deviceId == null) {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                deviceId = SPSecuredUtils.getString(context, "nd_analytics_shared", "device_id", "", false);
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId;
                    SPSecuredUtils.putString(context, "nd_analytics_shared", "device_id", deviceId);
                }
            }
        }
        if (callback != null) {
            callback.onDeviceInfo(deviceId, ConstantParam.device_type, Build.MODEL, Build.BRAND, androidId);
        }
    }
}
