/*
 * Shows the account registration dialog and works as the view side of a presenter pair. onCreate
 * inflates the themed layout, caches its views, installs input filters and wires clicks, then
 * initData sets the agreement areas' visibility from the app info and creates the
 * RegisterPresenter. Taps on the button and links go to that presenter, which reads and writes the
 * form through the RegisterView getters and setters. The callbacks useRegisterVerify and
 * setRegisterVerifyTime switch the form to the verification-code step and update its countdown
 * label. The four setup steps must run in that order, because the later ones dereference fields
 * that initView fills.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.manager.AccountDialogs;
import com.nd.overseas.mvp.presenter.ipresenter.PasswordPresenter;
import com.nd.overseas.mvp.presenter.RegisterPresenter;
import com.nd.overseas.mvp.view.iview.RegisterView;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.util.ClickGuard;
import com.nd.overseas.util.NoSpaceInputFilter;

/**
 * explain：注册弹框
 */
public class RegisterDialog extends BaseDialog implements RegisterView, View.OnClickListener {


    private EditText mEtUserName;
    private EditText mEtPassword;
    private EditText mEtVerifyCode;
    private TextView mTvVerifySend;
    private ImageView mIvUsernameIco;
    private Button mBtnRegister;
    private TextView mTvOtherLogin;
    private CheckBox mCbAgreement;
    private ImageView mIvPasswordEye;
    private LinearLayout mLlPassword;
    private LinearLayout mLlVerifyCode;
    private View mLlAgreement;
    private TextView mTvAgreementTip;
    private TextView mTvAgreement;

    /**
     * Created in initData, so onClick and onBack rely on onCreate having run before any call
     * reaches them.
     */
    private PasswordPresenter mPresenter;
    /**
     * The caller's result listener. It goes to the presenter and, unchanged, to the login dialog
     * opened from the other-account link.
     */
    private NdCallbackListener<NdUserInfo> listener;
    private View mLlAgreeAndPrivacy;
    private TextView mTvEndUserAgree;
    private TextView mTvPrivacyPolicy;
    private TextView mTvPrivacyPolicyAnd;

    public RegisterDialog(Activity activity, NdCallbackListener<NdUserInfo> listener) {
        super(activity);
        this.listener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Several views below are looked up and then null-checked, so this code tolerates a layout
        // that lacks the agreement links, the verify-send label or the other-login link.
        setContentView(ThemeRes.layout.nd_dialog_register);
        initView();
        filterSpaceEditText();
        bindEvent();
        initData();
    }

