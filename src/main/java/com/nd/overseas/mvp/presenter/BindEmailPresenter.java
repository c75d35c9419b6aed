/*
 * Drives the email binding dialog behind a BindEmailCodeView. verifyCode checks the email,
 * requests a code and, on success, starts a 120-second countdown that keeps the send button
 * disabled. bindAccount checks the email, the code and the agreement checkbox, then calls
 * RequestFacade.bindAccount. On success, bindThirdPlatform queries account info up to three times
 * before it closes the dialog and passes the current user info to the login callback. showError,
 * clearInput and submit only open agreement or privacy pages. onDestroy cancels the timer that all
 * countdowns share.
 */
package com.nd.overseas.mvp.presenter;

import android.text.TextUtils;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.presenter.ipresenter.CodePresenter;
import com.nd.overseas.mvp.view.AgreementDialog;
import com.nd.overseas.mvp.view.WebAgreementDialog;
import com.nd.overseas.mvp.view.iview.BindEmailCodeView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.request.sdk.ToastHelper;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.util.CountDownTimer2;
import com.nd.overseas.util.DeviceUtils2;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.widget.NdToast;

import java.util.Locale;

public class BindEmailPresenter implements CodePresenter {
    // 绑定邮箱对话框
    private BindEmailCodeView view;
    /**
     * A single timer is reused by every startCountdown call; onDestroy cancels it.
     */
    private CountDownTimer2 countDownTimer;

    // 登录回调
    private NdCallbackListener<NdUserInfo> loginCallback;

    public BindEmailPresenter(BindEmailCodeView view, NdCallbackListener<NdUserInfo> loginCallback) {
        this.view = view;
        this.loginCallback = loginCallback;
        this.countDownTimer = new CountDownTimer2();
    }

    @Override
    public void showError() {
        // Hides this dialog, then opens the native AgreementDialog when no agreementUrl is
        // configured; otherwise it opens a WebAgreementDialog and passes the built URL as its one
        // String parameter.
        view.hide();
        String agreementUrl = NdSdkFacade.getInstance().getExtraConfig().agreementUrl;
        if (TextUtils.isEmpty(agreementUrl)) {
            DialogManager.showDialog(AgreementDialog.class, view.getActivityContext());
            return;
        }

        Class<WebAgreementDialog> clazz = WebAgreementDialog.class;

        String language = DeviceUtils2.getLanguage(view.getActivityContext());
        Locale locale = NdSdkFacade.getInstance().getLocale2(language, true);
        // For example, a locale with language "en" and country "US" gives
        // "<agreementUrl>?language=en-us". Only the country part is lowercased.
        String url = String.format("%1$s?language=%2$s-%3$s",
                agreementUrl, locale.getLanguage(), locale.getCountry().toLowerCase());

        DialogManager.showDialog(clazz, view.getActivityContext(),
                new Class[]{String.class},
                new Object[]{url});
    }

    @Override
    public void clearInput() {
        // Opens the privacy policy page through AgreementPresenter; no input field is changed
        // here.
        AgreementPresenter.showPrivacyPolicy(view);
    }

    @Override
    public void onDestroy() {
        countDownTimer.cancel();
    }

    /**
     * 绑定第三方平台
     */
    private void bindThirdPlatform() {
        NdCallbackListener<Void> listener = new NdCallbackListener<Void>() {
            // The count lives in the listener, and each retry passes this same listener back, so
            // the count keeps growing across queries.
            private int attempts = 0;

            @Override
            public void callback(int statusCode, Void data) {
                if (statusCode == 0) {
                    NdToast.showToast(view.getActivityContext(), Res.string.nd_success_bind_mail);
                    view.closeDialog();
                    // The user info is read from the facade once the account query succeeds,
                    // because the query's data is Void.
                    loginCallback.callback(0,
                            NdSdkFacade.getInstance().getUserInfo());
                } else {
                    // 重试之
                    if (++attempts < 3) {
                        // Trace: the first failure makes attempts 1 and retries, the second makes
                        // 2 and retries, and the third makes 3 and gives up. That is three queries
                        // in total.
                        RequestFacade.queryAccountInfo(view.getActivityContext(), this);
                    } else {
                        // Loading and the bind button, both set by bindAccount, are restored only
                        // after the last retry fails.
                        view.hideLoading();
                        view.switchBindEmailButtonState(true);
                        NdToast.httpToast(view.getActivityContext(), this,
                                Res.string.nd_error_bind_third_platform);
                    }
                }
            }
        };

        RequestFacade.queryAccountInfo(view.getActivityContext(), listener);
    }

