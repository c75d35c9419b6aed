/*
 * Drives a legacy account-center screen that lists third-party login platforms. It reads dialog
 * options into string flags, loads or refreshes the platform list from configuration or a
 * bind-status query, and binds a selected platform or unbinds one. Unbinding runs as a chain: a
 * confirm dialog, then platform authorization, then a record query handled by
 * UnbindTokenRequestCallback, which opens a web-token dialog whose outcome reaches
 * UnbindResultCallback and, on success, BindAgainListener. The view field is package-visible so
 * those callback classes can reach the activity context. Lifecycle events and the live-chat option
 * report status codes to the caller's listener.
 */
package com.nd.overseas.mvp.presenter;

import android.text.TextUtils;

import com.nd.overseas.mvp.manager.ThirdBindManager;
import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.internal.SdkConfig2;
import com.nd.overseas.mvp.manager.AccountCenterLauncher;
import com.nd.overseas.mvp.manager.AccountDialogs;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.presenter.ipresenter.AlertCallback2;
import com.nd.overseas.mvp.presenter.ipresenter.LegacyPresenter;
import com.nd.overseas.mvp.view.WebTokenDialog;
import com.nd.overseas.mvp.view.iview.LegacyThirdPlatformView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.third.manager.ThirdPlatformManager;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.util.SdkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class ThirdBindInfoPresenter2 extends BasePresenter implements LegacyPresenter {

    /**
     * Every dialog, context lookup and list redraw in this presenter and its unbind callbacks goes
     * through this view.
     */
    LegacyThirdPlatformView    view;
    private NdUserInfo userInfo;
    /**
     * Stays null until the refresh in setEnabled runs; bindThirdPlatform and showThirdPlatformInfo
     * receive it exactly as it is at that moment.
     */
    List<ThirdLoginInfo> thirdPlatformList;

    /**
     * Together with gameParam this must be non-empty, and the server flag must be on, before
     * unbinding is offered.
     */
    String url;
    String gameParam;
    /**
     * These options are kept as raw strings and are tested only against the exact value "1".
     */
    private String hideCancelButton;
    private String showBindPhone;

    private String liveChat;

    private NdCallbackListener<NdUserInfo> callbackListener;

    /**
     * A key that is absent leaves its field null, which each check below treats like any value
     * other than "1", or like an empty string.
     */
    public ThirdBindInfoPresenter2(LegacyThirdPlatformView view, Map<String, String> dialogParams,
                                   NdCallbackListener<NdUserInfo> callbackListener) {
        this.view = view;
        this.userInfo = NdSdkFacade.getInstance().getUserInfo();
        this.callbackListener = callbackListener;
        // A null map leaves every option unset, so unbinding stays hidden and the cancellation
        // entry depends only on app info.
        if (dialogParams != null) {
            if (dialogParams.containsKey("url")) {
                url = dialogParams.get("url");
            }
            if (dialogParams.containsKey("gameParam")) {
                gameParam = dialogParams.get("gameParam");
            }
            if (dialogParams.containsKey("hideCancellButton")) {
                hideCancelButton = dialogParams.get("hideCancellButton");
            }
            if (dialogParams.containsKey("showBindPhone")) {
                showBindPhone = dialogParams.get("showBindPhone");
            }
            if (dialogParams.containsKey("livechat")) {
                liveChat = dialogParams.get("livechat");
            }
        }
    }

    @Override
    public void onGo() {
        // When livechat is "1", the action goes back to the caller as code 113 and no page is
        // opened.
        if (liveChat != null && liveChat.equals("1")) {
            if (callbackListener != null) {
                callbackListener.callback(113,
                    NdSdkFacade.getInstance().getUserInfo());
            }
        } else {
            // A configured account URL takes precedence and opens in an in-app web token dialog
            // whose second argument is an empty string.
            String accountUrl = AccountCenterLauncher.getAccountUrl();
            if (!TextUtils.isEmpty(accountUrl)) {
                AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_user_center_cancellation", "会员中心-注销", "{}", "用户中心");
                DialogManager.showDialog(WebTokenDialog.class, view.getActivityContext(),
                        new Class[]{String.class, String.class},
                        new Object[]{accountUrl, ""});
            } else {
                // With no account URL, the account page opens with the url and gameParam taken
                // from the dialog parameters.
                AccountCenterLauncher.openAccountPage(view.getActivityContext(),
                        url, gameParam);
            }
        }
    }

    /**
     * 是否显示注销入口
     */
    @Override
    public boolean isChecked() {
        // A "1" from the dialog parameters hides the entry whatever the server says; otherwise the
        // app info flag decides, and missing app info means hidden.
        if ("1".equals(hideCancelButton)) {
            return false;
        }

        boolean flag = NdSdkFacade.getInstance().getAppInfo() != null
                ? NdSdkFacade.getInstance().getAppInfo().isShowCancellationInUs() : false;
        return flag ? true : false;
    }

    /**
     * 是否显示解绑按钮
     */
    public boolean isUnbindShown() {
        // Example: server flag true, url set and gameParam empty gives false, so onAccountSelected
        // binds with empty strings and onAccountRemoved does nothing.
        boolean flag = NdSdkFacade.getInstance().getAppInfo() != null
                ? NdSdkFacade.getInstance().getAppInfo().isShowUnBindInUs() : false;
        return flag && !TextUtils.isEmpty(url) && !TextUtils.isEmpty((gameParam));
    }

    @Override
    public void onDestroy() {
        // Closing reports code 0 with the user info read at that moment, not the cached userInfo
        // field.
        if (callbackListener != null) {
            callbackListener.callback(0, NdSdkFacade.getInstance().getUserInfo());
        }
    }

    @Override
    public boolean isShowing() {
        // True only for the exact string "1"; null or any other value gives false.
        return "1".equals(showBindPhone);
    }

    @Override
    public boolean isValid() {
        // Valid only when extra config exists and its account URL is non-empty.
        SdkConfig2 extraConfig = NdSdkFacade.getInstance().getExtraConfig();
        if (extraConfig == null) {
            return false;
        } else if (TextUtils.isEmpty(extraConfig.accountUrl)) {
            return false;
        }

        return true;
    }

    @Override
    public void onStop() {
        // Stopping reports code 112 to the caller.
        if (callbackListener != null) {
            callbackListener.callback(112,
                NdSdkFacade.getInstance().getUserInfo());
        }
    }


    @Override
    public void onAccountSelected(final ThirdLoginInfo item) {
        if (item == null) {
            return;
        }
        // These locals shadow the fields: the unbind url and gameParam go into the bind only when
        // isUnbindShown holds; otherwise empty strings are passed.
        String url = "";
        String gameParam = "";
        if (isUnbindShown()) {
            url = this.url;
            gameParam = this.gameParam;
        }
        bindThirdPlatform(view, item, thirdPlatformList, true, url,
                gameParam, new BasePresenter.BindResultCallback() {
                    @Override
                    public void onBindResult(ThirdLoginInfo item) {
                        // After a successful bind, the user is re-read and the bound type set to
                        // the platform code, then the list is redrawn and the dialog closed.
                        userInfo = NdSdkFacade.getInstance().getUserInfo();
                        if (userInfo != null) {
                            userInfo.setBindThirdPlatformType(item.getPlatform().getCode());
                        }
                        view.showThirdPlatformInfo(thirdPlatformList);
                        view.closeDialog();
                    }
                });
    }

    @Override
    public void onAccountRemoved(final ThirdLoginInfo item) {
        if (item == null) {
            return;
        }
        // When isUnbindShown is false, a removal request is ignored without any message.
        if (isUnbindShown()) {
            confirmUnbind(item, new BasePresenter.UnbindCallback() {
                @Override
                public void onUnbindResult(ThirdLoginInfo item) {
                    // The bound type is cleared to -1 only if it equals this platform's code, so
                    // removing another platform keeps the current marker; the list is then redrawn
                    // and code 107 reported.
                    userInfo = NdSdkFacade.getInstance().getUserInfo();
                    if (userInfo != null
                            && userInfo.getBindThirdPlatformType() == item.getPlatform().getCode()) {
                        userInfo.setBindThirdPlatformType(-1);
                    }
                    view.showThirdPlatformInfo(thirdPlatformList);

                    if (callbackListener != null) {
                        callbackListener.callback(107, userInfo);
                    }
                }
            });
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // With true, an auth check runs first, and its callback re-enters with false, which
        // repeats only the list refresh and not the check.
        if (enabled) {
            final NdUserInfo userInfo = NdSdkFacade.getInstance().getUserInfo();
            if (userInfo != null) {
                RequestFacade.checkAuth(view.getActivityContext(), new NdCallbackListener<Void>() {
                    @Override
                    public void callback(int code, Void data) {
                        // A nonzero code counts as failure; the user is read again here instead of
                        // using the one captured before the request.
                        if (code != 0 && NdSdkFacade.getInstance().getUserInfo() != null) {
                            //查询失败时清除已绑定/未绑定平台缓存
                            NdSdkFacade.getInstance().getUserInfo().cleanHasBindPlatform();
                            NdSdkFacade.getInstance().getUserInfo().cleanUnBindPlatform();
                        }

                        setEnabled(false);
                    }
                }, userInfo.getUserName());
            }
        }

        // Re-parses the list from the locally known login set and the configured list, then shows
        // it; both branches below share it.
        final Runnable refresh = new Runnable() {
            @Override
            public void run() {
                thirdPlatformList = SdkUtil.parsePlatformList(ThirdPlatformManager.getThirdLoginInfoSet(),
                    NdSdkFacade.getInstance().getExtraConfig().thirdLoginInfoList, true);
                view.showThirdPlatformInfo(thirdPlatformList);
            }
        };

        // A non-empty configured list is used at once; otherwise bind status is queried first
        // behind a loading indicator, and the refresh runs whatever status code comes back.
        if (NdSdkFacade.getInstance().getExtraConfig().thirdLoginInfoList != null &&
                !NdSdkFacade.getInstance().getExtraConfig().thirdLoginInfoList.isEmpty()) {
            refresh.run();
        } else {
            view.showLoading();
            RequestFacade.queryBindStatus(view.getActivityContext(), new NdCallbackListener<Void>() {
                @Override
                public void callback(int statusCode, Void data) {
                    view.hideLoading();
                    refresh.run();
                }
            });
        }
    }

    @Override
    public void onStart() {
        // Starting the screen shows the user agreement through the view.
        AgreementPresenter.showUserAgreement(view);
    }

    /**
     * Without user info nothing is shown; otherwise the user confirms, the platform is authorized
     * again, and only a successful authorization continues to requestUnbindWebToken.
     */
    private void confirmUnbind(final ThirdLoginInfo itemInfo, final UnbindCallback listener) {
        NdUserInfo accountInfo = NdSdkFacade.getInstance().getUserInfo();
        if (accountInfo == null) {
            return;
        }

        HashMap<Platform, String> accountInfoMap = accountInfo.getThirdAccountList();

        final Platform platform = itemInfo.getPlatform();
        String confirmText = LanguageUtils.getString(view.getActivityContext(),
                Res.string.nd_uc_un_bind_confirm_text);
        // The account id is the user's third-party account for this platform, or an empty string
        // when the map is missing or has no entry; it is formatted into the confirm text and later
        // into the success message.
        final String userId = accountInfoMap != null && accountInfoMap.containsKey(platform)
                ? accountInfoMap.get(platform)
                : "";
        String msg = String.format(confirmText, userId);
        String cancelTip = LanguageUtils.getString(view.getActivityContext(),
                Res.string.nd_alert_default_cancel_tip);
        String confirmTip = LanguageUtils.getString(
                view.getActivityContext(), Res.string.nd_alert_default_confirm_tip);

        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_user_center_unbind", "会员中心-解绑",
                "{\"source\":\"" + itemInfo.getSourceTag() + "\"}", "用户中心");

        AccountDialogs.showConfirmDialogText(view.getActivityContext(), "",
                msg,
                cancelTip, confirmTip, new AlertCallback2() {
                    @Override
                    public void onCancel() {
                        super.onCancel();
                        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_user_center_unbind_cancel", "会员中心-解绑取消",
                                "{\"source\":\"" + platform.getName() + "\"}", "用户中心");
                    }

                    @Override
                    public void onConfirm() {
                        super.onConfirm();
                        final Platform platform = itemInfo.getPlatform();
                        // Only onSuccess2 continues the chain; cancel, error and terminate do
                        // nothing further here.
                        authorizePlatform(view, true, itemInfo, new ThirdBindManager.ThirdAuthListener() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onSuccess2(int statusCode, String info) {
                                // Passes the presenter's url and gameParam fields, not the locals
                                // used for binding, together with the status code and info from
                                // authorization.
                                requestUnbindWebToken(url, gameParam, statusCode, itemInfo,
                                        info, userId, listener);
                            }

                            @Override
                            public void onError(int statusCode, String result, String info) {

                            }

                            @Override
                            public void onTerminate() {

                            }
                        });

                        // The confirm event is logged whatever the outcome of authorization.
                        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_user_center_unbind_confirm", "会员中心-解绑确认",
                                "{\"source\":\"" + platform.getName() + "\"}", "三方平台关联");

                    }
                });
    }

    /**
     * Queries the record for the authorized platform and hands the result to
     * UnbindTokenRequestCallback, which carries the url, platform name, authorization status code,
     * account id, item and listener forward.
     */
    private void requestUnbindWebToken(String url, String gameParam, int statusCode, final ThirdLoginInfo itemInfo, String info,
                              final String userIdName, final UnbindCallback listener) {
        LogDebug.d("", "getUnBindWebToken gameParam=" + gameParam, view.getActivityContext());
        final String platformName = itemInfo.getPlatform().getName();
        RequestFacade.queryRecord(view.getActivityContext(), statusCode, info,
                gameParam, new UnbindTokenRequestCallback(this, url,
                        platformName, statusCode, userIdName, itemInfo, listener));
    }

}
