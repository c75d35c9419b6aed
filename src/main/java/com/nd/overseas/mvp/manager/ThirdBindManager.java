/*
 * Drives the flows that link and unlink a third-party account on the current user. Binding runs
 * startBind, then bindWithAuthorization and authorizeThirdParty, then either the guest bind
 * request or the web-token request handled by BindWebTokenCallback and BindResultCallback.
 * Unbinding runs unbindAccount, authorizeThirdParty and requestUnbindToken, whose reply goes to
 * UnbindWebTokenCallback. Successful binds and unbinds both end in refreshUserInfoAndBind, which
 * reloads account info, runs unbindCleanup and then calls onBound or onUnbound. A shared loading
 * dialog is shown and hidden across these steps, and results reach callers through the listener
 * interfaces declared at the end.
 */
package com.nd.overseas.mvp.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.exception.ThirdPlatformAuthorizeException;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.presenter.ipresenter.AlertCallback2;
import com.nd.overseas.mvp.view.BindConfirmDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.LoginError;
import com.nd.overseas.third.login.ThirdLoginCallback;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.third.manager.ThirdPlatformManager;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.util.UuidStorage;
import com.nd.overseas.widget.NdToast;

import java.util.List;

import org.json.JSONObject;

public class ThirdBindManager {
    /**
     * Logs the bind entry event, then either asks the user to confirm in BindConfirmDialog or goes
     * straight to authorization. The confirm dialog appears only when the app config enables it
     * and showAuthorizeTip is true; bindInfos and the email flag are used only by that dialog.
     */
    public static void startBind(final Activity activity,
                                 final ThirdLoginInfo info,
                                 List<ThirdLoginInfo> bindInfos,
                                 boolean showAuthorizeTip,
                                 final String loginName,
                                 final String password,
                                 final BindResultListener listener) {
        AnalyticsHelper.customEvent(activity, "ndsdk_user_center_bind", "会员中心-绑定", "{\"source\":\""
                + info.getSourceTag() + "\"}", "用户中心");
        if (NdSdkFacade.getInstance().getAppInfo().isShowConfirmBeforeBind() && showAuthorizeTip) {
            NdUserInfo userInfo = NdSdkFacade.getInstance().getUserInfo();
            String title = LanguageUtils.getString(activity, Res.string.nd_alert_bind_tip_title);
            String negButtonText = LanguageUtils.getString(activity, Res.string.nd_alert_bind_back);
            String posButtonText = LanguageUtils.getString(activity, Res.string.nd_alert_bind_now);
            // True when the consulted source has no email: the session entity when the new email
            // bind is enabled, otherwise the user info; a null source also counts as no email.
            boolean hasEmail = NdSdkFacade.getInstance().getAppInfo() != null
                    && NdSdkFacade.getInstance().getAppInfo().isUseNewEmailBind()
                    ? (NdSdkFacade.getInstance().getSessionEntity() == null || TextUtils.isEmpty(NdSdkFacade.getInstance().getSessionEntity().getEmail()))
                    : (userInfo == null || TextUtils.isEmpty(userInfo.getEmail()));
            // Confirm starts authorization and logs a confirm event; cancel reports onCancel to
            // the listener, so that path ends without onFailure.
            AlertCallback2 dialogCallback = new AlertCallback2() {
                @Override
                public void onConfirm() {
                    bindWithAuthorization(activity, info, loginName, password, listener);
                    AnalyticsHelper.customEvent(activity, "ndsdk_user_center_bind_confirm",
                            "会员中心-绑定确认", "{\"source\":\"" + info.getSourceTag() + "\"}",
                            "用户中心");
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    if (listener != null) listener.onCancel();
                    AnalyticsHelper.customEvent(activity, "ndsdk_user_center_bind_cancel",
                            "会员中心-绑定取消", "{\"source\":\"" + info.getSourceTag() + "\"}",
                            "用户中心");
                }
            };
            DialogManager.showDialog(BindConfirmDialog.class, activity,
                    new Class[]{List.class, String.class, String.class, String.class, boolean.class, AlertCallback2.class},
                    new Object[]{bindInfos, title, negButtonText, posButtonText, hasEmail, dialogCallback});
        } else {
            bindWithAuthorization(activity, info, loginName, password, listener);
        }
    }

