/*
 * Declares how a view reports a switched account, a loading state and its own teardown.
 */
package com.nd.overseas.mvp.presenter.ipresenter;

import com.nd.overseas.third.login.entity.ThirdLoginInfo;

/**
 * 切换账号逻辑
 */
public interface AccountSwitchPresenter {

    void onAccountSwitched(ThirdLoginInfo token);

    void setLoading(boolean loading);

    void onDestroy();
}
