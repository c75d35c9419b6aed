/*
 * Retry-button handler for the device-token retry dialog. It reloads config with retry UI enabled,
 * and DeviceTokenRetryLoadCallback then reruns device-token init.
 */
package com.nd.union.request;

import com.nd.union.view.RetryDialog;

class DeviceTokenRetryCallback implements RetryDialog.RetryCallback {
    final String message;
    final InitDeviceTokenCallback owner;

    DeviceTokenRetryCallback(InitDeviceTokenCallback owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    public void confirm() {
        //重试时再请求config接口
        UnionRequestV3.loadConfig(this.owner.context, true, new DeviceTokenRetryLoadCallback(DeviceTokenRetryCallback.this));
    }
}
