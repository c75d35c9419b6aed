/*
 * Drives linking and unlinking of third-party accounts for the signed-in user, and does nothing
 * when no user is signed in. onEvent, startGame and onResult each authorize the chosen platform
 * through the base presenter and continue only from onSuccess2, because the cancel, error and
 * terminate hooks are empty. Their analytics event is sent as soon as authorization starts, not
 * when it ends. Unlinking fetches a token, opens a web token dialog and forwards that dialog's
 * result to the stored listener. Linking calls the bind request and returns the bind info as JSON.
 * getStatus, getBindInfo and checkLimit serve the view with icon lookup, bind lookup and a
 * time-window check.
 */
package com.nd.overseas.mvp.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.nd.overseas.mvp.manager.ThirdBindManager;
import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.presenter.ipresenter.GamePresenter;
import com.nd.overseas.mvp.view.ThirdPlatformWebTokenDialog;
import com.nd.overseas.mvp.view.iview.IThirdBindView;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.request.entity.BindTokenResult;
import com.nd.overseas.request.entity.BindWebTokenResult;
import com.nd.overseas.sdk.GameParam;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.third.manager.ThirdPlatformManager;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.widget.NdToast;

import java.util.List;

/**
 * <p/>
 * 三方关联
 */
public class ThirdBindInfoPresenter extends BasePresenter implements GamePresenter {
    private IThirdBindView view;
    /**
     * Receives each final outcome as a code plus text: 103 with JSON after linking, 104 with an
     * empty string after unlinking, or another code with the result message.
     */
    private NdCallbackListener<String> callback;

    public ThirdBindInfoPresenter(IThirdBindView thirdView, NdCallbackListener<String> callback) {
        this.view = thirdView;
        this.callback = callback;
    }

    @Override
    public int getStatus(int platform) {

        // Maps the numeric code to a Platform and then to its icon; GUEST and any platform not
        // listed below both show the guest icon.
        Platform p = Platform.getPlatform(platform);
        switch (p) {
            case GUEST:
                return Res.drawable.nd_icon_login_guest;
            case GOOGLE:
                return Res.drawable.nd_icon_login_googleplay;
            case FACEBOOK:
                return Res.drawable.nd_icon_login_facebook;
            case LINE:
                return Res.drawable.nd_icon_login_line;
            case WE_CHAT:
                return Res.drawable.nd_icon_login_wechat;
            case INSTAGRAM:
                return Res.drawable.nd_icon_login_instagram;
            case VTC:
                return Res.drawable.nd_icon_login_vtc;
            case GOOGLE_GAME:
                return Res.drawable.nd_icon_login_google_game;
            case VK:
                return Res.drawable.nd_icon_login_vk;
            default:
                return Res.drawable.nd_icon_login_guest;
        }
    }

    @Override
    public PlatformBindInfo getBindInfo(int platform) {
        // Without a signed-in user there is no bind list, so null is returned.
        NdUserInfo userInfo = NdSdkFacade.getInstance().getUserInfo();
        if (userInfo == null) {
            return null;
        }

        List<PlatformBindInfo> bindInfoList = userInfo.getHasBindPlatformList();
        // A null or empty bind list also yields null.
        if (bindInfoList == null || bindInfoList.isEmpty()) {
            return null;
        }

        // Returns the first entry whose third type equals the code and skips null entries; if no
        // entry matches, the method returns null.
        for (PlatformBindInfo bindInfo : bindInfoList) {
            if (bindInfo != null && platform == bindInfo.getThirdType()) {
                return bindInfo;
            }
        }

        return null;
    }

