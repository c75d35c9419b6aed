package com.nd.overseas.mvp.view.iview;

import android.widget.EditText;
import android.widget.ImageView;

/**
 * E-mail bind screen that also sets a password for the account.
 */
public interface BindEmailView extends BindEmailCodeView {
    void enableEmailInput();

    boolean isEmailEnable();

    EditText getPasswordEt();

    EditText getPasswordAgainEt();

    ImageView getIconEye();

    ImageView getIconEyeAgain();

    void showPasswordLayout(boolean show);

    void setAllInputEtValid();
}
