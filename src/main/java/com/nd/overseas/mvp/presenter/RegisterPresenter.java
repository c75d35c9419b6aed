/*
 * Drives the account registration screen: it validates the typed account and password, can run a
 * two-stage email verification-code flow, and submits either a device-based or an email-based
 * registration through RequestFacade. View events arrive through the PasswordPresenter overrides,
 * and outcomes go back to the caller's NdCallbackListener, which registration, cancellation and
 * the fast-login list all share. Sending a code is guarded by the view's send control, which stays
 * disabled while a request or the 60-second countdown runs; SendVerifyCallback and
 * RetryVerifyCallback enable it again. The last send time is cached per account through
 * DeviceUtils2 so that onCancel can resume the countdown.
 */
package com.nd.overseas.mvp.presenter;

import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.nd.overseas.account.AccountManager;
import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.internal.SdkCallbacks;
import com.nd.overseas.mvp.manager.AccountDialogs;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.presenter.ipresenter.PasswordPresenter;
import com.nd.overseas.mvp.view.AgreementDialog;
import com.nd.overseas.mvp.view.FastLoginListDialog;
import com.nd.overseas.mvp.view.WebAgreementDialog;
import com.nd.overseas.mvp.view.iview.RegisterView;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.request.entity.PreRegisterInfo;
import com.nd.overseas.request.sdk.ToastHelper;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.util.CountDownTimer2;
import com.nd.overseas.util.DeviceUtils2;
import com.nd.overseas.util.GuestScreenshotHelper;
import com.nd.overseas.util.InputHelper;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.util.TextCodec;
import com.nd.overseas.widget.NdToast;

import java.util.Locale;

public class RegisterPresenter extends BasePresenter2 implements PasswordPresenter {
    /**
     * Package-private so SendVerifyCallback and RetryVerifyCallback can reach the view through
     * presenter.view.
     */
    RegisterView view;
    /**
     * Read and flipped by bindInput on every call; while true, the next call masks the password
     * field.
     */
    private boolean passwordHidden = true;

    /**
     * One timer per presenter, reused by every startVerifyCountdown call.
     */
    private CountDownTimer2 countDownTimer = new CountDownTimer2();

    /**
     * Receives the final outcome: 0 with user info on success, the failing result code when
     * registration fails and no dialog is left, or -12 when the flow is left.
     */
    private NdCallbackListener<NdUserInfo> callback;