    /**
     * Needs a logged-in user: with no user info it fails at once with code -11 and never starts
     * the third-party login. After authorization it picks the bind request from the credentials;
     * cancel, error and terminate are forwarded unchanged to the bind listener.
     */
    private static void bindWithAuthorization(Activity activity, ThirdLoginInfo info,
                                              String loginName, String loginPwd, BindResultListener listener) {
        NdUserInfo userInfo = NdSdkFacade.getInstance().getUserInfo();
        if (userInfo == null) {
            if (listener != null) listener.onFailure(-11, "get userInfo failed");
            return;
        }

        authorizeThirdParty(activity, true, info, new ThirdAuthListener() {
            @Override
            public void onSuccess2(int pfId, String authorization) {
                // Both strings must be non-empty, otherwise the guest bind runs. The arguments
                // land positionally in bindThirdAccount as bindUrl, authInfo, platformCode and
                // uid, with the authorization as uid and an empty gCode.
                if (!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(loginPwd)) {
                    bindThirdAccount(activity, info, loginName, loginPwd,
                            pfId, authorization, "", listener);
                } else {
                    bindGuestAccount(activity, info, pfId, authorization, listener);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) listener.onCancel();
            }

            @Override
            public void onError(int platformCode, String openId, String msg) {
                if (listener != null) listener.onFailure(platformCode, msg);
            }

            @Override
            public void onTerminate() {
                if (listener != null) listener.onTerminate();
            }
        });
    }

