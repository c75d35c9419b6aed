/*
 * Declares the actions of a verification-code screen, from binding a phone with a code through
 * checking, submitting, error display and teardown.
 */
package com.nd.overseas.mvp.presenter.ipresenter;

public interface CodePresenter {

    void bindAccount(String phone, String code);

    void submit();

    void showError();

    void verifyCode(String code);

    void clearInput();
    void onDestroy();
}
