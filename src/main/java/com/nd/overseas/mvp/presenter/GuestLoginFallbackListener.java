/*
 * Alert listener for the final guest-login failure. Confirming logs in with the account
 * AccountManager reports as current, and checkCloseLoading is true so the loading config applies.
 */
package com.nd.overseas.mvp.presenter;

import com.nd.overseas.mvp.presenter.ipresenter.AlertPresenter;

class GuestLoginFallbackListener implements AlertPresenter {
    final GuestLoginCallback callback;

    GuestLoginFallbackListener(GuestLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean canClose() {
        return true;
    }

    @Override
    public void onConfirm() {
        callback.presenter.loginWithAccount(callback.presenter.getCurrentAccount(), true);
    }
}
