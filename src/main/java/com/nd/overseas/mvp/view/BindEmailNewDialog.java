/*
 * Shows a dialog for binding an email to the account, or changing it when the session already
 * holds one. onCreate reads the session's bind info and the app info, builds the presenter with
 * this dialog as its view, and finds and wires the widgets. Clicks in onClick pass the current
 * field text to the presenter. The view-interface methods below let the presenter highlight
 * fields, enable or disable the two buttons, relabel the send button and show or hide the password
 * layout. closeDialog also destroys the presenter, so the presenter lives exactly as long as the
 * dialog.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.presenter.BindEmailWithPasswordPresenter;
import com.nd.overseas.mvp.presenter.ipresenter.LoginInputPresenter;
import com.nd.overseas.mvp.view.iview.BindEmailView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.entity.BindEmailInfo;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.util.InputHelper;
import com.nd.overseas.util.NoSpaceInputFilter;
import com.nd.overseas.util.SdkUtil;

/**
 * @Description: 绑定邮箱
 */
public class BindEmailNewDialog extends BaseDialog implements BindEmailView, View.OnClickListener {
    /**
     * Not used by the dialog itself; it is only handed to the presenter in onCreate.
     */
    private String identityToken;
    private BindEmailInfo bindEmailInfo;
    private Button btnBindMail;
    private Button btnSendVerify;
    private LoginInputPresenter mPresenter;
    private TextView titleView;
    private EditText etEmailAddress, etVerifyCode;

    private CheckBox cbAgreement;
    private TextView mTvAgreement;
    private TextView mTvAgreementTip;

    /**
     * Shared by two paths: the presenter receives it, and onBack also calls it directly.
     */
    private NdCallbackListener<NdUserInfo> listener;

    private View mPasswordLayout;
    private EditText mEtPassword;
    private EditText mEtPasswordAgain;
    private ImageView mIvPasswordEye;
    private ImageView mIvPasswordAgainEye;
    private View mLayoutAgreeAndPrivacy;
    private View mTvEndUserAgree;
    private View mTvPrivacyPolicy;
    private View mTvPrivacyPolicyAnd;

    /**
     * Only stores the arguments; no view exists until onCreate runs.
     */
    public BindEmailNewDialog(Activity activity, String identityToken, NdCallbackListener<NdUserInfo> listener) {
        super(activity);
        this.identityToken = identityToken;
        this.listener= listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Res.layout.nd_dialog_account_bind_mail);
        // May be null; initEditTexts checks for that before entering change mode.
        bindEmailInfo = NdSdkFacade.getInstance().getSessionEntity();

        // The presenter gets this dialog as its view, plus the session info, token and listener.
        mPresenter =new BindEmailWithPasswordPresenter(this, bindEmailInfo,identityToken,listener);

        titleView = findViewById(Res.id.nd_tv_dialog_title);

        cbAgreement = findViewById(Res.id.nd_cb_agreement);
        mTvAgreementTip = findViewById(Res.id.nd_tv_show_agreement_tip);
        mTvAgreement = findViewById(Res.id.nd_tv_show_agreement);
        mLayoutAgreeAndPrivacy = findViewById(Res.id.nd_layout_agree_and_privacy);
        mTvEndUserAgree = findViewById(Res.id.nd_tv_end_user_agree);
        mTvPrivacyPolicy = findViewById(Res.id.nd_tv_privacy_policy);
        mTvPrivacyPolicyAnd = findViewById(Res.id.nd_tv_privacy_policy_and);

