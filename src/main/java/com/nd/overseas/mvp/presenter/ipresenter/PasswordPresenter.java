/*
 * Declares the actions of a password screen: navigation and cancel, reset, attaching the
 * old-password input, submit, error display and clearing.
 */
package com.nd.overseas.mvp.presenter.ipresenter;

import android.widget.EditText;

public interface PasswordPresenter {

    void onCancel();

    void onExit();

    void onPrevious();

    void onReset();

    void bindInput(EditText oldPassword);

    void onSubmit();

    void showError();

    void clearInput();

    void onBack();
}
