package com.nd.overseas.mvp.view.iview;

/**
 * E-mail bind screen with a code sent to the address: the fields, the send button and its count
 * down, and the bind button.
 */
public interface BindEmailCodeView extends ActivityView {
    void setSendVerifyButtonText(String text);

    void emailInputHighLight();

    void verifyInputHighLight();

    void switchSendVerifyButtonState(boolean state);

    void switchBindEmailButtonState(boolean state);

    void clearVerifyInput();

    boolean isAgreementChecked();
}
