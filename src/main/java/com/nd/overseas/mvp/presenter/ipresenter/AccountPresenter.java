/*
 * Declares the user actions a view forwards to an account presenter, from start and refresh
 * through renaming, binding, unbinding, logout and onward navigation.
 */
package com.nd.overseas.mvp.presenter.ipresenter;

import com.nd.overseas.third.login.entity.ThirdLoginInfo;

public interface AccountPresenter {

    void onStart();

    void onAccountSelected(ThirdLoginInfo info);

    void onRefresh();

    void onUpdate();

    void onNameChanged(String text);

    void onBind();

    void onUnbind();

    void onLogout();

    void onKeep();

    void onNext();

    void onHide();
}
