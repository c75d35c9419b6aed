package com.nd.overseas.third.login;

/**
 * Outcome of a third-party sign-in: the authorization to send to the account server, a cancel,
 * or an error (code, the platform's open id if known, its message).
 */
public interface ThirdLoginCallback {
    void onSuccess(String authorization);

    void onCancel();

    void onError(int errorCode, String openId, String errorMsg);

    /** The sign-in ended without an answer from the platform (e.g. it timed out). */
    void onTerminate();

    /** The platform's own screen is up: the SDK's loading dialog can go. */
    void onCloseLoadingOnly();
}