    public RegisterPresenter(RegisterView view, NdCallbackListener<NdUserInfo> callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onBack() {
        // Logs the submit event only when the account field is disabled, the same state the
        // verification branch below treats as the code-entry stage.
        if (!view.getUserNameEt().isEnabled()) {
            AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_fastregister_submit"
                    , "点击注册并登录", "", "快速注册");
        }

        String userName = view.getUserName();
        String pwd = view.getPassword();

        NdSdkFacade.getInstance().getAppInfo().getTheme();
        // The theme decides what the account must be: a non-blank account accepted by TextCodec
        // otherwise, an email address under this theme. Each failed check toasts, focuses the
        // offending field and stops.
        boolean isCopTheme = NdSdkFacade.getInstance().isCopTheme();
        if (!isCopTheme) {
            if (userName == null || userName.trim().length() == 0) {
                ToastHelper.showToast(view.getActivityContext(), Res.string.nd_91acount_check);
                InputHelper.focusEditText(view.getUserNameEt(), false);
                return;
            }

            if (!TextCodec.isValidAccount(userName)) {
                ToastHelper.showToast(view.getActivityContext(), Res.string.nd_91acount_check);
                InputHelper.focusEditText(view.getUserNameEt(), false);
                return;
            }
        } else {
            if (TextUtils.isEmpty(userName)) {
                ToastHelper.showToast(view.getActivityContext(), Res.string.nd_error_mail_empty);
                InputHelper.focusEditText(view.getUserNameEt(), false);
                return;
            }

            if (!SdkUtil.checkEmailFormat(userName)) {
                ToastHelper.showToast(view.getActivityContext(), Res.string.nd_error_mail_format_invalid);
                InputHelper.focusEditText(view.getUserNameEt(), false);
                return;
            }
        }

        // Password rules apply under both themes.
        if (pwd == null || pwd.length() == 0) {
            ToastHelper.showToast(view.getActivityContext(), Res.string.nd_error_password_empty);
            InputHelper.focusEditText(view.getPasswordEt(), false);
            return;
        }

        if (!TextCodec.isValidPassword(pwd)) {
            ToastHelper.showToast(view.getActivityContext(), Res.string.nd_password_check);
            InputHelper.focusEditText(view.getPasswordEt(), false);
            return;
        }

        // Rejects a password identical to the account; unlike the checks above, no field is
        // focused.
        if (pwd.equals(userName)) {
            ToastHelper.showToast(view.getActivityContext(), Res.string.nd_password_and_user_name_cannot_same);
            return;
        }

        String email = null;
        String verifyCode = null;
        // Two-stage flow: while the account field is enabled, a submit only sends a code; once the
        // view has switched to code entry, a submit registers by email with the entered code.
        if (isCopTheme && NdSdkFacade.getInstance().getExtraConfig().registerVerifyEnabled) {
            if (view.getUserNameEt().isEnabled()) {
                // 先发送验证码，成功后切换到验证码注册界面
                view.showLoading();
                // sendVerifyCode does nothing while the send control is disabled, so it is forced
                // on here, and the cached send time for this account is dropped before the new
                // send.
                view.getVerifySendTv().setEnabled(true);
                DeviceUtils2.removeVerifySendTime(view.getActivityContext(), view.getUserName());
                sendVerifyCode(new NdCallbackListener<Void>() {
                    @Override
                    public void callback(int i, Void aVoid) {
                        if (i == 0) {
                            // Only a successful send moves the view to code entry;
                            // SendVerifyCallback hides the loading indicator for every result.
                            view.useRegisterVerify();
                        }
                    }
                });
                return;
            } else {
                //获取验证码
                String verifyCode1 = view.getVerifyCode();
                if (verifyCode1 == null || verifyCode1.trim().length() == 0) {
                    ToastHelper.showToast(view.getActivityContext(), Res.string.nd_error_verify_code_empty);
                    InputHelper.focusEditText(view.getVerifyCodeEt(), false);
                    return;
                }
                // The account doubles as the email address, and a non-empty email later selects
                // the email registration request.
                email = userName;
                verifyCode = verifyCode1;
            }
        }

        // Nothing is sent unless the agreement box is ticked; the warning text depends on whether
        // the app shows its own game agreement or privacy policy.
        if (view.isAgreementChecked()) {
            registerAccount(userName, pwd, email, verifyCode);
        } else {
            NdAppInfo appInfo = NdSdkFacade.getInstance().getAppInfo();
            if (appInfo.isShowGameEndUserAgree() || appInfo.isShowGamePrivacyPolicy()) {
                ToastHelper.showToast(view.getActivityContext(), Res.string.nd_game_user_agree_unchecked_tips);
            } else {
                ToastHelper.showToast(view.getActivityContext(), Res.string.nd_agreement_unchecked_tips);
            }
        }
    }

    @Override
    public void onCancel() {
        // Restore the verify countdown from the cached send time.
        long lastSendTime = DeviceUtils2.getVerifySendTime(view.getActivityContext(), view.getUserName());
        // Example: a code sent 25.9 s ago gives elapsedSeconds 25 and a 35 s countdown; at 60 s or
        // more the cached time is removed and sending is allowed again. A value of 0 or less means
        // there is no cached send.
        if (lastSendTime > 0) {
            int elapsedSeconds = (int) ((System.currentTimeMillis() - lastSendTime) / 1000);
            if (elapsedSeconds < 60) {
                startVerifyCountdown(view.getUserName(), 60 - elapsedSeconds);
                return;
            }
            // time over, remove cache
            DeviceUtils2.removeVerifySendTime(view.getActivityContext(), view.getUserName());
        }
        view.getVerifySendTv().setEnabled(true);
    }