        NdAppInfo appInfo = NdSdkFacade.getInstance().getAppInfo();
        // A null app info is handled the same as the flag being off, so every agreement and policy
        // widget is hidden.
        if(appInfo != null && appInfo.isShowPrivacyAgree()) {
            if (isAr()) {
                mTvAgreement.setVisibility(View.GONE);
            } else {
                mTvAgreement.setVisibility(View.VISIBLE);
            }
            mTvAgreementTip.setVisibility(View.VISIBLE);
            cbAgreement.setVisibility(View.VISIBLE);
            // These views are null-checked because findViewById returns null when the layout has
            // no view with that id.
            if(mTvEndUserAgree != null) {
                mTvEndUserAgree.setVisibility(appInfo.isShowGameEndUserAgree() ? View.VISIBLE : View.GONE);
            }
            if(mTvPrivacyPolicy != null) {
                mTvPrivacyPolicy.setVisibility(appInfo.isShowGamePrivacyPolicy() ? View.VISIBLE : View.GONE);
                mTvPrivacyPolicyAnd.setVisibility(appInfo.isShowGamePrivacyPolicy() ? View.VISIBLE : View.GONE);
            }
            mTvAgreement.setVisibility(appInfo.isShow99AccountAgree() ? View.VISIBLE : View.GONE);
        }else {
            mTvAgreement.setVisibility(View.GONE);
            mTvAgreementTip.setVisibility(View.GONE);
            cbAgreement.setVisibility(View.GONE);
            if(mTvEndUserAgree != null) {
                mTvEndUserAgree.setVisibility(View.GONE);
            }
            if(mTvPrivacyPolicy != null) {
                mTvPrivacyPolicy.setVisibility(View.GONE);
                mTvPrivacyPolicyAnd.setVisibility(View.GONE);
            }
        }
        // initButtons must run before initEditTexts, which relabels btnBindMail when an email is
        // already bound; in the other order that call would hit a null button.
        initButtons();
        initEditTexts();
        // These listeners are attached even when the views were hidden above.
        mTvAgreementTip.setOnClickListener(this);
        mTvAgreement.setOnClickListener(this);
        mPasswordLayout = findViewById(Res.id.nd_layout_password);
        mEtPassword = findViewById(Res.id.nd_et_pwd);
        mEtPasswordAgain = findViewById(Res.id.nd_et_pwd_again);
        // Runs only after the email and code fields are found in initEditTexts and the password
        // fields just above. Called earlier, its null checks would silently skip those fields.
        filterSpaceEditText();
        mIvPasswordEye = findViewById(Res.id.nd_iv_password_eye);
        mIvPasswordEye.setOnClickListener(this);
        mIvPasswordAgainEye = findViewById(Res.id.nd_iv_password_eye_again);
        mIvPasswordAgainEye.setOnClickListener(this);

