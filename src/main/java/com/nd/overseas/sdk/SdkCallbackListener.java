package com.nd.overseas.sdk;

/**
 * Events the account SDK reports on its own (not as the answer to a call), see SdkCallbacks.
 */
public interface SdkCallbackListener {
    void onLoginCancel();

    void logOnLoginCancel(String tip, String source);

    void onLogout();

    void onRegister();

    void onSessionInvalid();

    void onSwitch(NdUserInfo userInfo);

    void onUploadLogRequestTime(String url);

    void logOnLoginFail(int errorCode, String variation, String result, String method);

    void onSessionIdRefresh(boolean success);
}
