package com.nd.overseas.sdk;

/**
 * Told of each finished payment with its order serial.
 */
public interface OnPayNotifyListener {
    void onSuccess(String orderSerial);

    void onFail(String orderSerial);
}
