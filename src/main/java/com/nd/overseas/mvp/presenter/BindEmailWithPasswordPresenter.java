/*
 * Drives binding an email, with an optional password, to an account through a BindEmailView.
 * sendCode requests a code, either for the entered email or, when the email field is disabled, for
 * the account alone. On success it starts a 120-second countdown and may ask for a password. login
 * is the completion step: it checks that a code was sent, checks the inputs, checks the passwords
 * when they are required and checks the agreement, then calls requestVerifyCode. If that reply
 * carries a token, the token is stored, emailBound is set and the inputs and countdown are reset
 * for another send. A reply without a token leads to loginAndCache, which refreshes the session
 * and notifies the login callback. The flags codeSent, passwordRequired and emailBound, together
 * with emailToken, carry state between these calls.
 */
package com.nd.overseas.mvp.presenter;

import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.presenter.ipresenter.LoginInputPresenter;
import com.nd.overseas.mvp.view.AgreementDialog;
import com.nd.overseas.mvp.view.WebAgreementDialog;
import com.nd.overseas.mvp.view.iview.BindEmailView;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.request.entity.BindEmailInfo;
import com.nd.overseas.request.sdk.ToastHelper;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.util.CountDownTimer2;
import com.nd.overseas.util.DeviceUtils2;
import com.nd.overseas.util.InputHelper;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.util.TextCodec;
import com.nd.overseas.widget.NdToast;

import java.util.Locale;

/**
 * 绑定邮箱(密码保护)
 */
public class BindEmailWithPasswordPresenter implements LoginInputPresenter {
    // 绑定邮箱对话框
    private BindEmailView view;
    /**
     * Reset to false on every send and set true only by a successful reply that asks for it, so
     * login checks passwords only when the latest send required them.
     */
    private boolean passwordRequired;  // 是否需要输入密码
    /**
     * Both flags start true and are flipped by bindInput and unbindInput. Each flag only chooses
     * which input type and icon the next call applies.
     */
    private boolean passwordConcealed = true;          // 用户输入的密码是否明文展示
    private boolean againPasswordConcealed = true;          // 用户输入的重复的密码是否明文展示
    private CountDownTimer2 countDownTimer;
    /**
     * May be null; after a successful re-login only its email is updated.
     */
    private BindEmailInfo userEntity;
    /**
     * Sent with every code request. When the email field is disabled, it is sent with a null
     * email.
     */
    private String account;
    /**
     * Null until a bind reply returns a token; every later bind request sends it back.
     */
    private String emailToken;        // 可为空。验证邮箱的token
    /**
     * Never reset once set, not even when a token reply resets the send button, so later login
     * calls do not ask for a new send.
     */
    private boolean codeSent = false; // 已发送验证码
    /**
     * Set after a token reply. From then on, a successful send always hides the password fields.
     */
    private boolean emailBound;       // 是否已绑定过邮箱
    // 登录回调
    private NdCallbackListener<NdUserInfo> loginCallback;

    public BindEmailWithPasswordPresenter(BindEmailView view, BindEmailInfo userEntity, String account, NdCallbackListener<NdUserInfo> loginCallback) {
        this.view = view;
        this.userEntity = userEntity;
        this.account = account;
        this.loginCallback = loginCallback;
        this.countDownTimer = new CountDownTimer2();
    }

    @Override
    public void onDestroy() {
        countDownTimer.cancel();
    }

    @Override
    public void showError() {
        // Same flow as BindEmailPresenter.showError: hide this dialog, then open the native
        // AgreementDialog or the web one with the built URL.
        view.hide();
        String agreementUrl = NdSdkFacade.getInstance().getExtraConfig().agreementUrl;
        if (TextUtils.isEmpty(agreementUrl)) {
            DialogManager.showDialog(AgreementDialog.class, view.getActivityContext());
            return;
        }

        Class<WebAgreementDialog> clazz = WebAgreementDialog.class;

        String language = DeviceUtils2.getLanguage(view.getActivityContext());
        Locale locale = NdSdkFacade.getInstance().getLocale2(language, true);
        // For example, language "en" and country "US" give "<agreementUrl>?language=en-us".
        String url = String.format("%1$s?language=%2$s-%3$s",
                agreementUrl, locale.getLanguage(), locale.getCountry().toLowerCase());

        DialogManager.showDialog(clazz, view.getActivityContext(),
                new Class[]{String.class},
                new Object[]{url});
    }

