/*
 * Receives the union device id from NdDeviceUtils.getUnionDeviceId.
 */
package com.nd.device;

/**
 * 设备id结果
 */
public interface DeviceCallback {
    void onResult(String deviceId);
}
