/*
 * Runs the account-login screen: it keeps the stored accounts in a fast-login list, tracks the
 * selected one, and starts credential, guest or third-party logins. onBindResult picks among a
 * platform login, a stored silent guest result, an automatic login or the list view.
 * loginWithRetry sends credentials with a LoginResultCallback, which calls back into
 * onLoginSuccess or handleLoginFailure; guest logins go through GuestLoginCallback and its alert
 * listeners. Results reach the caller through loginCallback, while failures often reopen a login
 * dialog through addAccount or initLoginView.
 */
package com.nd.overseas.mvp.presenter;

import android.os.Handler;
import android.text.TextUtils;

import com.nd.overseas.account.Account;
import com.nd.overseas.account.AccountManager;
import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.manager.AccountDialogs;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.presenter.ipresenter.AccountListPresenter;
import com.nd.overseas.mvp.presenter.ipresenter.AlertCallback2;
import com.nd.overseas.mvp.presenter.ipresenter.AlertPresenter;
import com.nd.overseas.mvp.view.RegisterDialog;
import com.nd.overseas.mvp.view.iview.IFastLoginView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.SilenceGuestLoginResult;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.util.GuestScreenshotHelper;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.widget.NdToast;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 账号登录Mvp-Presenter层
 */
public class LoginPresenter extends BasePresenter2 implements AccountListPresenter {

    /**
     * Package-private so that the callback classes in this package can show loading, toasts and
     * dialogs on the same view.
     */
    IFastLoginView view;

    /**
     * Filled by initLoginView from AccountManager and null until then; removeAt and
     * onItemDeleteClick need it filled.
     */
    private List<Account> accountList;

    /**
     * The account shown as chosen. The comparator matches it by reference, so it must be an
     * element of accountList.
     */
    private Account selectedAccount;




    /**
     * One shared instance that reads selectedAccount at compare time, so each sort reflects the
     * account selected at that moment.
     */
    private Comparator<Account> accountComparator = new AccountComparator();

    /**
     * Orders accounts with the selected one first, then newer timestamps before older ones. The
     * selected account is matched by identity, so only that exact list instance is pinned.
     * Example: comparing timestamp 100 (lhs) with 300 (rhs) gives a positive result, so the 300 entry sorts
     * ahead.
     */
    private class AccountComparator implements Comparator<Account> {

        @Override
        public int compare(Account lhs, Account rhs) {
            if (lhs == selectedAccount) {
                return -1;
            }
            if ( rhs == selectedAccount) {
                return 1;
            }
            // Comparing by sign avoids casting a long difference to int, which could flip the sign
            // for large gaps.
            final long diff = rhs.getTimestamp() - lhs.getTimestamp();
            return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
        }
    }

    /**
     * 登录UI回调
     */
    NdCallbackListener<NdUserInfo> loginCallback;

    /**
     * Only stores both references; accounts are loaded later by initLoginView.
     */
    public LoginPresenter(IFastLoginView view, NdCallbackListener<NdUserInfo> loginCallback) {
        this.view = view;
        this.loginCallback = loginCallback;
    }

