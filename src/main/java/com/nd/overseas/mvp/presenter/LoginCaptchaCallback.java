/*
 * Receives the graphics verification result for a login that needed it. Success replays
 * loginWithRetry with the saved account, loading flag and unchanged retry count; any other code
 * rebuilds the login view.
 */
package com.nd.overseas.mvp.presenter;

import com.nd.overseas.sdk.NdCallbackListener;

class LoginCaptchaCallback extends NdCallbackListener<Void> {
    final LoginResultCallback callback;

    LoginCaptchaCallback(LoginResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void callback(int i, Void aVoid) {
        if (i == 0) {
            // 验证成功，登录下一步
            callback.presenter.loginWithRetry(callback.account, callback.checkCloseLoading, callback.retryCount);
        } else {
            callback.presenter.initLoginView();
        }
    }
}