    /**
     * Sends the guest bind with the platform code and authorization. Code 0 counts as success and
     * moves on to refreshUserInfoAndBind; any other code hides the loading dialog, shows an error
     * toast and records a failure event.
     */
    private static void bindGuestAccount(final Activity activity,
                                         final ThirdLoginInfo info,
                                         final int platformCode,
                                         final String authorization,
                                         final BindResultListener listener) {
        RequestFacade.bindGuest(activity, new NdCallbackListener<Void>() {
            @Override
            public void callback(int retCode, Void result) {
                if (retCode == 0) {
                    NdToast.showToast(activity, Res.string.nd_success_bind_third_platform);
                    UuidStorage.clearUuid(activity);
                    refreshUserInfoAndBind(activity, info, listener, null);
                    JSONObject params = new JSONObject();
                    try {
                        params.put("source", info.getPlatform().getName().toLowerCase());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AnalyticsHelper.customEvent(activity, "ndsdk_guest_bind_success", "游客绑定成功", params.toString(),
                            "游客登录");
                } else {
                    DialogManager.hideLoadingDialog();
                    NdToast.httpToast(activity, this, Res.string.nd_error_bind_third_platform);
                    JSONObject params = new JSONObject();
                    try {
                        params.put("source", info.getPlatform().getName().toLowerCase());
                        params.put("errorCode", retCode);
                        params.put("errorMsg", getResult());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AnalyticsHelper.customEvent(activity, "ndsdk_guest_bind_fail", "游客绑定失败", params.toString(),
                            "游客登录");
                }
            }
        }, platformCode, authorization);
    }

    /**
     * Requests the bind web token through RequestFacade.queryGoods; the reply goes to
     * BindWebTokenCallback, which opens the web dialog at bindUrl. The platform code also serves
     * as the dialog's request code.
     */
    private static void bindThirdAccount(final Activity activity,
                                         final ThirdLoginInfo info,
                                         final String bindUrl,
                                         final String authInfo,
                                         final int platformCode,
                                         final String uid,
                                         final String gCode,
                                         final BindResultListener listener) {
        String platformName = info.getPlatform().getName();
        RequestFacade.queryGoods(activity, platformCode, uid, authInfo, gCode,
                new BindWebTokenCallback(activity, platformName, bindUrl, platformCode, info, listener));
    }

    /**
     * Requests the unbind web token; authorization is passed before authInfo here, the reverse of
     * the uid and authInfo order in bindThirdAccount. displayName is kept for the success message
     * shown by UnbindResultCallback.
     */
    private static void requestUnbindToken(final Activity activity,
                                           final String unbindBaseUrl,
                                           final String authInfo,
                                           final int platformCode,
                                           final ThirdLoginInfo info,
                                           final String authorization,
                                           final String displayName,
                                           final UnbindResultListener listener) {
        LogDebug.d("", "getUnBindWebToken gameParam=" + authInfo, activity);
        String platformName = info.getPlatform().getName();
        RequestFacade.queryRecord(activity, platformCode, authorization, authInfo,
                new UnbindWebTokenCallback(unbindBaseUrl, activity, platformName,
                        platformCode, displayName, info, listener));
    }

    // Retries the account info request up to three times before reporting failure
    public static void refreshUserInfoAndBind(final Activity activity,
                                       final ThirdLoginInfo info,
                                       final BindResultListener bindListener,
                                       final UnbindResultListener unbindListener) {
        // Shows the loading dialog that unbindCleanup hides after the auth check, or that the last
        // failed attempt hides.
        DialogManager.showLoadingDialog(activity);
        RequestFacade.queryAccountInfo(activity, new NdCallbackListener<Void>() {
            // Lives in the anonymous callback and persists across retries because the same
            // instance is passed back to queryAccountInfo. Trace: the first failure makes it 1 and
            // retries, the second makes it 2 and retries, the third makes it 3 and gives up, so
            // there are three requests in all.
            private int count = 0;

            @Override
            public void callback(int retCode, Void result) {
                if (retCode == 0) {
                    unbindCleanup(activity, info, bindListener, unbindListener);
                } else {
                    count++;
                    if (count < 3) {
                        RequestFacade.queryAccountInfo(activity, this);
                    } else {
                        DialogManager.hideLoadingDialog();
                        NdToast.httpToast(activity, this, Res.string.nd_error_bind_third_platform);
                        // Both listeners get the same message, ending with the last response's
                        // result text; either listener may be null.
                        if (bindListener != null)
                            bindListener.onFailure(retCode, "refresh user info failed, " + getResult());
                        if (unbindListener != null)
                            unbindListener.onFailure(retCode, "refresh user info failed, " + getResult());
                    }
                }
            }
        });
    }

    /**
     * Runs the auth check for the current user name, or an empty name when no user info exists.
     * Whatever the code, it hides the loading dialog and calls onBound and onUnbound on whichever
     * listeners are non-null; a non-zero code also clears the user info's bound and unbound
     * platform data first.
     */
    private static void unbindCleanup(Context context,
                                      ThirdLoginInfo info,
                                      BindResultListener bindListener,
                                      UnbindResultListener unbindListener) {
        String username = NdSdkFacade.getInstance().getUserInfo() != null
                ? NdSdkFacade.getInstance().getUserInfo().getUserName() : "";
        RequestFacade.checkAuth(context, new NdCallbackListener<Void>() {
            @Override
            public void callback(int retCode, Void result) {
                DialogManager.hideLoadingDialog();
                if (retCode != 0) {
                    if (NdSdkFacade.getInstance().getUserInfo() != null) {
                        NdSdkFacade.getInstance().getUserInfo().cleanHasBindPlatform();
                        NdSdkFacade.getInstance().getUserInfo().cleanUnBindPlatform();
                    }
                }
                if (bindListener != null) bindListener.onBound(info);
                if (unbindListener != null) unbindListener.onUnbound(info);
            }
        }, username);
    }

    /**
     * Starts the unbind flow: authorizes with the platform, then requests the unbind web token
     * with the returned platform code and authorization. Cancel, error and terminate go straight
     * to the unbind listener.
     */
    public static void unbindAccount(final Activity activity,
                                     final ThirdLoginInfo info,
                                     final String unbindBaseUrl,
                                     final String authInfo,
                                     final String displayName,
                                     final UnbindResultListener listener) {
        AnalyticsHelper.customEvent(activity, "ndsdk_user_center_unbind", "会员中心-解绑", "{\"source\":\""
                + info.getSourceTag() + "\"}", "用户中心");
        Platform platform = info.getPlatform();
        authorizeThirdParty(activity, true, info, new ThirdAuthListener() {
            @Override
            public void onSuccess2(int pfId, String authorization) {
                requestUnbindToken(activity, unbindBaseUrl, authInfo,
                        pfId, info, authorization, displayName, listener);
            }

            @Override
            public void onCancel() {
                if (listener != null) listener.onCancel();
            }

            @Override
            public void onError(int platformCode, String openId, String msg) {
                if (listener != null) listener.onFailure(platformCode, msg);
            }

            @Override
            public void onTerminate() {
                if (listener != null) listener.onTerminate();
            }
        });
        // Recorded once authorizeThirdParty returns, whatever the authorization outcome, and keyed
        // by the platform name rather than the source tag.
        AnalyticsHelper.customEvent(activity, "ndsdk_user_center_unbind_confirm",
                "会员中心-解绑确认", "{\"source\":\"" + platform.getName() + "\"}",
                "三方平台关联");
    }

    /**
     * Runs the platform login and turns its callbacks into ThirdAuthListener calls, handling the
     * loading dialog and analytics along the way. isBind only chooses which analytics event names
     * are logged. On success the platform code comes from info.
     */
    public static void authorizeThirdParty(final Activity activity,
                                              final boolean isBind,
                                              final ThirdLoginInfo info,
                                              final ThirdAuthListener listener) {
        // LINE and VK skip the loading dialog at the start; every platform gets it again on
        // success.
        if (info.getPlatform() != Platform.LINE && info.getPlatform() != Platform.VK) {
            DialogManager.showLoadingDialog(activity);
        }
        ThirdPlatformManager.loginThirdParty(activity, info, new ThirdLoginCallback() {
            @Override
            public void onCloseLoadingOnly() {
                // Lets the platform login close the loading dialog without ending the flow; no
                // listener method is called.
                DialogManager.hideLoadingDialog();
            }

            @Override
            public void onSuccess(String authorization) {
                // The loading dialog comes back for the bind or unbind request that the listener
                // starts next.
                DialogManager.showLoadingDialog(activity);
                if (listener != null) {
                    listener.onSuccess2(info.getPlatform().getCode(), authorization);
                }
            }

            @Override
            public void onCancel() {
                DialogManager.hideLoadingDialog();
                NdToast.showToast(activity, Res.string.nd_error_cancel);
                JSONObject params = new JSONObject();
                try {
                    params.put("source", info.getPlatform().getName().toLowerCase());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isBind) {
                    AnalyticsHelper.customEvent(activity, "ndsdk_thirdauth_cancel", "三方授权取消", "{}",
                            "第三方登录");
                } else {
                    AnalyticsHelper.customEvent(activity, "ndsdk_thirdlogin_cancel", "第三方登录取消", "{}",
                            "第三方登录");
                }
                if (listener != null) listener.onCancel();
            }

            @Override
            public void onError(int errorCode, String openId, String errorMsg) {
                DialogManager.hideLoadingDialog();
                String showMsg = errorMsg;
                // The raw errorMsg is shown for code -10012 and for both Google platforms; any
                // other case shows the localized text from LoginError for the code.
                if(errorCode != -10012
                        && info.getPlatform() != Platform.GOOGLE
                        && info.getPlatform() != Platform.GOOGLE_GAME) {
                    showMsg = LoginError.getErrorDesc(activity, errorCode);
                }
                NdToast.showToast(activity, showMsg, 1);

                // An empty errorMsg is replaced by the shown text, so the exception log, analytics
                // and listener get that text instead.
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = showMsg;
                }
                // Example: with code 5, no openId and message X the log text is the fixed prefix,
                // a line break, then tag#5#X; a non-empty openId goes between the code and the
                // message.
                StringBuilder errMsg = new StringBuilder();
                errMsg.append("三方绑定授权失败").append("\n")
                        .append(info.getSourceTag())
                        .append("#").append(errorCode);
                if (!TextUtils.isEmpty(openId)) {
                    errMsg.append("#").append(openId);
                }
                errMsg.append("#").append(errorMsg);

                JSONObject params = new JSONObject();
                try {
                    params.put("source", info.getPlatform().getName().toLowerCase());
                    params.put("errorCode", errorCode);
                    params.put("errorMsg", errorMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isBind) {
                    AnalyticsHelper.customEvent(activity, "ndsdk_thirdauth_fail", "三方授权失败", "{}",
                            "第三方登录");
                } else {
                    AnalyticsHelper.customEvent(activity, "ndsdk_thirdlogin_fail", "第三方登录失败", params.toString(),
                            "第三方登录");
                }
                // Uses a fixed level of 1, while the token callbacks derive the level from the
                // return code.
                AnalyticsHelper.exceptionEvent(activity, new ThirdPlatformAuthorizeException(errMsg.toString()),
                        1, "绑定第三方账户");
                if (listener != null) {
                    listener.onError(errorCode, openId, errorMsg);
                }
            }

            @Override
            public void onTerminate() {
                // Logged like a cancel in analytics but without the toast, and forwarded as
                // onTerminate rather than onCancel.
                DialogManager.hideLoadingDialog();
                JSONObject params = new JSONObject();
                try {
                    params.put("source", info.getPlatform().getName().toLowerCase());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isBind) {
                    AnalyticsHelper.customEvent(activity, "ndsdk_thirdauth_cancel", "三方授权取消", "{}",
                            "第三方登录");
                } else {
                    AnalyticsHelper.customEvent(activity, "ndsdk_thirdlogin_cancel", "第三方登录取消", "{}",
                            "第三方登录");
                }
                if (listener != null) listener.onTerminate();
            }
        });
    }

    /**
     * Failure, cancel and terminate callbacks shared by the bind and unbind listeners.
     */
    public interface FlowListener {
        void onFailure(int code, String description);

        void onCancel();

        void onTerminate();
    }

    /**
     * onBound is called from unbindCleanup after the account refresh and auth check.
     */
    public interface BindResultListener extends FlowListener {
        void onBound(ThirdLoginInfo info);
    }

    /**
     * onUnbound is reached only after the user confirms the unbind success alert, since
     * UnbindRetryCallback starts the refresh.
     */
    public interface UnbindResultListener extends FlowListener {
        void onUnbound(ThirdLoginInfo info);
    }

    /**
     * Internal result of authorizeThirdParty; onSuccess2 carries the platform code from the login
     * info and the authorization string.
     */
    public interface ThirdAuthListener {
        void onSuccess2(int platformCode, String authorization);

        void onCancel();

        void onError(int platformCode, String openId, String msg);

        void onTerminate();
    }

}
