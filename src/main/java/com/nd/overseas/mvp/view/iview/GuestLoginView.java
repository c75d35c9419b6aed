package com.nd.overseas.mvp.view.iview;

import android.widget.EditText;

/**
 * Guest-to-account login screen: user name and password fields and the login button state.
 */
public interface GuestLoginView extends ActivityView {
    String getUserName();

    EditText getUserNameEt();

    String getPassword();

    EditText getPasswordEt();

    void clearPassword();

    void setLoginEnable(boolean enable);
}