    @Override
    public void onReset() {
        final MainLoginType mainLoginType = NdSdkFacade.getInstance().getAppInfo().getMainLoginType();
        // When registration is the main login screen there is no dialog to go back to, so the flow
        // either opens the fast-login list, which takes over the same callback, or ends with -12.
        if (MainLoginType.REGISTER == mainLoginType) {
            final boolean showFastLoginList = NdSdkFacade.getInstance().getAppInfo().isShowFastLoginList() && AccountManager.hasCompleteAccount(view.getActivityContext());
            if (showFastLoginList) {
                DialogManager.clear();
                DialogManager.showDialog(FastLoginListDialog.class, view.getActivityContext(), new Class[]{boolean.class, Platform.class, NdCallbackListener.class}, new Object[]{false, null, callback});
            } else {
                DialogManager.clear();
                callback.callback(-12, null);
                SdkCallbacks.notifyLoginCancelLog("", SdkUtil.getLoginSourceName(Platform.ACCOUNT.getCode()));
            }
        } else {
            // Otherwise pops one dialog and reports -12 only if that emptied the dialog stack.
            DialogManager.back();
            if (DialogManager.isEmpty()) {
                callback.callback(-12, null);
                SdkCallbacks.notifyLoginCancelLog("", SdkUtil.getLoginSourceName(Platform.ACCOUNT.getCode()));
            }
        }
    }

    @Override
    public void showError() {
        String url = NdSdkFacade.getInstance().getExtraConfig().agreementUrl;
        // Without a configured URL the built-in agreement dialog is used; with one, a web dialog
        // loads it with a language query.
        if (TextUtils.isEmpty(url)) {
            if (NdSdkFacade.getInstance().isCopTheme()) {
                DialogManager.showDialog(AgreementDialog.class, view.getActivityContext(), false, new Class[0], new Object[0]);
            } else {
                // Outside the cop theme the register view is hidden before the agreement opens;
                // the cop theme path instead passes an extra false flag and does not hide it.
                view.hide();
                DialogManager.showDialog(AgreementDialog.class, view.getActivityContext());
            }
        } else {
            String languageName = DeviceUtils2.getLanguageName(view.getActivityContext());
            Locale locale = NdSdkFacade.getInstance().getLocale2(languageName, true);
            // Example: locale en_US turns base URL U into U?language=en-us; only the country part
            // is lowercased.
            url = String.format("%1$s?language=%2$s-%3$s", url, locale.getLanguage(), locale.getCountry().toLowerCase());
            if (NdSdkFacade.getInstance().isCopTheme()) {
                DialogManager.showDialog(WebAgreementDialog.class, view.getActivityContext(), false, new Class[]{String.class}, new Object[]{url});
            } else {
                view.hide();
                DialogManager.showDialog(WebAgreementDialog.class, view.getActivityContext(), new Class[]{String.class}, new Object[]{url});
            }
        }
    }

    @Override
    public void clearInput() {
        AgreementPresenter.showPrivacyPolicy(view);
    }

    @Override
    public void onPrevious() {
        // Sends a code with no follow-up listener; SendVerifyCallback skips its listener call when
        // it is null.
        sendVerifyCode((NdCallbackListener<Void>) null);
    }

