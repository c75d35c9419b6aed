package com.nd.overseas.sdk;

/**
 * Login of a platform the game adds itself (NdOverseasSdk.addExtendPlatform): when the user taps
 * its entry, the SDK closes its login screen and calls onFinish, and the game signs in itself.
 */
public interface ExtendLoginCallback {
    void onFinish();
}