    @Override
    public void clearInput() {
        // Opens the privacy policy page only.
        AgreementPresenter.showPrivacyPolicy(view);
    }

    /**
     * 启动倒计时定时器
     */
    private void startCountdown() {
        // The label starts at 120; each tick then shows 120 minus the elapsed seconds, and the
        // finish restores the normal send label.
        String message = LanguageUtils.getString(view.getActivityContext(), Res.string.nd_timer_count_down, 120);
        view.switchSendVerifyButtonState(false);
        view.setSendVerifyButtonText(message);
        countDownTimer.start(1000L, 1000L, 120, new CountDownTimer2.TickListener() {
            @Override
            public void onTick(int elapsedSeconds) {
                String message = LanguageUtils.getString(view.getActivityContext(), Res.string.nd_timer_count_down, 120 - elapsedSeconds);
                view.setSendVerifyButtonText(message);
            }

            @Override
            public void onFinish() {
                view.switchSendVerifyButtonState(true);
                view.setSendVerifyButtonText(LanguageUtils.getString(view.getActivityContext(), Res.string.nd_btn_send_verify_code));
            }
        });
    }

    /**
     * 校验验证码
     */
    private boolean validateVerifyCode(String email) {
        if (TextUtils.isEmpty(email)) {
            view.verifyInputHighLight();
            NdToast.showToast(view.getActivityContext(), Res.string.nd_error_verify_code_empty);
            return true;
        } else if (!SdkUtil.checkEmailVerifyCode(email)) {
            view.verifyInputHighLight();
            NdToast.showToast(view.getActivityContext(), Res.string.nd_error_verify_code_format_invalid);
            return true;
        }
        return false;
    }

    /**
     * 发送验证码
     *
     * @param email 邮箱
     */
    @Override
    public void sendCode(String email) {
        // When the email field is disabled, the email is not checked and the code request goes by
        // account alone.
        if (view.isEmailEnable() && validateEmail(email)) {
            return;
        }
        view.showLoading();
        view.clearVerifyInput();
        // Cleared before the request, so a failed send also leaves passwords not required until a
        // later successful reply asks again.
        passwordRequired = false;

        NdCallbackListener<String> listener = new NdCallbackListener<String>() {
            @Override
            public void callback(int statusCode, String data) {
                view.hideLoading();
                if (statusCode == 0) {
                    NdToast.showToast(view.getActivityContext(), Res.string.nd_success_send_verify_code);
                    startCountdown();
                    // Reply data "true" asks for a password. It counts only for an editable email
                    // field that has not been bound in this dialog; any other reply, such as
                    // "false" or null, hides the password fields.
                    if(view.isEmailEnable() && "true".equals(data) && !emailBound) {
                        view.showPasswordLayout(true);
                        passwordRequired = true;
                    } else {
                        view.showPasswordLayout(false);
                    }
                    // Set only on success; login refuses to run until this is true.
                    codeSent = true;

                } else {
                    NdToast.httpToast(view.getActivityContext(), this, Res.string.nd_error_send_verify_code_failed);
                }
            }
        };

        if (!view.isEmailEnable()) {
            RequestFacade.sendSmsCode(view.getActivityContext(), listener, null, account);
        } else {
            RequestFacade.sendSmsCode(view.getActivityContext(), listener, email, account);
        }
    }

