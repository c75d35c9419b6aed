/*
 * Wires the e-mail bind screen to a BindEmailPresenter made in onCreate. Clicks pass trimmed input
 * to it, and it drives the screen back through the BindEmailCodeView methods below. Closing and
 * back both destroy the presenter. Back also tells the listener -12, the same code
 * loginWithThirdInfo uses for cancel.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.nd.overseas.mvp.presenter.BindEmailPresenter;
import com.nd.overseas.mvp.presenter.ipresenter.CodePresenter;
import com.nd.overseas.mvp.view.iview.BindEmailCodeView;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.util.InputHelper;

/**
 * Binds an e-mail address to the account with a code sent to it (the flow before the one that
 * also sets a password).
 */
public class BindEmailDialog extends BaseDialog implements BindEmailCodeView, View.OnClickListener {
    /**
     * Given to the presenter and called directly on back, so it must not be null.
     */
    private final NdCallbackListener<NdUserInfo> listener;
    private CodePresenter mPresenter;
    private EditText etEmail;
    private EditText etVerifyCode;
    private Button btnSendVerify;
    private Button btnBindMail;
    private CheckBox cbAgreement;

    public BindEmailDialog(Activity activity, NdCallbackListener<NdUserInfo> listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout.nd_dialog_account_bind_mail);
        // Created in onCreate, so mPresenter is null until the dialog is first shown.
        mPresenter = new BindEmailPresenter(this, listener);

        etEmail = (EditText) findViewById(Res.id.nd_et_bind_mail);
        etVerifyCode = (EditText) findViewById(Res.id.nd_et_mail_verify_code);
        btnSendVerify = (Button) findViewById(Res.id.nd_btn_send_mail_verify_code);
        btnBindMail = (Button) findViewById(Res.id.nd_btn_bind_mail);
        cbAgreement = (CheckBox) findViewById(Res.id.nd_cb_agreement);
        btnSendVerify.setOnClickListener(this);
        btnBindMail.setOnClickListener(this);
        findViewById(Res.id.nd_tv_show_agreement).setOnClickListener(this);
        findViewById(Res.id.nd_tv_privacy_policy).setOnClickListener(this);
    }

    @Override
    protected int getTitleId() {
        return Res.string.nd_bind_email_title;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == Res.id.nd_btn_send_mail_verify_code) {
            mPresenter.verifyCode(etEmail.getText().toString().trim());
        } else if (id == Res.id.nd_btn_bind_mail) {
            mPresenter.bindAccount(etEmail.getText().toString().trim(), etVerifyCode.getText().toString().trim());
        } else if (id == Res.id.nd_tv_show_agreement) {
            // The agreement link calls submit and the privacy link calls clearInput.
            mPresenter.submit();
        } else if (id == Res.id.nd_tv_privacy_policy) {
            mPresenter.clearInput();
        }
    }

    @Override
    public void closeDialog() {
        super.closeDialog();
        // Runs for every close, so the presenter is destroyed whichever path ends the dialog.
        mPresenter.onDestroy();
    }

    @Override
    public void onBack() {
        // The presenter is destroyed here as well as in closeDialog, and then the listener hears
        // -12 with no user.
        super.onBack();
        mPresenter.onDestroy();
        listener.callback(-12, null);
    }

    @Override
    public void setSendVerifyButtonText(String text) {
        btnSendVerify.setText(text);
    }

    @Override
    public void emailInputHighLight() {
        etEmail.requestFocus();
        // Unlike the code field, the typed address is kept; it is only focused and marked invalid.
        InputHelper.setInputValid(etEmail, false);
    }

    @Override
    public void verifyInputHighLight() {
        // A rejected code is wiped and marked invalid so the user types it again.
        etVerifyCode.setText("");
        etVerifyCode.requestFocus();
        InputHelper.setInputValid(etVerifyCode, false);
    }

    @Override
    public void switchSendVerifyButtonState(boolean state) {
        btnSendVerify.setEnabled(state);
    }

    @Override
    public void switchBindEmailButtonState(boolean state) {
        btnBindMail.setEnabled(state);
    }

    @Override
    public void clearVerifyInput() {
        // Clears and focuses, but unlike verifyInputHighLight it does not mark the field invalid.
        etVerifyCode.setText("");
        etVerifyCode.requestFocus();
    }

    @Override
    public boolean isAgreementChecked() {
        // Read by the presenter; the dialog itself never checks it.
        return cbAgreement.isChecked();
    }
}
