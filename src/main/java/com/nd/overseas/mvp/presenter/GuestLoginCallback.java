/*
 * Handles the outcome of one automatic guest login attempt for LoginPresenter, working through the
 * presenter's view, loginCallback and account helpers. Success closes the login dialog and
 * forwards the user. Failure does one of three things: it reports straight out when app info hides
 * the login UI, it logs in with the stored current account on code -39, or it shows a retry or
 * fallback alert whose listeners call back into the presenter.
 */
package com.nd.overseas.mvp.presenter;

import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.manager.AccountDialogs;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.widget.NdToast;

class GuestLoginCallback extends NdCallbackListener<NdUserInfo> {

    final LoginPresenter presenter;
    /**
     * Zero-based count of guest attempts so far. doDefaultGuestLogin passes it in, and each retry
     * adds one.
     */
    final int attempt;

    GuestLoginCallback(LoginPresenter presenter, int attempt) {
        this.presenter = presenter;
        this.attempt = attempt;
    }

    @Override
    public void callback(int i, NdUserInfo ndUserInfo) {
        // Copied first so that every branch below reports to the outer listener with this
        // attempt's message.
        presenter.loginCallback.setResult(getResult());

        if (i == 0) {
            presenter.closeLoginDialog();
            presenter.loginCallback.callback(i, ndUserInfo);
        } else {
            NdAppInfo info = NdSdkFacade.getInstance().getAppInfo();
            // With the hidden login UI, failure is reported before the -39 check, so -39 is also
            // reported as a failure here.
            if (info != null && info.isHideNdLoginUI()) {
                NdToast.httpToast(presenter.view.getActivityContext(), GuestLoginCallback.this, Res.string.nd_error_login_failed);
                presenter.view.closeDialog();
                // 直接返回
                presenter.loginCallback.callback(i, null);
                return;
            }

            // 直接使用当前账号登录
            if (i == -39) {
                presenter.loginWithAccount(presenter.getCurrentAccount(), true);
                return;
            }

            NdToast.httpToast(presenter.view.getActivityContext(), GuestLoginCallback.this, Res.string.nd_error_login_failed);

            // Retry is offered only while attempt is 0 or 1 and the code is not -40. E.g. attempt
            // 0 fails, then attempt 1, then attempt 2; that third failure shows the fallback
            // alert.
            if (attempt < 2 && i != -40) {
                AccountDialogs.showAlertDialog(presenter.view.getActivityContext(), 0, Res.string.nd_guest_login_fail_msg, Res.string.nd_confirm, new GuestLoginRetryListener(this));
            } else {
                AccountDialogs.showAlertDialog(presenter.view.getActivityContext(), 0, Res.string.nd_geuest_login_fail_result, Res.string.nd_confirm, new GuestLoginFallbackListener(this));
            }
        }
    }
}
