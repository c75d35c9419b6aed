/*
 * Receives the outcome of a third-party login (start, success with a ThirdLoginInfo, cancel or
 * failure), plus logout and view teardown.
 */
package com.nd.overseas.mvp.presenter.ipresenter;

import com.nd.overseas.third.login.entity.ThirdLoginInfo;

public interface ThirdLoginPresenter {
    /**
     * 登录成功
     */
    void onLoginSuccess(ThirdLoginInfo token);

    void onLoginCancel();

    void onLoginStart();

    void onLoginFailed();

    void onDestroyView();

    void onLogout();
}