    private boolean validateEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            view.emailInputHighLight();
            NdToast.showToast(view.getActivityContext(), Res.string.nd_error_mail_empty);
            return true;
        } else if (!SdkUtil.checkEmailFormat(email)) {
            view.emailInputHighLight();
            NdToast.showToast(view.getActivityContext(), Res.string.nd_error_mail_format_invalid);
            return true;
        }
        return false;
    }

    /**
     * 用户输入再次确认的密码是否明文
     */
    @Override
    public void unbindInput(EditText etAgainPassword) {
        // Each call alternates. A true flag gets the text-password type and nd_icon_eye, then the
        // flag is cleared; a false flag gets the visible-password type and nd_icon_eye_on, then
        // the flag is set again.
        if (againPasswordConcealed) {
            etAgainPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            view.getIconEyeAgain().setImageResource(ThemeRes.drawable.nd_icon_eye);
            againPasswordConcealed = false;
        } else {
            etAgainPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            view.getIconEyeAgain().setImageResource(ThemeRes.drawable.nd_icon_eye_on);
            againPasswordConcealed = true;
        }
    }

    /**
     * 完成绑定
     */
    @Override
    public void login(String inputAccount, String verifyCode) {
        view.setAllInputEtValid();

        // A code must have been sent successfully at least once in this dialog.
        if (!codeSent) {
            ToastHelper.showToast(view.getActivityContext(), Res.string.nd_click_send_code);
            return;
        }

        // && binds tighter than ||, so this reads as (email enabled and email bad) or code bad.
        // The code is checked even when the email check is skipped.
        if (view.isEmailEnable() && validateEmail(inputAccount) || validateVerifyCode(verifyCode)) {
            return;
        }

        EditText passwordEt = view.getPasswordEt();
        EditText passwordAgainEt = view.getPasswordAgainEt();

        String password = null;
        // Passwords are checked only when the last send required them and both fields exist.
        // Otherwise password stays null and is sent as null.
        if(passwordEt != null && passwordAgainEt != null && passwordRequired) {
            password = passwordEt.getText().toString();
            String passwordAgain = passwordAgainEt.getText().toString();

            // The checks stop at the first failure: empty password, TextCodec format, password
            // equal to the entered account text, empty repeat, then mismatch. Each marks the field
            // that failed as invalid.
            if (password == null || password.length() == 0) {
                ToastHelper.showToast(view.getActivityContext(), Res.string.nd_vip_bind_email_password_empty_alert);
                InputHelper.setInputValid(view.getPasswordEt(), false);
                return;
            } else if (!TextCodec.isValidPassword(password)) {
                ToastHelper.showToast(view.getActivityContext(), Res.string.nd_password_check);
                InputHelper.setInputValid(view.getPasswordEt(), false);
                return;
            } else if (password.equals(inputAccount)) {
                ToastHelper.showToast(view.getActivityContext(), Res.string.nd_password_and_user_name_cannot_same);
                InputHelper.setInputValid(view.getPasswordEt(), false);
                return;
            } else if (passwordAgain == null || passwordAgain.length() == 0) {
                ToastHelper.showToast(view.getActivityContext(), Res.string.nd_vip_bind_email_password_empty_alert);
                InputHelper.setInputValid(view.getPasswordAgainEt(), false);
                return;
            } else if (!password.equals(passwordAgain)) {
                ToastHelper.showToast(view.getActivityContext(), Res.string.nd_vip_bind_email_password_inconsistent);
                InputHelper.setInputValid(view.getPasswordAgainEt(), false);
                return;
            }
        }

        /*
         * 检查是否勾选用户协议
         */
        if (!view.isAgreementChecked()) {
            // The game-specific tip is used when either game agreement is enabled; otherwise the
            // generic tip is used.
            boolean showGameAgreement = NdSdkFacade.getInstance().getAppInfo().isShowGameEndUserAgree()
                    || NdSdkFacade.getInstance().getAppInfo().isShowGamePrivacyPolicy();

            int resId = showGameAgreement ? Res.string.nd_game_user_agree_unchecked_tips
                    : Res.string.nd_agreement_unchecked_tips;

            ToastHelper.showToast(view.getActivityContext(), resId);
            return;
        }

        view.showLoading();
        // Re-enabled by both reply paths below except a completed re-login, which closes the
        // dialog.
        view.switchBindEmailButtonState(false);

        // 服务端请求绑定，成功后重新获取登录信息
        NdCallbackListener<String> callback = new NdCallbackListener<String>() {
            @Override
            @SuppressWarnings("unchecked")
            public void callback(int statusCode, String token) {
                if (statusCode == 0) {
                    // A non-empty token ends this round without re-login: the token is kept for
                    // the next request, the code input and countdown are reset so a new code can
                    // be sent, and the bind button comes back.
                    if (!TextUtils.isEmpty(token)) {
                        emailToken = token;
                        view.clearVerifyInput();
                        view.enableEmailInput();
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        view.switchSendVerifyButtonState(true);
                        view.setSendVerifyButtonText(LanguageUtils.getString(view.getActivityContext(), Res.string.nd_btn_send_verify_code));
                        view.switchBindEmailButtonState(true);
                        view.hideLoading();
                        // From now on, sendCode hides the password fields.
                        emailBound = true;
                        return;
                    }

                    // A null or empty token completes the bind: login data is fetched and cached
                    // again, then the dialog closes.
                    NdCallbackListener<BindEmailInfo> loginListener = new NdCallbackListener<BindEmailInfo>() {
                        @Override
                        public void callback(int statusCode, BindEmailInfo returnData) {
                            view.hideLoading();

                            if (statusCode != 0) {
                                view.switchBindEmailButtonState(true);
                                NdToast.httpToast(view.getActivityContext(), this,
                                        Res.string.nd_error_bind_email);
                                return;
                            }

                            // Copies the returned email into the entity given at construction;
                            // this is skipped when either object is null.
                            if (userEntity != null && returnData != null) {
                                userEntity.setEmail(returnData.getEmail());
                            }

                            NdSdkFacade.getInstance().setSessionEntity(returnData);

                            NdToast.showToast(view.getActivityContext(), Res.string.nd_success_bind_mail);

                            view.closeDialog();

                            // The user info is read after the session entity has been set.
                            loginCallback.callback(0,
                                    NdSdkFacade.getInstance().getUserInfo());
                        }

                    };

                    RequestFacade.loginAndCache(view.getActivityContext(), loginListener);
                } else {
                    // Failure path: the button and loading are restored and the code input is
                    // cleared, so a new code must be typed.
                    view.hideLoading();
                    view.switchBindEmailButtonState(true);
                    view.clearVerifyInput();
                    NdToast.httpToast(view.getActivityContext(), this,
                            Res.string.nd_error_bind_email);
                    // SDK异常埋点
                    Exception log = new Exception("绑定邮箱失败#"
                            + statusCode + "#"
                            + this.getResult());
                    AnalyticsHelper.exceptionEvent(view.getActivityContext(), log,
                            AnalyticsHelper.getExceptionLogLevel(statusCode), "绑定邮箱");
                }
            }
        };

        // A disabled email field sends a null email. password is null unless required, and
        // emailToken is null until a token reply arrives.
        if (!view.isEmailEnable()) {
            RequestFacade.requestVerifyCode(view.getActivityContext(), callback, null, verifyCode, password, emailToken);
        } else {
            RequestFacade.requestVerifyCode(view.getActivityContext(), callback, inputAccount, verifyCode, password, emailToken);
        }
    }

    /**
     * 用户输入的密码是否明文
     */
    @Override
    public void bindInput(EditText etPassword) {
        // Same alternation as unbindInput, applied to the main password field with the
        // passwordConcealed flag and the getIconEye image.
        if (passwordConcealed) {
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            view.getIconEye().setImageResource(ThemeRes.drawable.nd_icon_eye);
            passwordConcealed = false;
        } else {
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            view.getIconEye().setImageResource(ThemeRes.drawable.nd_icon_eye_on);
            passwordConcealed = true;
        }
    }

    @Override
    public void submit() {
        // Opens the user agreement page only.
        AgreementPresenter.showUserAgreement(view);
    }
}
