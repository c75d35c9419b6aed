/*
 * Registration screen contract that exposes the username, password and verification-code fields as
 * widgets and strings, plus the agreement check, send-code countdown, register button state and
 * eye icon.
 */
package com.nd.overseas.mvp.view.iview;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public interface RegisterView extends ActivityView {
    boolean isAgreementChecked();

    EditText getUserNameEt();

    String getUserName();

    void setUserName(String userName);

    EditText getPasswordEt();

    String getPassword();

    void setPassword(String password);

    EditText getVerifyCodeEt();

    String getVerifyCode();

    TextView getVerifySendTv();

    void setRegisterVerifyTime(int time);

    void setRegisterBtn(boolean enable);

    ImageView getIconEye();

    void useRegisterVerify();
}
