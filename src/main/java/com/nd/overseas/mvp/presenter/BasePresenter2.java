package com.nd.overseas.mvp.presenter;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.manager.ThirdBindManager;
import com.nd.overseas.mvp.view.iview.ActivityView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.SilenceGuestLoginResult;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.util.GuestScreenshotHelper;
import com.nd.overseas.widget.NdToast;

/**
 * Base of the login presenters: guest login and third-party login, ending in the login callback
 * with the user the server answered.
 */
public class BasePresenter2 {

    /**
     * Guest login from a login screen.
     *
     * @param checkCloseLoading with true, the app setting decides whether loading shows; else it shows
     * @param showError         toast a failure here, for callers that pass the outer listener
     */
    protected void guestLogin(ActivityView view, NdCallbackListener<NdUserInfo> callback,
                              boolean checkCloseLoading, boolean showError) {
        boolean showLoading = true;
        NdAppInfo info = NdSdkFacade.getInstance().getAppInfo();
        if (checkCloseLoading && info != null && info.isCloseLoginLoading()) {
            showLoading = false;
        }
        doLogin(view, callback, false, showLoading, false, showError);
    }

    /**
     * Logs in as the device's guest.
     *
     * @param silent      keep the result for the next login call instead of showing the
     *                    credentials screen now
     * @param showLoading show the view's loading while the request runs
     * @param bindedGuest the guest account is already bound
     * @param showError   toast a failure
     */
    protected void doLogin(final ActivityView view, final NdCallbackListener<NdUserInfo> callback,
                           final boolean silent, final boolean showLoading, boolean bindedGuest,
                           final boolean showError) {
        if (showLoading) {
            view.showLoading();
        }
        RequestFacade.loginGuest(view.getActivityContext(), bindedGuest, new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void v) {
                if (showLoading) {
                    view.hideLoading();
                }
                callback.setResult(getResult());
                if (code != 0) {
                    if (showError) {
                        NdToast.httpToast(view.getActivityContext(), this, Res.string.nd_error_login_failed);
                    }
                    callback.callback(code, null);
                    return;
                }
                NdUserInfo user = NdSdkFacade.getInstance().getUserInfo();
                String userName = user != null ? user.getUserName() : "";
                if (silent) {
                    NdSdkFacade.getInstance().setSilenceGuestLoginResult(new SilenceGuestLoginResult(callback, userName));
                    callback.callback(0, NdSdkFacade.getInstance().getUserInfo());
                } else {
                    GuestScreenshotHelper.onGuestLoginSuccess(view, userName, callback);
                }
            }
        });
    }

    /**
     * Logs in with a third-party platform: the platform's sign-in first, then the account server
     * with its authorization. Cancel and failure leave the user on the open login screen; the
     * callback hears of them only when no screen is left.
     */
    protected void loginWithThirdInfo(final ActivityView view, final ThirdLoginInfo info,
                                      final NdCallbackListener<NdUserInfo> callback) {
        ThirdBindManager.authorizeThirdParty(view.getActivityContext(), false, info, new ThirdBindManager.ThirdAuthListener() {
            @Override
            public void onSuccess2(int platformCode, String authorization) {
                RequestFacade.loginWithCredentials(view.getActivityContext(), new NdCallbackListener<Void>() {
                    @Override
                    public void callback(int code, Void v) {
                        DialogManager.hideLoadingDialog();
                        callback.setResult(getResult());
                        if (code == 0) {
                            DialogManager.clear();
                            callback.callback(0, NdSdkFacade.getInstance().getUserInfo());
                            AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_account_success", "账号登录成功",
                                    "{\"source\":\"" + info.getPlatform().getName().toLowerCase() + "\"}", "正常登录");
                            return;
                        }
                        NdToast.httpToast(view.getActivityContext(), this, Res.string.nd_error_login_failed);
                        if (DialogManager.isEmpty()) {
                            callback.callback(code, null);
                        }
                    }
                }, "", authorization, platformCode, false, true);
            }

            @Override
            public void onCancel() {
                if (DialogManager.isEmpty()) {
                    callback.callback(-12, null);
                }
            }

            @Override
            public void onError(int platformCode, String openId, String msg) {
                callback.setResult(msg);
                if (DialogManager.isEmpty()) {
                    callback.callback(platformCode, null);
                }
            }

            @Override
            public void onTerminate() {
                if (DialogManager.isEmpty()) {
                    callback.callback(-12, null);
                }
            }
        });
    }
}
