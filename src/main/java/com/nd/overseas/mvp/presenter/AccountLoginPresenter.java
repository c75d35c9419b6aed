/*
 * Validates the user name and password entered in a GuestLoginView, sends an account credential
 * login and passes the outcome to the caller's listener. hideProgress is the submit path: it
 * checks the fields, then loginWithConfirm asks for confirmation first when the current session is
 * a guest without email. doLogin then sends the request with a LoginRequestListener, which calls
 * back onLoginSuccess or onLoginFailed, or starts graphics verification through
 * LoginRetryListener. showProgress instead runs the inherited guestLogin and counts its failures
 * in retryCount, which is shared across calls on the same instance.
 */
package com.nd.overseas.mvp.presenter;

import android.os.SystemClock;
import android.text.TextUtils;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.manager.AccountDialogs;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.presenter.ipresenter.AlertCallback2;
import com.nd.overseas.mvp.presenter.ipresenter.AlertPresenter;
import com.nd.overseas.mvp.presenter.ipresenter.ProgressPresenter;
import com.nd.overseas.mvp.view.iview.GuestLoginView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.util.serect.XorCipher;
import com.nd.overseas.widget.NdToast;

public class AccountLoginPresenter extends BasePresenter2 implements ProgressPresenter {

    /**
     * Caller's listener, which receives the final code and user info; the request listeners also
     * copy the server message into it with setResult.
     */
    NdCallbackListener<NdUserInfo> listener;
    GuestLoginView view;
    /**
     * Failed guest logins seen by showProgress on this instance. The first two failures raise it
     * to 1 and then 2 and show a toast; the third sees 2 and shows the failure dialog instead.
     */
    private int retryCount;

    /**
     * elapsedRealtime of the last empty-password toast, used to show that toast at most once every
     * 3000 ms.
     */
    private long lastToastTime;

    public AccountLoginPresenter(GuestLoginView view, NdCallbackListener<NdUserInfo> listener) {
        this.view = view;
        this.listener = listener;
        lastToastTime = 0L;
        retryCount = 0;
    }

    /**
     * Clears the dialog stack so the alert stands alone; confirming it opens the third-party login
     * dialog with the same caller listener.
     */
    private void showGuestLoginFailDialog() {
        DialogManager.clear();
        AccountDialogs.showAlertDialog(view.getActivityContext(), 0, Res.string.nd_geuest_login_fail_result, Res.string.nd_confirm, new AlertPresenter() {

            @Override
            public void onConfirm() {
                AccountDialogs.showThirdLoginDialog(view.getActivityContext(), true, listener);
            }

            @Override
            public boolean canClose() {
                return true;
            }

        });
    }

    /**
     * Called by LoginRequestListener on code 0; dialogs are cleared before the caller gets code 0
     * and the user info held by NdSdkFacade.
     */
    final void onLoginSuccess() {
        DialogManager.clear();
        listener.callback(0, NdSdkFacade.getInstance().getUserInfo());
        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_account_success", "账号登录成功", "{\"source\":\"account\"}", "正常登录");
    }

    /**
     * Acts as the submit handler: a blank name or an empty password stops here with focus moved to
     * the offending field.
     */
    @Override
    public void hideProgress() {
        String userName = view.getUserName();
        String psw = view.getPassword();
        // The trim check also rejects names made only of spaces.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userName.trim())) {
            NdToast.showToast(view.getActivityContext(), Res.string.nd_account_check);
            view.getUserNameEt().requestFocus();
            return;
        }

        if (TextUtils.isEmpty(psw)) {
            // A monotonic clock keeps the throttle unaffected by wall-clock changes; e.g. toast at
            // 10000 ms, a tap at 12000 is silent (2000 ≤ 3000), one at 13500 shows it again.
            long cur = SystemClock.elapsedRealtime();
            if (cur - lastToastTime > 3000L) {
                NdToast.showToast(view.getActivityContext(), Res.string.nd_password_null);
                lastToastTime = SystemClock.elapsedRealtime();
            }
            view.getPasswordEt().requestFocus();
            return;
        }

        loginWithConfirm(userName, psw);
        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_login_submit", "账号密码页面，点击登录", "", "正常登录");
    }

    /**
     * For a guest without email, login happens only when the dialog is confirmed, and cancel
     * leaves the form as it is; otherwise login starts at once. The event after the branch is sent
     * in both cases.
     */
    private void loginWithConfirm(String name, String password) {
        if (NdSdkFacade.getInstance().isGuestWithoutEmail()) {
            AccountDialogs.showConfirmDialog(view.getActivityContext(), 0,
                    Res.string.nd_change_login_account_content, Res.string.nd_alert_default_cancel_tip,
                    Res.string.nd_alert_default_confirm_tip, new AlertCallback2() {

                        @Override
                        public void onConfirm() {
                            doLogin(name, password);
                            AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_guest_login_confirm", "切换游客账号时--点击二次确认登录按钮", "{}", "游客登录");
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        } else {
            doLogin(name, password);
        }

        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_guest_login_show", "切换游客账号时--弹出二次确认框", "{}", "游客登录");
    }

    @Override
    public void showProgress() {
        // Wraps the caller's listener: a failure shows either a toast or the failure dialog, and
        // every result, success included, is then forwarded with its message and code.
        NdCallbackListener<NdUserInfo> loginListener = new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int i, NdUserInfo userInfo) {
                if (i != 0) {
                    if (retryCount >= 2) {
                        showGuestLoginFailDialog();
                    } else {
                        retryCount++;
                        NdToast.httpToast(view.getActivityContext(), this, Res.string.nd_error_login_failed);
                    }
                }
                listener.setResult(getResult());
                listener.callback(i, userInfo);
            }
        };
        guestLogin(view, loginListener, false, false);
    }

    /**
     * Takes the raw password and hashes it here, so LoginRetryListener can call this again with
     * the same raw value; loading and the disabled button are undone in
     * LoginRequestListener.callback.
     */
    void doLogin(final String loginName, String password) {
        view.showLoading();
        view.setLoginEnable(false);
        String encodedPassword = XorCipher.hashWithSalt(password);
        
        android.content.Context context = view.getActivityContext();
        // The listener keeps the raw password, not the hashed one, for a retry after verification.
        LoginRequestListener loginListener = new LoginRequestListener(this, loginName, password);
        RequestFacade.loginWithCredentials(context, loginListener, loginName, encodedPassword, Platform.ACCOUNT.getCode(), false, false);
    }

    /**
     * Clears the password field, logs an exception event with the code and message, then shows a
     * toast. The caller hears of the error only when DialogManager has no dialog left open.
     */
    void onLoginFailed(int errorCode, NdCallbackListener<Void> callBack) {
        String errorMsg = callBack.getResult();
        view.clearPassword();
        AnalyticsHelper.exceptionEvent(view.getActivityContext(), new Exception("登录失败#" + errorCode + "#" + errorMsg), AnalyticsHelper.getExceptionLogLevel(errorCode), "正常登录");
        NdToast.httpToast(view.getActivityContext(), callBack, Res.string.nd_error_login_failed);
        if (DialogManager.isEmpty()) {
            listener.callback(errorCode, null);
        }
    }
}
