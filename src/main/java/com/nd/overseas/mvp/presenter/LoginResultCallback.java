/*
 * Receives the server reply to one credential login started by LoginPresenter.loginWithRetry. Its
 * final fields snapshot that request so a graphics verification can replay it unchanged through
 * LoginCaptchaCallback. Success goes to onLoginSuccess. With the hidden login UI a failure is
 * reported straight to the outer listener; other failures go to handleLoginFailure, which gets
 * this listener to read its message.
 */
package com.nd.overseas.mvp.presenter;

import com.nd.overseas.account.Account;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.manager.AccountDialogs;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.util.NdErrorCode;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.widget.NdToast;

class LoginResultCallback extends NdCallbackListener<Void> {

    final LoginPresenter presenter;
    /**
     * True when loginWithRetry skipped showing the loading view, so this callback must not hide it
     * either.
     */
    final boolean closeLoginLoading;
    final boolean guest;
    final Account account;
    final boolean checkCloseLoading;
    final int retryCount;

    LoginResultCallback(LoginPresenter presenter, boolean closeLoginLoading, boolean guest, Account account, boolean checkCloseLoading, int retryCount) {
        this.presenter = presenter;
        this.closeLoginLoading = closeLoginLoading;
        this.guest = guest;
        this.account = account;
        this.checkCloseLoading = checkCloseLoading;
        this.retryCount = retryCount;
    }

    @Override
    public void callback(int i, Void aVoid) {
        // Copied before branching, so the outer listener sees this reply's message whichever path
        // runs.
        presenter.loginCallback.setResult(getResult());

        if (!closeLoginLoading) {
            presenter.view.hideLoading();
        }

        if (i == 0) {
            presenter.onLoginSuccess(guest);
        } else if (i == NdErrorCode.ND_COM_PLATFORM_NEED_GRAPHICS_VERIFY) {
            // The login view is hidden, not closed, while the verify dialog is up;
            // LoginCaptchaCallback later replays the login or rebuilds the view.
            presenter.view.hide();
            AccountDialogs.showGraphicsVerifyDialog(presenter.view.getActivityContext(), new LoginCaptchaCallback(this));
        } else {
            NdAppInfo info = NdSdkFacade.getInstance().getAppInfo();
            if (info != null && info.isHideNdLoginUI()) {
                NdToast.httpToast(presenter.view.getActivityContext(), LoginResultCallback.this, Res.string.nd_error_login_failed);
                presenter.view.closeDialog();
                presenter.loginCallback.callback(i, null);
                return;
            }

            // 账号登录失败
            presenter.handleLoginFailure(account, guest, checkCloseLoading, retryCount, i, LoginResultCallback.this);
        }
    }
}
