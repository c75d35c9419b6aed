package com.nd.analytics.sdk.engine;

/**
 * Told the device id ConfigLoader found.
 */
interface ResultCallback {
    void onResult(String deviceId);
}
