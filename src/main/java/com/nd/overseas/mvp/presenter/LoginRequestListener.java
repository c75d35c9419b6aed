/*
 * Handles the reply to a credential request sent by AccountLoginPresenter.doLogin, keeping the
 * presenter, user name and raw password so a retry can repeat it. Code 0 goes to onLoginSuccess.
 * The graphics-verification code hides the view and opens the verify dialog with a
 * LoginRetryListener. Any other code is logged and passed to onLoginFailed.
 */
package com.nd.overseas.mvp.presenter;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.mvp.manager.AccountDialogs;
import com.nd.overseas.request.util.NdErrorCode;
import com.nd.overseas.sdk.NdCallbackListener;

/**
 * 登录请求监听类，用于处理登录请求结果
 *
 */
class LoginRequestListener extends NdCallbackListener<Void> {

    final AccountLoginPresenter presenter;
    final String username;
    final String password;

    LoginRequestListener(AccountLoginPresenter presenter, String username, String password) {
        this.presenter = presenter;
        this.username = username;
        this.password = password;
    }

    @Override
    public void callback(int i, Void v) {
        // The message is copied and the form restored before branching, so each outcome leaves the
        // button enabled.
        presenter.listener.setResult(getResult());
        presenter.view.hideLoading();
        presenter.view.setLoginEnable(true);

        if (i == 0) {
            presenter.onLoginSuccess();
            return;
        }

        // 需要图形验证码
        if (i == NdErrorCode.ND_COM_PLATFORM_NEED_GRAPHICS_VERIFY) {
            presenter.view.hide();
            AccountDialogs.showGraphicsVerifyDialog(presenter.view.getActivityContext(),
                    new LoginRetryListener(this, i));
            return;
        }
        
        String str = "{\"errorCode\":" + i + ", \"errorMsg\":\"" + getResult() + "\"}";
        AnalyticsHelper.customEvent(presenter.view.getActivityContext(), "ndsdk_login_fail", "账号登录失败", str, "正常登录", true);
        presenter.onLoginFailed(i, this);
    }
}