    @Override
    public void onEvent(final String unbindUrl, final String gameParam, final int platformType) {
        if (NdSdkFacade.getInstance().getUserInfo() == null) {
            return;
        }

        final Platform platform = Platform.getPlatform(platformType);
        // The lookup result is passed to authorizePlatform as it is, with no null check here.
        ThirdLoginInfo info = SdkUtil.findPlatform(ThirdPlatformManager.getThirdLoginInfoSet(), platform, "", false);
        authorizePlatform(view, true, info, new ThirdBindManager.ThirdAuthListener() {
            @Override
            public void onSuccess2(int code, String openId) {
                // The code from authorization goes on as the platformType argument; the platform
                // name is used only in analytics and error text.
                requestUnbindWebToken(unbindUrl, gameParam, code, platform.getName(), openId);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(int code, String msg, String openId) {
            }

            @Override
            public void onTerminate() {
            }
        });

        // Sent right after authorization is started, so it counts attempts, including ones that
        // are later cancelled or fail.
        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_unbind", "三方账号解绑", "{\"source\":\"" + platform.getName() + "\"}", "三方平台关联");
    }

    @Override
    public void startGame(final GameParam param, final int platformType) {
        if (NdSdkFacade.getInstance().getUserInfo() == null) {
            return;
        }

        final Platform platform = Platform.getPlatform(platformType);
        // Same lookup and authorization as onEvent, but the unlink token comes from the
        // game-parameter request instead of the web-token query.
        ThirdLoginInfo info = SdkUtil.findPlatform(ThirdPlatformManager.getThirdLoginInfoSet(), platform, "", false);
        authorizePlatform(view, true, info, new ThirdBindManager.ThirdAuthListener() {
            @Override
            public void onSuccess2(int code, String openId) {
                requestUnbindToken(param, code, platform.getName(), openId);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(int code, String msg, String openId) {
            }

            @Override
            public void onTerminate() {
            }
        });

        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_unbind", "三方账号解绑", "{\"source\":\"" + platform.getName() + "\"}", "三方平台关联");
    }

    /**
     * Asks for the unlink web token for the account id and role text, then opens the web token
     * dialog on success or reports the failure through a toast and analytics.
     */
    private void requestUnbindWebToken(final String url, String gameRole, final int platformType, final String sourceName, String accoundId) {
        LogDebug.d("", "getUnBindWebToken gameParam1=" + gameRole, view.getActivityContext());
        RequestFacade.queryRecord(view.getActivityContext(), platformType, accoundId, gameRole, new NdCallbackListener<BindWebTokenResult>() {
            @Override
            public void callback(int code, BindWebTokenResult urlInfo) {
                if (urlInfo != null) {
                    // The reply's parameters are appended after a question mark, so a url "u" with
                    // params "a=1" opens "u?a=1".
                    String newUrl = url + "?" + urlInfo.getUrlParams();
                    LogDebug.d("ThirdBindInfoPresenter", "newUrl=" + newUrl, view.getActivityContext());
                    AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_get_unbind_web_token_success", "获取解绑的TOKEN成功", "{\"source\":\"" + sourceName + "\"}", "三方平台关联");
                    // The dialog receives the url, the reply's token, the platform code and a
                    // listener that reports the unlink outcome.
                    DialogManager.showDialog(ThirdPlatformWebTokenDialog.class, view.getActivityContext(), new Class[]{String.class, String.class, int.class, NdCallbackListener.class}, new Object[]{newUrl, urlInfo.getToken(), platformType, new NdCallbackListener<PlatformBindInfo>() {
                        @Override
                        public void callback(int code, PlatformBindInfo bindInfo) {
                            // 104 is the only code treated as success: the view's dialog closes
                            // and the listener gets 104 with an empty string. Any other code is
                            // passed up with the result message and logged as a failure.
                            if (code == 104) {
                                view.closeDialog();
                                callback.callback(code, "");
                                AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_unbind_success", "三方解绑成功", "{\"source\":\"" + sourceName + "\"}", "三方平台关联");
                            } else {
                                callback.callback(code, getResult());
                                AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_unbind_fail", "三方解绑失败", "{\"source\":\"" + sourceName + "\"}", "三方平台关联");
                                AnalyticsHelper.exceptionEvent(view.getActivityContext(), new Exception("三方平台解绑失败#" + sourceName + "#" + code + "#" + getResult()), AnalyticsHelper.getExceptionLogLevel(code), "三方平台关联");
                            }
                        }
                    }});
                } else {
                    // A null reply opens no dialog; the toast gets this listener together with the
                    // common error string.
                    NdToast.httpToast(view.getActivityContext(), this, Res.string.nd_error_common);
                    AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_get_unbind_web_token_fail", "获取解绑的TOKEN失败", "{\"source\":\"" + sourceName + "\",\"errorCode\":" + code + ",\"errorMsg\":\"" + getResult() + "\"}", "三方平台关联");
                    AnalyticsHelper.exceptionEvent(view.getActivityContext(), new Exception("获取解绑的TOKEN失败#" + sourceName + "#" + code + "#" + getResult()), AnalyticsHelper.getExceptionLogLevel(code), "三方平台关联");
                }
                // Runs on both branches, so the loading state ends whether or not the dialog
                // opened.
                view.hideLoading();
            }
        });
    }

    /**
     * Fetches the unlink url and token from the game parameters, the platform code, the account id
     * and a timestamp, then follows the same dialog flow as requestUnbindWebToken.
     */
    private void requestUnbindToken(GameParam param, final int platformType, final String sourceName, String accoundId) {
        // Seconds, not milliseconds: 1234567 ms becomes "1234".
        String tsecond = String.valueOf(System.currentTimeMillis() / 1000L);
        RequestFacade.submitPurchase(view.getActivityContext(), param, platformType, accoundId, tsecond, new NdCallbackListener<BindTokenResult>() {
            @Override
            public void callback(int code, BindTokenResult data) {
                // Unlike the web-token path, this path needs both a url and a token that are
                // non-empty before it opens the dialog; the url is used as given, with nothing
                // appended.
                if (data != null && !TextUtils.isEmpty(data.getUrl()) && !TextUtils.isEmpty(data.getToken())) {
                    AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_get_unbind_web_token_success", "获取解绑的TOKEN成功", "{\"source\":\"" + sourceName + "\"}", "三方平台关联");
                    DialogManager.showDialog(ThirdPlatformWebTokenDialog.class, view.getActivityContext(), new Class[]{String.class, String.class, int.class, NdCallbackListener.class}, new Object[]{data.getUrl(), data.getToken(), platformType, new NdCallbackListener<PlatformBindInfo>() {
                        @Override
                        public void callback(int errorCode, PlatformBindInfo bindInfo) {
                            // Same rule as the web-token path: 104 closes the view's dialog and
                            // counts as success, and any other code counts as failure.
                            if (errorCode == 104) {
                                view.closeDialog();
                                callback.callback(errorCode, "");
                                AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_unbind_success", "三方解绑成功", "{\"source\":\"" + sourceName + "\"}", "三方平台关联");
                            } else {
                                callback.callback(errorCode, getResult());
                                AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_unbind_fail", "三方解绑失败", "{\"source\":\"" + sourceName + "\"}", "三方平台关联");
                                AnalyticsHelper.exceptionEvent(view.getActivityContext(), new Exception("三方平台解绑失败#" + sourceName + "#" + errorCode + "#" + getResult()), AnalyticsHelper.getExceptionLogLevel(errorCode), "三方平台关联");
                            }
                        }
                    }});
                } else {
                    // An empty url or token is handled the same way as a missing reply.
                    NdToast.httpToast(view.getActivityContext(), this, Res.string.nd_error_common);
                    AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_get_unbind_web_token_fail", "获取解绑的TOKEN失败", "{\"source\":\"" + sourceName + "\",\"errorCode\":" + code + ",\"errorMsg\":\"" + getResult() + "\"}", "三方平台关联");
                    AnalyticsHelper.exceptionEvent(view.getActivityContext(), new Exception("获取解绑的TOKEN失败#" + sourceName + "#" + code + "#" + getResult()), AnalyticsHelper.getExceptionLogLevel(code), "三方平台关联");
                }
                view.hideLoading();
            }
        });
    }

    @Override
    public void onResult(final int platform, final String openId) {
        if (NdSdkFacade.getInstance().getUserInfo() == null) {
            return;
        }

        final Platform pf = Platform.getPlatform(platform);
        ThirdLoginInfo loginPlatform = SdkUtil.findPlatform(ThirdPlatformManager.getThirdLoginInfoSet(), pf, "", false);
        // Linking also needs a fresh authorization; the bind request is sent only from its success
        // hook.
        authorizePlatform(view, true, loginPlatform, new ThirdBindManager.ThirdAuthListener() {
            @Override
            public void onSuccess2(int code, String id) {
                // The bind request carries the code and id returned by authorization, plus the
                // openId that the caller passed in.
                RequestFacade.bindPlatform(view.getActivityContext(), new NdCallbackListener<PlatformBindInfo>() {
                    @Override
                    public void callback(int errorCode, PlatformBindInfo bindInfo) {
                        // Only 0 counts as success; both branches clear the loading state before
                        // they do anything else.
                        if (errorCode == 0) {
                            view.hideLoading();
                            Gson gson = new Gson();
                            // Linking reports 103 with the bind info serialized by Gson, or an
                            // empty string when the reply has no bind info.
                            callback.callback(103, bindInfo != null ? gson.toJson(bindInfo) : "");
                            view.closeDialog();
                            AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_verify_success", "三方验证成功", "{\"source\":\"" + pf.getName() + "\"}", "三方平台关联");
                        } else {
                            view.hideLoading();
                            // On failure the user sees the verify-failed string and the stored
                            // listener is not called, so the flow stays open for a retry.
                            NdToast.httpToast(view.getActivityContext(), this, Res.string.nd_verify_faild);
                            AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_verify_fail", "三方验证失败", "{\"source\":\"" + pf.getName() + "\", \"errorCode\":" + errorCode + ",\"errorMsg\":\"" + getResult() + "\"}", "三方平台关联");
                            AnalyticsHelper.exceptionEvent(view.getActivityContext(), new Exception("三方验证失败#" + pf.getName() + "#" + errorCode + "#" + getResult()), AnalyticsHelper.getExceptionLogLevel(errorCode), "三方平台关联");
                        }
                    }
                }, code, id, openId);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(int code, String msg, String openId) {
            }

            @Override
            public void onTerminate() {
            }
        });

        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_verify", "三方账号验证", "{\"source\":\"" + pf.getName() + "\"}", "三方平台关联");
    }

    @Override
    public boolean checkLimit(int bindState, int loginState, long now, long start, long end) {
        // Returns true only when bindState and loginState are both 1 and now lies strictly between
        // start and end; for example, start 100 and end 200 give true for now 150, but false for
        // now 100 or 200.
        if (bindState == 1) {
            // Zero means no time was supplied, so the current clock in milliseconds is used, and
            // start and end are compared against that value.
            if (now == 0) {
                now = System.currentTimeMillis();
            }
            if (now > start && now < end && loginState == 1) {
                return true;
            }
        }

        // Each false result logs the activity-disabled event, whatever the reason for it.
        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_bind_disable", "三方绑定活动不可用", "{\"source\" : \"platform_verify\"}", "三方平台关联");
        return false;
    }
}
