package com.nd.analytics.net.response;

/**
 * Result of one report request: the server's status and message, or an error code
 * (-1 network, -4 checksum invalid, -7 other status, -8 forbidden) with its cause.
 */
public interface Callback2 {
    void onSuccess(String state, String stateMsg);

    void onError(int errorCode, Exception e);
}
