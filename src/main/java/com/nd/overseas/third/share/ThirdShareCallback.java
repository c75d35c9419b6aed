package com.nd.overseas.third.share;

/**
 * Outcome of a share through ThirdPlatformManager.
 */
public interface ThirdShareCallback {
    void onSuccess();

    void onCancel();

    void onTerminate();

    void onError(int type, String errorMessage, String platform);

    void onCloseLoadingOnly();
}
