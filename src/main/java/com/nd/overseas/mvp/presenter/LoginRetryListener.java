/*
 * Receives the graphics-verify dialog result. On 0, doLogin runs again with the stored name and
 * raw password, hashing it afresh with a new LoginRequestListener. Otherwise it logs and reports
 * failure with the original login error code.
 */
package com.nd.overseas.mvp.presenter;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.sdk.NdCallbackListener;

/**
 * 登录重试监听类
 *
 */
class LoginRetryListener extends NdCallbackListener<Void> {
    final int errorCode;
    final LoginRequestListener outer;

    LoginRetryListener(LoginRequestListener outer, int errorCode) {
        this.outer = outer;
        this.errorCode = errorCode;
    }

    @Override
    public void callback(int i, Void v) {
        if (i == 0) {
            outer.presenter.doLogin(outer.username, outer.password);
            return;
        }

        String msg = getResult();
        String str = "{\"errorCode\":" + errorCode + ", \"errorMsg\":\"" + msg	+ "\"}";
        AnalyticsHelper.customEvent(outer.presenter.view.getActivityContext(), "ndsdk_login_fail", "账号登录失败", str, "正常登录", true);
        outer.presenter.onLoginFailed(errorCode, this);
    }
}