        if(mTvEndUserAgree != null) {
            mTvEndUserAgree.setOnClickListener(this);
        }
        if(mTvPrivacyPolicy != null) {
            mTvPrivacyPolicy.setOnClickListener(this);
        }
    }


    /**
     * True when the locale's language code contains "ar", e.g. "ar" gives true and "en" gives
     * false.
     */
    private boolean isAr() {
        if (getActivityContext().getResources().getConfiguration().locale.getLanguage().contains("ar")) {
            return true;
        }
        return false;
    }

    /**
     * The watchers here only ever clear the error highlight. Setting it is left to
     * emailInputHighLight and verifyInputHighLight.
     */
    private void initEditTexts() {
        etEmailAddress = (EditText) findViewById(Res.id.nd_et_bind_mail);
        etEmailAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged receives the text as it is after the edit. The highlight is
                // cleared when that text is empty or a valid email; invalid non-empty text keeps
                // it.
                if (s.toString().length() > 0) {
                    if (SdkUtil.checkEmailFormat(s.toString())) {
                        //输入合法，去除高亮显示，恢复为普通布局
                        InputHelper.setInputValid(etEmailAddress, true);
                    }
                } else {
                    InputHelper.setInputValid(etEmailAddress, true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Change mode: when the session already has an email, it is prefilled and locked, so
        // isEmailEnable returns false until enableEmailInput resets it. For example, a non-empty
        // session email gives the change-email title and a confirm button.
        if (bindEmailInfo != null && !TextUtils.isEmpty(bindEmailInfo.getEmail())) {
            if (titleView != null) {
                titleView.setText(Res.string.nd_change_email_title);
            }
            btnBindMail.setText(Res.string.nd_confirm);

            // setText fires the watcher above, so a valid stored email also clears any highlight
            // on the field.
            etEmailAddress.setText(bindEmailInfo.getEmail());
            etEmailAddress.setEnabled(false);
        }

        etVerifyCode = (EditText) findViewById(Res.id.nd_et_mail_verify_code);
        etVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as for the email field: empty text or text that passes
                // checkEmailVerifyCode clears the highlight, and other text leaves it unchanged.
                if (s.toString().length() > 0) {
                    if (SdkUtil.checkEmailVerifyCode(s.toString())) {
                        InputHelper.setInputValid(etVerifyCode, true);
                    }
                } else {
                    InputHelper.setInputValid(etVerifyCode, true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initButtons() {
        btnSendVerify = (Button) findViewById(Res.id.nd_btn_send_mail_verify_code);
        btnSendVerify.setOnClickListener(this);

        btnBindMail = (Button) findViewById(Res.id.nd_btn_bind_mail);
        btnBindMail.setOnClickListener(this);
    }

    @Override
    public void setSendVerifyButtonText(String text) {
        btnSendVerify.setText(text);
    }

    @Override
    public void emailInputHighLight() {
        // The highlight stays until the watcher sees valid or empty text.
        etEmailAddress.requestFocus();
        InputHelper.setInputValid(etEmailAddress, false);
    }

    @Override
    public void verifyInputHighLight() {
        // The field must be cleared before it is marked invalid. setText("") fires the watcher,
        // which marks empty text as valid, so in the reverse order the highlight would be erased
        // at once.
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

    /**
     * Undoes change mode: unlocks and empties the email field and restores the bind title and
     * button text.
     */
    @Override
    public void enableEmailInput() {
        if (etEmailAddress != null) {
            etEmailAddress.setEnabled(true);
            etEmailAddress.setText("");
        }

        if (btnBindMail != null) {
            btnBindMail.setText(Res.string.nd_btn_bind_email);
        }

        if (titleView != null) {
            titleView.setText(Res.string.nd_bind_email_title);
        }
    }

    @Override
    public boolean isEmailEnable() {
        if (etEmailAddress != null) {
            return etEmailAddress.isEnabled();
        }

        return false;
    }

    @Override
    public void clearVerifyInput() {
        etVerifyCode.setText("");
        etVerifyCode.requestFocus();
    }

    @Override
    protected int getTitleId() {
        return Res.string.nd_bind_email_title;
    }

    /**
     * The dialog is closed first, and then the presenter is released.
     */
    @Override
    public void closeDialog() {
        super.closeDialog();
        mPresenter.onDestroy();
    }

    /**
     * setFilters replaces the whole filter array on each field, so any filter set on it earlier no
     * longer applies.
     */
    private void filterSpaceEditText() {
        if (etEmailAddress != null) {
            etEmailAddress.setFilters(new InputFilter[]{new NoSpaceInputFilter()});
        }

        if (etVerifyCode != null) {
            etVerifyCode.setFilters(new InputFilter[]{new NoSpaceInputFilter()});
        }

        if (mEtPassword != null) {
            mEtPassword.setFilters(new InputFilter[]{new NoSpaceInputFilter()});
        }

        if (mEtPasswordAgain != null) {
            mEtPasswordAgain.setFilters(new InputFilter[]{new NoSpaceInputFilter()});
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. The send and bind buttons read the fields at click time, so the
        // presenter receives whatever text is current, including an empty string.
        int id = v.getId();
        if (id == Res.id.nd_btn_send_mail_verify_code) {
            mPresenter.sendCode(etEmailAddress.getText().toString());
        } else if (id == Res.id.nd_btn_bind_mail){
            mPresenter.login(etEmailAddress.getText().toString(), etVerifyCode.getText().toString());
        }else if (id == Res.id.nd_tv_show_agreement ||
                id ==Res.id.nd_tv_show_agreement_tip ) {
            mPresenter.showError();
        }else if (id == Res.id.nd_iv_password_eye) {
            mPresenter.bindInput(mEtPassword);
        } else if (id == Res.id.nd_iv_password_eye_again) {
            mPresenter.unbindInput(mEtPasswordAgain);
        } else if(id == Res.id.nd_tv_end_user_agree){
            mPresenter.submit();
        } else if(id == Res.id.nd_tv_privacy_policy){
            mPresenter.clearInput();
        }

    }

    @Override
    public boolean isAgreementChecked() {
        return cbAgreement.isChecked();
    }

    /**
     * After the base back handling, the listener receives code -12 and a null user.
     */
    @Override
    public void onBack() {
        super.onBack();
        if (listener != null) {
            listener.callback(-12, null);
        }
    }

    /**
     * These getters return null until onCreate has found the views.
     */
    @Override
    public EditText getPasswordEt() {
        return mEtPassword;
    }

    @Override
    public EditText getPasswordAgainEt() {
        return mEtPasswordAgain;
    }

    @Override
    public ImageView getIconEye() {
        return mIvPasswordEye;
    }

    @Override
    public ImageView getIconEyeAgain() {
        return mIvPasswordAgainEye;
    }

    /**
     * GONE, rather than INVISIBLE, removes the password block from the layout so it takes no
     * space.
     */
    @Override
    public void showPasswordLayout(boolean show) {
        if (mPasswordLayout != null) {
            if (show) {
                mPasswordLayout.setVisibility(View.VISIBLE);
            } else {
                mPasswordLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the highlight on each field that was found, leaving missing ones alone.
     */
    @Override
    public void setAllInputEtValid() {
        if (etEmailAddress != null) {
            InputHelper.setInputValid(etEmailAddress, true);
        }
        if (etVerifyCode != null) {
            InputHelper.setInputValid(etVerifyCode, true);
        }
        if (mEtPassword != null) {
            InputHelper.setInputValid(mEtPassword, true);
        }
        if (mEtPasswordAgain != null) {
            InputHelper.setInputValid(mEtPasswordAgain, true);
        }
    }
}