    private void initView() {
        setCloseBtnUI();
        mEtUserName = findViewById(Res.id.nd_et_username);
        mEtPassword = findViewById(Res.id.nd_et_pwd);
        mLlPassword = findViewById(Res.id.nd_ll_password);
        mIvPasswordEye = findViewById(Res.id.nd_iv_password_eye);

        mEtVerifyCode = findViewById(Res.id.nd_et_verify_code);
        mLlVerifyCode = findViewById(Res.id.nd_ll_verify_code);
        mTvVerifySend = findViewById(Res.id.nd_tv_verify_send);

        mIvUsernameIco = findViewById(Res.id.nd_iv_username_ico);
        mBtnRegister = findViewById(Res.id.nd_tv_confirm_btn_confirm);
        mTvOtherLogin = findViewById(Res.id.nd_other_account_login);

        mLlAgreement = findViewById(Res.id.nd_ll_agreement);
        mCbAgreement = findViewById(Res.id.nd_cb_agreement);
        mTvAgreement = findViewById(Res.id.nd_tv_show_agreement);
        mTvAgreementTip = findViewById(Res.id.nd_tv_show_agreement_tip);

        mLlAgreeAndPrivacy = findViewById(Res.id.nd_layout_agree_and_privacy);
        mTvEndUserAgree = findViewById(Res.id.nd_tv_end_user_agree);
        mTvPrivacyPolicy = findViewById(Res.id.nd_tv_privacy_policy);
        mTvPrivacyPolicyAnd = findViewById(Res.id.nd_tv_privacy_policy_and);

        NdSdkFacade.getInstance().getAppInfo();
        // Under this theme the three agreement links are underlined. The flag is OR-ed into the
        // existing paint flags, which keeps whatever flags the layout already set.
        if (NdSdkFacade.getInstance().isCopTheme()) {
            if (mLlAgreement != null) {
                mTvAgreement.getPaint().setAntiAlias(true);
                mTvAgreement.getPaint().setFlags(mTvAgreement.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
            if (mTvEndUserAgree != null) {
                mTvEndUserAgree.getPaint().setAntiAlias(true);
                mTvEndUserAgree.getPaint().setFlags(mTvEndUserAgree.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
            if (mTvPrivacyPolicy != null) {
                mTvPrivacyPolicy.getPaint().setAntiAlias(true);
                mTvPrivacyPolicy.getPaint().setFlags(mTvPrivacyPolicy.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
        }


        LoginIconConfig.display(findViewById(Res.id.nd_iv_logo));
        // All three conditions must hold; otherwise the title keeps the layout's text.
        if (NdSdkFacade.getInstance().isCopU3dTheme()) {
            if (NdSdkFacade.getInstance().getAppInfo() != null) {
                // XMT渠道使用注册标题
                if (NdSdkFacade.getInstance().getAppInfo().isCopU3dXMTChannel()) {
                    //初始化绑定view
                    TextView textView = findViewById(Res.id.nd_tv_dialog_title);
                    if (textView != null) {
                        //设置SDK title的内容
                        textView.setText(Res.string.nd_id_register_title);
                    }
                }
            }
        }

    }

    /**
     * 无用户信息、不显示关闭图标和快速登录列表且主登录方式为注册时，隐藏关闭按钮
     */
    private void setCloseBtnUI() {
        if (NdSdkFacade.getInstance().getUserInfo() == null) {
            NdAppInfo appInfo = NdSdkFacade.getInstance().getAppInfo();
            if (!appInfo.isShowLoginCloseIcon() && !appInfo.isShowFastLoginList()) {
                if (appInfo.getMainLoginType() == MainLoginType.REGISTER) {
                    View closeView = findViewById(Res.id.nd_iv_dialog_close);
                    if (closeView != null) {
                        closeView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * The register button, agreement link and password eye are bound without a null check, so
     * every layout used here must contain them; the other three views are optional.
     */
    private void bindEvent() {
        mBtnRegister.setOnClickListener(this);
        if (mTvOtherLogin != null) {
            mTvOtherLogin.setOnClickListener(this);
        }
        mTvAgreement.setOnClickListener(this);
        mIvPasswordEye.setOnClickListener(this);
        if (mTvVerifySend != null) {
            mTvVerifySend.setOnClickListener(this);
        }
        if (mTvEndUserAgree != null) {
            mTvEndUserAgree.setOnClickListener(this);
        }
        if (mTvPrivacyPolicy != null) {
            mTvPrivacyPolicy.setOnClickListener(this);
        }
    }

    /**
     * Visibility is decided in two passes. The first pass reads the privacy flags in the app info;
     * the second, which runs only under the cop theme, checks whether verification-code
     * registration is enabled and can hide areas the first pass showed. For example, with the
     * privacy agreement on, the end-user agreement on and the privacy policy off, the link row
     * shows only the end-user link and the connector text stays hidden.
     */
    private void initData() {
        NdAppInfo appInfo = NdSdkFacade.getInstance().getAppInfo();
        // INVISIBLE rather than GONE keeps the space of both areas, so the dialog's height does
        // not change when the agreements are switched off.
        if (!appInfo.isShowPrivacyAgree()) {
            hideAgreement();
            hideAgreeAndPrivacy();
        } else {
            if (mLlAgreement != null) {
                mLlAgreement.setVisibility(View.VISIBLE);
                mCbAgreement.setVisibility(View.VISIBLE);
                mTvAgreementTip.setVisibility(View.VISIBLE);
                if (mTvAgreement != null)
                    mTvAgreement.setVisibility(appInfo.isShow99AccountAgree() ? View.VISIBLE : View.GONE);
            }

            if (mLlAgreeAndPrivacy != null) {
                if (!appInfo.isShowGameEndUserAgree() && !appInfo.isShowGamePrivacyPolicy()) {
                    hideAgreeAndPrivacy();
                } else {
                    mLlAgreeAndPrivacy.setVisibility(View.VISIBLE);
                    if (mTvEndUserAgree != null) {
                        mTvEndUserAgree.setVisibility(appInfo.isShowGameEndUserAgree() ? View.VISIBLE : View.GONE);
                    }
                    if (mTvPrivacyPolicy != null) {
                        mTvPrivacyPolicy.setVisibility(appInfo.isShowGamePrivacyPolicy() ? View.VISIBLE : View.GONE);
                    }
                    if (mTvPrivacyPolicyAnd != null) {
                        // The connector between the two links is shown only when both links are
                        // shown.
                        mTvPrivacyPolicyAnd.setVisibility((appInfo.isShowGameEndUserAgree() && appInfo.isShowGamePrivacyPolicy()) ? View.VISIBLE : View.GONE);
                    }

                }
            }
        }

        mPresenter = new RegisterPresenter(this, listener);
        // Outside the cop theme, the presenter's onExit is called and setup ends here. The
        // register button then keeps its layout text and the verify-mode handling below never
        // runs.
        if (!NdSdkFacade.getInstance().isCopTheme()) {
            mPresenter.onExit();
            return;
        }
        // 需要验证码注册时，先隐藏协议区域
        if (NdSdkFacade.getInstance().getExtraConfig().registerVerifyEnabled) {
            // The areas are hidden only when they would otherwise be shown; useRegisterVerify
            // makes the containers visible again once the code step starts.
            if (appInfo.isShowPrivacyAgree()) {
                if (mLlAgreement != null) {
                    mLlAgreement.setVisibility(View.INVISIBLE);
                }
                if (mLlAgreeAndPrivacy != null) {
                    mLlAgreeAndPrivacy.setVisibility(View.INVISIBLE);
                }
            }
            mBtnRegister.setText(Res.string.nd_register_verify_text);
        } else {
            // With the privacy agreement off, this branch leaves the areas as the first pass hid
            // them.
            if (appInfo.isShowPrivacyAgree()) {
                if (mLlAgreement != null) {
                    mLlAgreement.setVisibility(View.VISIBLE);
                }
                if (mLlAgreeAndPrivacy != null) {
                    mLlAgreeAndPrivacy.setVisibility(View.VISIBLE);
                }
            }
            mBtnRegister.setText(Res.string.nd_register_confirm_text);
        }
    }

    /**
     * Every child is made INVISIBLE along with the container. The children are reached only when
     * the container exists, so the check box and tip are assumed present whenever it is.
     */
    private void hideAgreement() {
        if (mLlAgreement != null) {
            mLlAgreement.setVisibility(View.INVISIBLE);
            mCbAgreement.setVisibility(View.INVISIBLE);
            mTvAgreementTip.setVisibility(View.INVISIBLE);
            if (mTvAgreement != null) {
                mTvAgreement.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void hideAgreeAndPrivacy() {
        if (mLlAgreeAndPrivacy != null) {
            mLlAgreeAndPrivacy.setVisibility(View.INVISIBLE);
            if (mTvEndUserAgree != null) {
                mTvEndUserAgree.setVisibility(View.INVISIBLE);
            }
            if (mTvPrivacyPolicy != null) {
                mTvPrivacyPolicy.setVisibility(View.INVISIBLE);
            }
            if (mTvPrivacyPolicyAnd != null) {
                mTvPrivacyPolicyAnd.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * setFilters replaces the whole filter array, so any filter the layout declared for these
     * fields, such as a maximum length, no longer applies once this runs.
     */
    private void filterSpaceEditText() {
        // 过滤用户名输入框内空格输入
        if (mEtUserName != null) {
            mEtUserName.setFilters(new InputFilter[]{new NoSpaceInputFilter()});
        }
        // 过滤密码输入框内空格输入
        if (mEtPassword != null) {
            mEtPassword.setFilters(new InputFilter[]{new NoSpaceInputFilter()});
        }
    }

    /**
     * Only the register button and the verify-send label go through ClickGuard; when it reports a
     * fast click, the tap is logged and dropped. Every other view id maps to one presenter call,
     * and ids that match none are ignored.
     */
    @Override
    public void onClick(View v) {
        // 拦截快速重复点击注册和发送验证码
        if ((v.getId() == Res.id.nd_tv_verify_send
                || v.getId() == Res.id.nd_tv_confirm_btn_confirm)
                && ClickGuard.isFastClick()) {
            LogDebug.w("RegisterDialog", "点击注册过快，已拦截！", getActivityContext());
            return;
        }
        if (v.getId() == Res.id.nd_tv_confirm_btn_confirm) {
            mPresenter.onBack();
        } else if (v.getId() == Res.id.nd_other_account_login) {
            // This dialog is not dismissed here; the login dialog opens with an empty string, true
            // and the same listener.
            AccountDialogs.showLoginDialog(getActivityContext(), "", true, listener);
        } else if (v.getId() == Res.id.nd_iv_password_eye) {
            mPresenter.bindInput(mEtPassword);
        } else if (v.getId() == Res.id.nd_tv_show_agreement) {
            mPresenter.showError();
        } else if (v.getId() == Res.id.nd_tv_end_user_agree) {
            mPresenter.onSubmit();
        } else if (v.getId() == Res.id.nd_tv_privacy_policy) {
            mPresenter.clearInput();
        } else if (v.getId() == Res.id.nd_tv_verify_send) {
            mPresenter.onPrevious();
        }
    }

    @Override
    public EditText getUserNameEt() {
        return mEtUserName;
    }

    /**
     * Each getter reads the field's text at call time, so it returns what the input filters let
     * through.
     */
    @Override
    public String getPassword() {
        return mEtPassword.getText().toString();
    }

    @Override
    public EditText getPasswordEt() {
        return mEtPassword;
    }

    @Override
    public String getVerifyCode() {
        return mEtVerifyCode.getText().toString();
    }


    @Override
    public TextView getVerifySendTv() {
        return mTvVerifySend;
    }

    @Override
    public EditText getVerifyCodeEt() {
        return mEtVerifyCode;
    }

    @Override
    public String getUserName() {
        return mEtUserName.getText().toString();
    }

    @Override
    public void setPassword(String str) {
        mEtPassword.setText(str);
    }

    @Override
    public void setUserName(String str) {
        mEtUserName.setText(str);
    }

    @Override
    public void setRegisterBtn(boolean enable) {
        mBtnRegister.setEnabled(enable);
    }

    @Override
    public ImageView getIconEye() {
        return mIvPasswordEye;
    }

    /**
     * Back handling goes to the presenter's onReset.
     */
    @Override
    public void onBack() {
        mPresenter.onReset();
    }

    @Override
    public boolean isAgreementChecked() {
        return mCbAgreement.isChecked();
    }

    /**
     * Switches the form to the code step. The button shows the confirm text, the username is
     * locked and recoloured, the password row leaves the layout, and the code row and both
     * agreement containers are shown. These containers are made visible without the null checks
     * used in initData, so the layout must contain them. Children hidden earlier by hideAgreement
     * or hideAgreeAndPrivacy stay INVISIBLE inside a visible container.
     */
    @Override
    public void useRegisterVerify() {
        mBtnRegister.setText(LanguageUtils.getString(getContext(), Res.string.nd_register_confirm_text));
        mPresenter.onCancel();
        mEtUserName.setEnabled(false);
        mLlPassword.setVisibility(View.GONE);
        mLlAgreement.setVisibility(View.VISIBLE);
        mLlVerifyCode.setVisibility(View.VISIBLE);
        mLlAgreeAndPrivacy.setVisibility(View.VISIBLE);
        mEtUserName.setTextColor(ContextCompat.getColor(getContext(), ThemeRes.color.nd_input_lock_color));
        mIvUsernameIco.setImageDrawable(ContextCompat.getDrawable(getContext(), ThemeRes.drawable.nd_icon_pwd));
    }

    /**
     * A positive count builds the label from three parts: the formatted time text in the time
     * colour, a space, then the resend text in the code colour. For times = 30, the first part is
     * the nd_register_resend_time string formatted with 30. Zero or a negative count restores the
     * plain send label in the register-button colour.
     */
    @Override
    public void setRegisterVerifyTime(int times) {
        if (times > 0) {
            String verifyText = LanguageUtils.getString(getContext(), Res.string.nd_register_resend_text);
            String times1 = LanguageUtils.getString(getContext(), Res.string.nd_register_resend_time, times);
            SpannableString tipStr = new SpannableString(times1);
            tipStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), ThemeRes.color.nd_input_time_color)), 0, times1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString str = new SpannableString(verifyText);
            str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), ThemeRes.color.nd_input_code_color)), 0, verifyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvVerifySend.setText(new SpannableStringBuilder()
                    .append(tipStr).append(" ")
                    .append(str));
        } else {
            // The base colour set here stays on the view, but during a countdown the spans cover
            // the whole text and override it.
            mTvVerifySend.setTextColor(ContextCompat.getColor(getContext(), ThemeRes.color.nd_register_btn_color));
            mTvVerifySend.setText(LanguageUtils.getString(getContext(), Res.string.nd_register_verify_send));
        }
    }
}
