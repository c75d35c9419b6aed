/*
 * Alert listener for a retryable guest-login failure. The dialog may always close, and confirming
 * starts another default guest login with the attempt count raised by one.
 */
package com.nd.overseas.mvp.presenter;

import com.nd.overseas.mvp.presenter.ipresenter.AlertPresenter;

class GuestLoginRetryListener implements AlertPresenter {
    final GuestLoginCallback callback;

    GuestLoginRetryListener(GuestLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean canClose() {
        return true;
    }

    @Override
    public void onConfirm() {
        // 重试游客登录
        callback.presenter.doDefaultGuestLogin(callback.attempt+1);
    }
}