    /**
     * Posts view.closeDialog() through a Handler made on the calling thread, so the dialog closes
     * after the current call returns. That thread needs a Looper, as Handler's no-argument
     * constructor requires.
     */
    final void closeLoginDialog() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                view.closeDialog();
            }
        });
    }

    /**
     * Reads the account AccountManager holds as current for this context; loginWithRetry accepts
     * null from it.
     */
    final Account getCurrentAccount() {
        return AccountManager.getCurrentAccount(view.getActivityContext());
    }

    /**
     * 初始化页面
     */
    final void initLoginView() {
        // The fast-login list appears only when app info enables it; otherwise the main login
        // dialog opens at once.
        if (NdSdkFacade.getInstance().getAppInfo().isShowFastLoginList()) {
            LogDebug.d("", "init isShowFastLoginListtrue", view.getActivityContext());
            view.hideAutoLoginView();
            accountList = AccountManager.getDisplayAccounts(view.getActivityContext());
            // With no stored accounts, the auto-login view is shown and the login dialog opens on
            // a later looper pass.
            if (accountList.isEmpty()) {
                view.showAutoLoginView();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        addAccount(null);
                    }
                });
            } else {
                // The first displayed account becomes selected, in the order AccountManager
                // returned.
                selectedAccount = accountList.get(0);
                view.initView();
                view.showSelectAccount(selectedAccount);
            }
        } else {
            LogDebug.d("", "init isShowFastLoginListfalse", view.getActivityContext());
            addAccount(null);
        }
    }

    private void requestPlatformInfo() {
        // 已获得在线Platform
        if (NdSdkFacade.getInstance().getExtraConfig().platformInfo != null && !NdSdkFacade.getInstance().getExtraConfig().platformInfo.isEmpty()) {
            return;
        }

        // The listener ignores the outcome, so a failed query changes nothing on this screen.
        RequestFacade.queryBindStatus(view.getActivityContext(), new NdCallbackListener<Void>() {
            @Override
            public void callback(int i, Void aVoid) {
            }
        });
    }

    @Override
    public List<Account> getAccounts() {
        // Returns the live list, not a copy, so callers see later removals and re-sorting.
        return accountList;
    }

    @Override
    public void onItemDeleteClick(final Account account) {
        // Deletion happens only after the user confirms; cancelling leaves both storage and list
        // untouched.
        AccountDialogs.showConfirmDialog(view.getActivityContext(), 0, Res.string.nd_message_delete_login_record, Res.string.nd_cancel, Res.string.nd_btn_tip_confirm_delete, new AlertCallback2() {

            @Override
            public void onConfirm() {
                // 清除账号信息
                AccountManager.removeAccount(view.getActivityContext(), account.getName());
                // Storage is cleared by name but the list by equals, while the selected-account
                // test below uses reference equality.
                accountList.remove(account);

                // Once the last account is deleted, the list gives way to the main login dialog.
                if (accountList.isEmpty()) {
                    addAccount(null);
                } else {
                    // 删除的是之前选中的那个
                    if (account == selectedAccount) {
                        selectedAccount = accountList.get(0);
                        view.showSelectAccount(selectedAccount);
                    }

                    // 刷新列表
                    view.showLoginList();
                }
            }

            @Override
            public void onCancel() {
            }

        });
    }

    @Override
    public void refresh() {
        // With nothing selected, the main login dialog opens. Otherwise the selected account logs
        // in again with checkCloseLoading false, so loading is always shown.
        if (selectedAccount == null) {
            addAccount(null);
        } else {
            // 重新登录
            loginWithAccount(selectedAccount, false);
        }
    }


    /**
     * Order matters: the optional platform pre-request, then the dialog close, then code 0 with
     * the facade's current user to the outer listener, and the analytics event last.
     */
    final void onLoginSuccess(boolean isGuest) {
        // 预请求ThirdPlatform
        if (NdSdkFacade.getInstance().getAppInfo().isShowThirdLogin() && NdSdkFacade.getInstance().getAppInfo().isPreGetPlatformInfo()) {
            requestPlatformInfo();
        }

        // 关闭Dialog
        closeLoginDialog();

        // 记录账号登录成功
        final String source;
        // Guest logins report "guest". Others report "account" unless the user's platform maps to
        // something other than GUEST or ACCOUNT, whose name is lowercased, e.g. "Abc" gives "abc".
        // A missing user sends -1 to Platform.getPlatform.
        if (isGuest) {
            source = "guest";
        } else {
            String tmpSource = "account";
            Platform platform = Platform.getPlatform(
                    NdSdkFacade.getInstance().getUserInfo() != null ?
                            NdSdkFacade.getInstance().getUserInfo().getThirdPlatformType() : -1);
            if (platform != null && platform != Platform.GUEST && platform != Platform.ACCOUNT) {
                tmpSource = platform.getName().toLowerCase();
            }
            source = tmpSource;
        }

        loginCallback.callback(0, NdSdkFacade.getInstance().getUserInfo());


        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_account_success", "账号登录成功", "{\"source\":\"" + source + "\"}", "正常登录");
    }

    /**
     * 是否自动游客登录
     *
     * @return true,如果自动游客登录
     */
    final boolean doDefaultGuestLogin(int count) {
        // count becomes the attempt number of the new GuestLoginCallback. When guest login is not
        // allowed, nothing starts and false is returned.
        if (SdkUtil.canDefaultGuestLogin(view.getActivityContext())) {
            GuestLoginCallback callback = new GuestLoginCallback(this, count);
            LogDebug.d("", "doDefaultGuestLogin:guestLogin:" + count, view.getActivityContext());
            guestLogin(view, callback, true, false);

            return true;
        } else {
            LogDebug.d("", "doDefaultGuestLogin:not guestLogin:" + count, view.getActivityContext());

        }
        return false;
    }

    @Override
    public void removeAt(int position) {
        // Selects rather than removes: the account at position becomes selected and the list is
        // re-sorted. E.g. [A t100, B t300, C t200] with position 2 becomes [C, B, A].
        selectedAccount = accountList.get(position);
        // 将选中的排到第一个，在列表中
        Collections.sort(accountList, accountComparator);
        // 切换选中的帐号Ui
        view.showSelectAccount(selectedAccount);
    }

    @Override
    public void onBindResult(final boolean autoLogin, final Platform platform) {
        // Shown before any branch; only the silent-result branch hides it again.
        view.showAutoLoginView();
        // 指定平台时直接登录
        if (platform != null) {
            // Clearing the stored silent guest result keeps a later onBindResult from taking the
            // silent branch.
            NdSdkFacade.getInstance().setSilenceGuestLoginResult((SilenceGuestLoginResult) null);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    closeLoginDialog();
                    // LoginPresenter2 is handed the same loginCallback the caller gave this
                    // presenter.
                    LoginPresenter2 loginPresenter2 = new LoginPresenter2(view.getActivityContext());
                    loginPresenter2.loginWithPlatform(platform, loginCallback);
                }
            });
        } else if (NdSdkFacade.getInstance().getSilenceGuestLoginResult() != null
                && NdSdkFacade.getInstance().getSilenceGuestLoginResult().getListener() != null
                && loginCallback != null) {

            // Taken only when a silent guest result with a listener is stored and a caller
            // listener exists to receive it.
            AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_use_silence_login", "外部使用静默登录",
                    "", "登录");

            // Captured before posting, so the runnable uses the result checked here even if the
            // facade's value changes first.
            final SilenceGuestLoginResult silenceResult = NdSdkFacade.getInstance().getSilenceGuestLoginResult();
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    view.hideAutoLoginView();
                    closeLoginDialog();
                    // The silent login's message is copied to loginCallback before
                    // GuestScreenshotHelper reports success, and the stored result is cleared only
                    // afterwards.
                    loginCallback.setResult(silenceResult.getListener().getResult());
                    GuestScreenshotHelper.onGuestLoginSuccess(view, silenceResult.getExtra(), loginCallback);
                    NdSdkFacade.getInstance().setSilenceGuestLoginResult((SilenceGuestLoginResult) null);
                }
            });
        } else {

            LogDebug.d("", "FastLoginListDialog:loadLocalAccount:autoLogin" + autoLogin, view.getActivityContext());
            // 判断自动登录逻辑
            if (autoLogin) {
                // Automatic login tries a default guest login at attempt 0 and falls back to the
                // current stored account only when guest login is not allowed.
                boolean guestLogin = doDefaultGuestLogin(0);
                if (!guestLogin) {
                    loginWithAccount(getCurrentAccount(), true);
                }
            } else {
                initLoginView();
            }
        }
    }

    @Override
    public void addAccount(Account account) {
        // Any open login dialog is closed first, on a later looper pass.
        closeLoginDialog();

        // The app's main login type picks the dialog unless a given account overrides it: type 1
        // forces ACCOUNT and type 2 THIRD_LOGIN, and its name pre-fills the account dialog. Other
        // types keep the app's choice.
        MainLoginType mainLoginType = NdSdkFacade.getInstance().getAppInfo().getMainLoginType();
        String userName = "";
        if (account != null) {
            if (account.getAccountType() == 1) {
                mainLoginType = MainLoginType.ACCOUNT;
            } else if (account.getAccountType() == 2) {
                mainLoginType = MainLoginType.THIRD_LOGIN;
            }
            userName = account.getName();
        }

        switch (mainLoginType) {
            // default covers ACCOUNT and every type without its own case.
            default:
                LogDebug.d("", "openLogin ACCOUNT", view.getActivityContext());
                AccountDialogs.showLoginDialog(view.getActivityContext(), userName, false, loginCallback);
                break;

            case THIRD_LOGIN:
                LogDebug.d("", "openLogin THIRD_LOGIN", view.getActivityContext());
                AccountDialogs.showThirdLoginDialog(view.getActivityContext(), false, loginCallback);
                break;

            case REGISTER:
                LogDebug.d("", "openLogin REGISTER", view.getActivityContext());
                // DialogManager receives the dialog class with parallel parameter-type and
                // argument arrays, here one NdCallbackListener.
                DialogManager.showDialog(RegisterDialog.class, view.getActivityContext(), new Class[]{NdCallbackListener.class}, new Object[]{loginCallback});
                break;
        }
    }

    void loginWithAccount(Account account, boolean checkCloseLoading) {
        // Fresh logins start at retry 0; only the lite guest retries in handleLoginFailure raise
        // it.
        loginWithRetry(account, checkCloseLoading, 0);
    }

    /**
     * 登录
     *
     * @param checkCloseLoading 如果true，根据配置决定是否关闭Loading，否则默认打开Loading
     */
    void loginWithRetry(final Account account, final boolean checkCloseLoading, final int retry) {
        // A null account cannot be sent. With the hidden login UI, the caller gets -16 after the
        // dialog closes; otherwise the login view is rebuilt.
        if (account == null) {
            // 如果托管UI界面
            NdAppInfo info = NdSdkFacade.getInstance().getAppInfo();
            if (info != null && info.isHideNdLoginUI()) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        view.closeDialog();
                        loginCallback.callback(-16, null);
                    }
                });
                return;
            }
            initLoginView();
            return;
        }

        // Loading is shown unless checkCloseLoading is set and app info asks for it closed. The
        // flag travels to LoginResultCallback, so it hides only a loading it showed.
        boolean closeLoginLoading = false;
        NdAppInfo info;
        if (checkCloseLoading && (info = NdSdkFacade.getInstance().getAppInfo()) != null) {
            closeLoginLoading = info.isCloseLoginLoading();
        }

        if (!closeLoginLoading) {
            view.showLoading();
        }

        // Account type 0 marks a guest login, which selects the guest branches in
        // handleLoginFailure.
        final boolean isGuest = account.getAccountType() == 0;
        LoginResultCallback callback = new LoginResultCallback(this, closeLoginLoading, isGuest, account, checkCloseLoading, retry);
        // Signs in with the stored name, sign and platform; the reply arrives in
        // LoginResultCallback.
        RequestFacade.loginWithCredentials(view.getActivityContext(), callback, account.getName(), account.getSign(), account.getPlatform(), true, isGuest);
    }

    /**
     * 登录失败处理
     */
    void handleLoginFailure(final Account account, boolean isGuest, boolean checkCloseLoading, final int retry, final int err, NdCallbackListener listener) {
        // The server message, possibly empty, feeds the themed error dialogs; when empty they fall
        // back to the generic login-failed string.
        final String strError = listener.getResult();

        // Guest logins started with checkCloseLoading get the lite retries or a view rebuild.
        // Other guest logins, and every non-guest failure, reopen the login dialog for this
        // account.
        if (isGuest) {
            if (checkCloseLoading) {
                if (NdSdkFacade.getInstance().getAppInfo().isLite()) {
                    // Lite guest retries: retry 0 and 1 offer another try with retry + 1, and
                    // retry 2 shows the final message and rebuilds the view, so at most three
                    // attempts run this way.
                    if (retry >= 2) {
                        AccountDialogs.showAlertDialog(view.getActivityContext(), 0, Res.string.nd_geuest_login_fail_result, Res.string.nd_confirm, new AlertPresenter() {

                            @Override
                            public boolean canClose() {
                                return true;
                            }

                            @Override
                            public void onConfirm() {
                                initLoginView();
                            }
                        });
                    } else {
                        AccountDialogs.showAlertDialog(view.getActivityContext(), 0, Res.string.nd_guest_login_fail_msg, Res.string.nd_confirm, new AlertPresenter() {

                            @Override
                            public boolean canClose() {
                                return true;
                            }

                            @Override
                            public void onConfirm() {
                                // 重试登录
                                loginWithRetry(account, true, retry + 1);
                            }
                        });
                    }
                } else {
                    // With the themed UI, the view is rebuilt only after the user confirms the
                    // error text; otherwise it is rebuilt at once.
                    if (NdSdkFacade.getInstance().isCopTheme()) {
                        String errText = TextUtils.isEmpty(strError) ? LanguageUtils.getString(view.getActivityContext(), Res.string.nd_error_login_failed) : strError;

                        AccountDialogs.showAlertDialogText(view.getActivityContext(), null, errText, LanguageUtils.getString(view.getActivityContext(), Res.string.nd_confirm), new AlertPresenter() {
                            @Override
                            public boolean canClose() {

                                return true;
                            }

                            @Override
                            public void onConfirm() {
                                initLoginView();
                                // The failure reaches the outer listener only when
                                // DialogManager.isEmpty() is true after the view was rebuilt.
                                if (DialogManager.isEmpty()) {
                                    loginCallback.callback(err, null);
                                }
                            }
                        });
                    } else {
                        initLoginView();
                        if (DialogManager.isEmpty()) {
                            loginCallback.callback(err, null);
                        }
                    }
                }
            } else {
                if (NdSdkFacade.getInstance().isCopTheme()) {
                    String errText = TextUtils.isEmpty(strError) ? LanguageUtils.getString(view.getActivityContext(), Res.string.nd_error_login_failed) : strError;

                    AccountDialogs.showAlertDialogText(view.getActivityContext(), null, errText, LanguageUtils.getString(view.getActivityContext(), Res.string.nd_confirm), new AlertPresenter() {
                        @Override
                        public boolean canClose() {
                            return true;
                        }

                        @Override
                        public void onConfirm() {
                            addAccount(account);
                            if (DialogManager.isEmpty()) {
                                loginCallback.callback(err, null);
                            }
                        }
                    });
                } else {
                    // A toast replaces the themed dialog here, and the login dialog reopens
                    // pre-filled with this account.
                    NdToast.httpToast(view.getActivityContext(), listener, Res.string.nd_error_login_failed);

                    addAccount(account);
                    if (DialogManager.isEmpty()) {
                        loginCallback.callback(err, null);
                    }
                }
            }
        } else {
            if (NdSdkFacade.getInstance().isCopTheme()) {

                String errText = TextUtils.isEmpty(strError) ? LanguageUtils.getString(view.getActivityContext(), Res.string.nd_error_login_failed) : strError;

                AccountDialogs.showAlertDialogText(view.getActivityContext(), null, errText, LanguageUtils.getString(view.getActivityContext(), Res.string.nd_confirm), new AlertPresenter() {
                    @Override
                    public boolean canClose() {
                        return true;
                    }

                    @Override
                    public void onConfirm() {
                        addAccount(account);
                        if (DialogManager.isEmpty()) {
                            loginCallback.callback(err, null);
                        }
                    }
                });
            } else {
                NdToast.httpToast(view.getActivityContext(), listener, Res.string.nd_error_login_failed);

                addAccount(account);
                if (DialogManager.isEmpty()) {
                    loginCallback.callback(err, null);
                }
            }
        }

        // Logged at once for every failure, before any alert is confirmed, with a level chosen
        // from the error code.
        AnalyticsHelper.exceptionEvent(view.getActivityContext(), new Exception("自动登陆失败：" + err + "#" + strError), AnalyticsHelper.getExceptionLogLevel(err), "快速注册");
    }


}