    @Override
    public void onExit() {
        view.showLoading();
        // Fills the form with the account and password from the pre-registration request; a
        // non-zero result or a null body shows a generic error instead.
        RequestFacade.fetchUserInfo(view.getActivityContext(), new NdCallbackListener<PreRegisterInfo>() {
            @Override
            public void callback(int result, PreRegisterInfo obj) {
                view.hideLoading();
                if (result == 0 && obj != null) {
                    view.setUserName(obj.getUserName());
                    view.setPassword(obj.getPassword());
                    AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_99_account_pre_account"
                            , "快速注册获取预注册账号密码成功", "", "获取预注册账号密码");
                } else {
                    NdToast.httpToast(view.getActivityContext(), this, Res.string.nd_error_common);
                }
            }
        });
    }

    @Override
    public void bindInput(EditText pwdTV) {
        // Each call alternates: the first call (the flag starts true) masks the password with the
        // plain eye icon, and the next shows the text with the eye-on icon.
        if (passwordHidden) {
            pwdTV.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            view.getIconEye().setImageResource(ThemeRes.drawable.nd_icon_eye);
            passwordHidden = false;
        } else {
            pwdTV.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            view.getIconEye().setImageResource(ThemeRes.drawable.nd_icon_eye_on);
            passwordHidden = true;
        }
    }

    @Override
    public void onSubmit() {
        AgreementPresenter.showUserAgreement(view);
    }

    void sendVerifyCode(NdCallbackListener<Void> listener) {
        // The enabled send control is the in-flight guard: it is disabled before the request, so
        // another tap sends nothing until a callback enables it again.
        if (view.getVerifySendTv().isEnabled()) {
            view.getVerifySendTv().setEnabled(false);

            String userName = view.getUserName();
            String password = view.getPassword();
            // The account is passed both as the account and as the email address; the callback
            // keeps the account so it can cache its send time.
            RequestFacade.reportEvent(view.getActivityContext(), userName, userName, password,
                    new SendVerifyCallback(this, listener, userName));
        }
    }

    /**
     * Keeps the send control disabled while counting down, showing seconds minus each tick value;
     * at the end it shows 0, re-enables sending and clears the cached send time.
     */
    final void startVerifyCountdown(final String userName, final int seconds) {
        view.getVerifySendTv().setEnabled(false);
        countDownTimer.start(0, 1000, seconds,
                new CountDownTimer2.TickListener() {
                    @Override
                    public void onTick(int tick) {
                        view.setRegisterVerifyTime(seconds - tick);
                    }

                    @Override
                    public void onFinish() {
                        view.setRegisterVerifyTime(0);
                        view.getVerifySendTv().setEnabled(true);
                        // time over, remove cache
                        DeviceUtils2.removeVerifySendTime(view.getActivityContext(), userName);
                    }
                });
    }

    private void registerAccount(final String userName, final String password, final String email, final String verifyCode) {
        // onRegisterResult undoes the loading indicator and the disabled register button for every
        // result.
        view.showLoading();
        view.setRegisterBtn(false);
        // An empty email chooses device-based registration; otherwise the email-and-code request
        // is used.
        if (TextUtils.isEmpty(email)) { // 快速注册
            RequestFacade.registerByDevice(view.getActivityContext(), userName, password,
                    new NdCallbackListener<Void>() {
                        @Override
                        public void callback(int result, Void obj) {
                            // Passes the request listener itself so onRegisterResult can read its
                            // result value.
                            onRegisterResult(this, result, userName, password, null, null);
                        }
                    });
        } else { // 邮箱验证码注册
            RequestFacade.bindThirdParty(view.getActivityContext(), userName, userName, password,
                    verifyCode, new NdCallbackListener<Void>() {
                        @Override
                        public void callback(int result, Void obj) {
                            onRegisterResult(this, result, userName, password, userName,
                                    verifyCode);
                        }
                    });
        }
    }

    private void onRegisterResult(final NdCallbackListener listener, int result, final String userName, final String password, final String email, final String verifyCode) {
        view.hideLoading();
        view.setRegisterBtn(true);
        // Copies the request listener's result value onto the outer callback before any branch
        // reports through it.
        callback.setResult(listener.getResult());
        if (0 == result) {
            AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_99_account_register"
                    , "快速注册成功", "", "快速注册");

            DialogManager.clear();
            // With the screenshot option on, the helper shows the new credentials and is handed
            // the callback, instead of the callback being called here.
            if (NdSdkFacade.getInstance().getAppInfo().isShowScreenshot()) {
                GuestScreenshotHelper.showScreenshotUserInfo(view, Res.string.nd_account_register_save_to_album,
                        LanguageUtils.getString(view.getActivityContext(), Res.string.nd_account_info_title)
                        , userName, password, true, callback);
            } else {
                callback.callback(0, NdSdkFacade.getInstance().getUserInfo());
            }
        } else if (-42 == result) {
            AccountDialogs.showGraphicsVerifyDialog(view.getActivityContext(), new NdCallbackListener<Void>() {
                @Override
                public void callback(int i, Void aVoid) {
                    if (i == 0) {
                        registerAccount(userName, password, email, verifyCode);
                    }
                }
            });
        } else {
            NdToast.httpToast(view.getActivityContext(), listener,
                    Res.string.nd_error_login_failed);

            AnalyticsHelper.logRegisterFailed(view.getActivityContext(), result, listener.getResult());
            // The exception message records which request failed, plus the result code and the
            // listener's result value.
            Exception error = TextUtils.isEmpty(email) ?
                    new Exception("快速注册失败#" + result + "#" + listener.getResult()) :
                    new Exception("邮箱注册失败#" + result + "#" + listener.getResult());
            AnalyticsHelper.exceptionEvent(view.getActivityContext(), error,
                    1, "快速注册");
            // The failure reaches the caller only when no dialog is left open.
            if (DialogManager.isEmpty()) {
                callback.callback(result, null);
            }
        }
    }
}
