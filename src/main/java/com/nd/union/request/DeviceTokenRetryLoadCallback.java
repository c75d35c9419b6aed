/*
 * Receives the result of a config reload started from the device-token retry dialog. On success it
 * reruns executeInitDeviceToken with every argument saved in the original InitDeviceTokenCallback
 * and showRetry set to true. On failure it reports -2 to the original caller with the message that
 * the retry dialog showed.
 */
package com.nd.union.request;

import com.nd.union.UnionCallback;

class DeviceTokenRetryLoadCallback extends UnionCallback<String> {
    final DeviceTokenRetryCallback retry;//重试请求config返回的回调

    DeviceTokenRetryLoadCallback(DeviceTokenRetryCallback retry) {
        this.retry = retry;
    }

    @Override
    public void callback(int code, String data) {
        if (code == 0) {
            //重新请求config接口成功，再次初始化设备token
            UnionRequestV3.executeInitDeviceToken(retry.owner.context, retry.owner.deviceParams, retry.owner.headers, retry.owner.value1, retry.owner.value2, retry.owner.value3, true, retry.owner.callback);
            return;
        }
        //重新请求config接口失败
        retry.owner.callback.setErrorCode(getResultCode(), getUnionErrorCode());
        retry.owner.callback.setMessage(retry.message);
        retry.owner.callback.callback(-2, "");
    }
}
