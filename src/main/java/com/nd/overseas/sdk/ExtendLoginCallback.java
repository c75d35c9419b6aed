package com.nd.overseas.sdk;

/**
 * Login of a platform the game adds itself (NdOverseasSdk.addExtendPlatform): the SDK hands the
 * tap on its icon to the game, which answers with the login result.
 */
public interface ExtendLoginCallback {
}