    /**
     * 启动倒计时定时器
     */
    private void startCountdown() {
        // The label is set to the full 120 before the timer starts, so the button shows the whole
        // wait at once.
        String message = LanguageUtils.getString(view.getActivityContext(), Res.string.nd_timer_count_down, 120);
        view.switchSendVerifyButtonState(false);
        view.setSendVerifyButtonText(message);
        countDownTimer.start(1000L, 1000L, 120, new CountDownTimer2.TickListener() {
            @Override
            public void onTick(int elapsedSeconds) {
                // Each tick shows 120 minus the elapsed seconds; after three ticks, for example,
                // the label reads 117.
                String message = LanguageUtils.getString(view.getActivityContext(), Res.string.nd_timer_count_down, 120 - elapsedSeconds);
                view.setSendVerifyButtonText(message);
            }

            @Override
            public void onFinish() {
                // After the last tick the send button is enabled again and gets its normal label
                // back.
                view.switchSendVerifyButtonState(true);
                view.setSendVerifyButtonText(LanguageUtils.getString(view.getActivityContext(), Res.string.nd_btn_send_verify_code));
            }
        });
    }

    /**
     * 发送验证码
     *
     * @param email 邮箱
     */
    @Override
    public void verifyCode(String email) {
        // validateEmail returns true when the email is bad. It has already highlighted the field
        // and shown a toast, so the method only returns.
        if (validateEmail(email)) {
            return;
        }
        view.showLoading();
        // The old code input is cleared before a new code is requested.
        view.clearVerifyInput();

        NdCallbackListener<Void> listener = new NdCallbackListener<Void>() {
            @Override
            public void callback(int statusCode, Void data) {
                // Loading is hidden on both outcomes. Only success starts the countdown, so after
                // a failed send the button stays usable for another try.
                view.hideLoading();
                if (statusCode == 0) {
                    NdToast.showToast(view.getActivityContext(), Res.string.nd_success_send_verify_code);
                    startCountdown();
                } else {
                    NdToast.httpToast(view.getActivityContext(), this, Res.string.nd_error_send_verify_code_failed);
                }
            }
        };

        RequestFacade.verifyCode(view.getActivityContext(), listener, email);
    }

    /**
     * Returns true for an empty email or one that fails SdkUtil.checkEmailFormat, and false when
     * the email is acceptable.
     */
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
     * 校验验证码
     */
    private boolean validateVerifyCode(String email) {
        // Same convention: true means the code, passed in as email, is empty or fails
        // SdkUtil.checkEmailVerifyCode.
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
     * 完成绑定
     */
    @Override
    public void bindAccount(String email, String verifyCode) {
        // With ||, the code is checked only after the email passes, so at most one error toast
        // appears.
        if (validateEmail(email) || validateVerifyCode(verifyCode)) {
            return;
        }

        /*
         * 检查是否勾选用户协议
         */
        if (!view.isAgreementChecked()) {
            // The game-specific tip is used when either game agreement is enabled in the app info;
            // otherwise the generic tip is used.
            boolean showGameAgreement = NdSdkFacade.getInstance().getAppInfo().isShowGameEndUserAgree()
                    || NdSdkFacade.getInstance().getAppInfo().isShowGamePrivacyPolicy();

            int resId = showGameAgreement ? Res.string.nd_game_user_agree_unchecked_tips
                    : Res.string.nd_agreement_unchecked_tips;

            ToastHelper.showToast(view.getActivityContext(), resId);
            return;
        }

        view.showLoading();
        // The button stays disabled until the bind request fails or the account-info retries run
        // out; on full success the dialog closes instead.
        view.switchBindEmailButtonState(false);

        // 正常流程->服务端请求绑定是否成功->成功则绑定第三方平台
        NdCallbackListener<Void> callback = new NdCallbackListener<Void>() {
            @Override
            @SuppressWarnings("unchecked")
            public void callback(int statusCode, Void data) {
                if (statusCode == 0) {
                    // Loading stays visible through the account-info query chain, which hides it
                    // only when it finally gives up.
                    bindThirdPlatform();
                } else {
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

        RequestFacade.bindAccount(view.getActivityContext(), callback, email, verifyCode);
    }

    @Override
    public void submit() {
        // Opens the user agreement page; this does not bind anything.
        AgreementPresenter.showUserAgreement(view);
    }

}
