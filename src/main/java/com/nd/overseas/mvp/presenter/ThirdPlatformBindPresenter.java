/*
 * Binds a third-party account to the signed-in user through two flows that share one list of
 * platforms. loadThirdLoginList fills that list, checking with the server first when the user's
 * unbound-platform list is missing or empty, and passes it to the view. bindThirdAccount and
 * bindGameThirdAccount choose an entry by index and authorize it. After authorization each flow
 * asks the server for a bind URL and token and opens ThirdPlatformWebTokenDialog with them. The
 * dialog's result goes to the caller's listener: a JSON PlatformBindInfo on success, or the
 * failure code and message.
 */
package com.nd.overseas.mvp.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.nd.overseas.mvp.manager.ThirdBindManager;
import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.presenter.ipresenter.ThirdPlatformBindContract;
import com.nd.overseas.mvp.view.ThirdPlatformWebTokenDialog;
import com.nd.overseas.mvp.view.iview.ThirdBindView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.request.entity.BindTokenResult;
import com.nd.overseas.request.entity.BindWebTokenResult;
import com.nd.overseas.sdk.GameParam;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.third.manager.ThirdPlatformManager;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.widget.NdToast;

import java.util.List;

/**
 * Every step logs an analytics event under the same category, tagged with the platform name as its
 * source.
 */
public class ThirdPlatformBindPresenter extends BasePresenter implements ThirdPlatformBindContract {
    /**
     * Receives the loading state, the platform list and the closing of the dialog; it also
     * supplies the Activity context that every request and toast uses.
     */
    private ThirdBindView view;
    /**
     * Gets the final outcome of a bind: code 105 with JSON on success, otherwise the dialog's code
     * and message.
     */
    private NdCallbackListener<String> callback;
    /**
     * Stays null until loadThirdLoginList has built it, and both bind methods index into it, so
     * loading must come first.
     */
    private List<ThirdLoginInfo> thirdLoginList;

    public ThirdPlatformBindPresenter(ThirdBindView view, NdCallbackListener<String> callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void loadThirdLoginList() {
        // Shared by the fast path and the server-check path so both fill the list and show it the
        // same way.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (NdSdkFacade.getInstance().getUserInfo() != null) {
                    thirdLoginList = SdkUtil.bindListToPlatformList(ThirdPlatformManager.getThirdLoginInfoSet(), NdSdkFacade.getInstance().getUserInfo().getUnBinPlatformList());
                }
                // If there is no user info, this passes whatever list is already in the field,
                // which may be null or left over from an earlier load.
                view.showThirdLoginList(thirdLoginList);
            }
        };

        // A non-empty unbound list is taken as fresh enough to use at once, with no server round
        // trip.
        if (NdSdkFacade.getInstance().getUserInfo() != null &&
                NdSdkFacade.getInstance().getUserInfo().getUnBinPlatformList() != null &&
                !NdSdkFacade.getInstance().getUserInfo().getUnBinPlatformList().isEmpty()) {
            runnable.run();
            return;
        }

        view.showLoading();

        // Stays empty when no user is signed in, and the check is still sent.
        String userName = "";
        if (NdSdkFacade.getInstance().getUserInfo() != null) {
            userName = NdSdkFacade.getInstance().getUserInfo().getUserName();
        }
        RequestFacade.checkAuth(view.getActivityContext(), new NdCallbackListener<Void>() {
            @Override
            public void callback(int i, Void aVoid) {
                view.hideLoading();
                // A code of 0 means the check passed and the list can be built from the refreshed
                // user info.
                if (i == 0) {
                    runnable.run();
                } else {
                    // Clearing both lists means the next load cannot take the fast path and must
                    // ask the server again.
                    if (NdSdkFacade.getInstance().getUserInfo() != null) {
                        NdSdkFacade.getInstance().getUserInfo().cleanHasBindPlatform();
                        NdSdkFacade.getInstance().getUserInfo().cleanUnBindPlatform();
                    }
                    // The toast is skipped when getResult() gives no message.
                    if (!TextUtils.isEmpty(getResult())) {
                        NdToast.showToast(view.getActivityContext(), getResult());
                    }
                }
            }
        }, userName);
    }

    @Override
    public void bindThirdAccount(final String baseUrl, final String appId, int index, final String extra) {
        // The index must be a valid position in the list from the last load, or get throws; a null
        // entry still goes on, with an empty source name.
        final ThirdLoginInfo loginInfo = thirdLoginList.get(index);
        String name = "";
        if (loginInfo != null) {
            name = loginInfo.getPlatform().getName();
        }
        // The source is placed into the JSON by plain concatenation and is not escaped.
        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_bind", "三方账号绑定",
                "{\"source\":\"" + name + "\"}", "三方平台关联");
        final String source = name;

        // Only a successful authorization goes on to the token request. Cancel, error and
        // terminate end the flow here and do not notify the caller's listener.
        authorizePlatform(view, true, loginInfo, new ThirdBindManager.ThirdAuthListener() {
            @Override
            public void onSuccess2(int platformType, String openId) {
                requestBindWebToken(baseUrl, appId, platformType, source, openId, extra);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(int platformType, String openId, String errMsg) {

            }

            @Override
            public void onTerminate() {

            }
        });

    }

    @Override
    public void bindGameThirdAccount(final GameParam param, int index, final String extra) {
        // Same index rules as bindThirdAccount; the difference is that the token comes from the
        // game parameters, not a base URL and app id.
        final ThirdLoginInfo loginInfo = thirdLoginList.get(index);

        String name = "";
        if (loginInfo != null) {
            name = loginInfo.getPlatform().getName();
        }

        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_bind", "三方账号绑定",
                "{\"source\":\"" + name + "\"}", "三方平台关联");
        final String source = name;

        authorizePlatform(view, true, loginInfo, new ThirdBindManager.ThirdAuthListener() {
            @Override
            public void onSuccess2(int platformType, String openId) {
                requestBindWebTokenByParam(param, platformType, source, openId, extra);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(int platformType, String openId, String errMsg) {

            }

            @Override
            public void onTerminate() {

            }
        });
    }

    /**
     * Asks the server for bind parameters, then opens the web dialog on the URL built from baseUrl
     * and those parameters.
     */
    private void requestBindWebToken(final String baseUrl, String appId, final int platformType, final String source, String openId, final String extra) {
        RequestFacade.queryGoods(view.getActivityContext(), platformType, openId, appId, extra, new NdCallbackListener<BindWebTokenResult>() {
            @Override
            public void callback(int code, final BindWebTokenResult result) {
                // Only a null result counts as failure here; a token or URL parameters that are
                // present but empty still open the dialog.
                if (result != null) {
                    AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_get_bind_web_token_success", "获取绑定的TOKEN成功",
                            "{\"source\":\"" + source + "\"}", "三方平台关联");

                    // The type array and the value array match by position: URL, token, platform
                    // type and the result listener.
                    DialogManager.showDialog(ThirdPlatformWebTokenDialog.class, view.getActivityContext(),
                            new Class[]{String.class, String.class, int.class, NdCallbackListener.class},
                            new Object[]{baseUrl + "?" + result.getUrlParams(), result.getToken(), platformType,
                                    new NdCallbackListener<PlatformBindInfo>() {
                                        @Override
                                        public void callback(int bindCode, PlatformBindInfo info) {
                                            // Only code 105 with non-null info counts as a bound
                                            // account; every other case goes to the caller as a
                                            // failure.
                                            if (bindCode == 105 && info != null) {
                                                view.closeDialog();
                                                // Copies the receipt from the token response onto
                                                // the bind info before it is serialized, so the
                                                // caller gets it in the JSON.
                                                info.setActivityReceipt(result.getActivityReceipt());

                                                String json = new Gson().toJson(info);
                                                ThirdPlatformBindPresenter.this.callback.callback(bindCode, json);
                                                AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_bind_success", "三方绑定成功",
                                                        "{\"source\":\"" + source + "\"}", "三方平台关联");
                                                return;
                                            }
                                            // The failure path sends the caller the message from
                                            // getResult() instead of bind data.
                                            ThirdPlatformBindPresenter.this.callback.callback(bindCode, getResult());
                                            AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_bind_fail", "三方绑定失败",
                                                    "{\"source\":\"" + source + "\",\"errorCode\":" + bindCode + ",\"errorMsg\":\"" + getResult() + "\"}", "三方平台关联");
                                        }
                                    }});
                } else {
                    NdToast.httpToast(view.getActivityContext(), this, Res.string.nd_error_common);
                    AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_get_bind_web_token_fail", "获取绑定的TOKEN失败",
                            "{\"source\":\"" + source + "\",\"errorCode\":" + code + ",\"errorMsg\":\"" + getResult() + "\"}", "三方平台关联");
                    AnalyticsHelper.exceptionEvent(view.getActivityContext(), new Exception("获取绑定的TOKEN失败#" + source + "#" + code + "#" + getResult()), AnalyticsHelper.getExceptionLogLevel(code), "三方平台关联");
                }
                // Runs for success and failure alike, after the dialog is opened or the error
                // toast is shown.
                view.hideLoading();
            }
        });
    }

    private void requestBindWebTokenByParam(final GameParam param, final int platform, final String source, String openId, final String extra) {
        // The last argument is the current Unix time in whole seconds; for example, 12345678 ms
        // becomes "12345".
        RequestFacade.payByGame(view.getActivityContext(), param, platform, openId, String.valueOf(System.currentTimeMillis() / 1000), new NdCallbackListener<BindTokenResult>() {
            @Override
            public void callback(int code, BindTokenResult data) {
                // Stricter than the appId flow: the URL and the token must both be non-empty
                // before the dialog opens.
                if (data != null && !TextUtils.isEmpty(data.getUrl()) && !TextUtils.isEmpty(data.getToken())) {
                    AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_get_bind_web_token_success", "获取绑定的TOKEN成功",
                            "{\"source\":\"" + source + "\"}", "三方平台关联");

                    // The URL from the server is used as it is, with nothing added to it.
                    DialogManager.showDialog(ThirdPlatformWebTokenDialog.class, view.getActivityContext(),
                            new Class[]{String.class, String.class, int.class, NdCallbackListener.class},
                            new Object[]{data.getUrl(), data.getToken(), platform,
                                    new NdCallbackListener<PlatformBindInfo>() {
                                        @Override
                                        public void callback(int bindCode, PlatformBindInfo info) {
                                            if (bindCode == 105 && info != null) {
                                                view.closeDialog();
                                                // This response has no receipt, so the JSON always
                                                // carries an empty one.
                                                info.setActivityReceipt("");

                                                String json = new Gson().toJson(info);
                                                ThirdPlatformBindPresenter.this.callback.callback(bindCode, json);
                                                AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_bind_success", "三方绑定成功",
                                                        "{\"source\":\"" + source + "\"}", "三方平台关联");
                                                return;
                                            }
                                            // Same failure handling as the appId flow: the caller
                                            // gets the dialog's code and the message from
                                            // getResult().
                                            ThirdPlatformBindPresenter.this.callback.callback(bindCode, getResult());
                                            AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_bind_fail", "三方绑定失败",
                                                    "{\"source\":\"" + source + "\",\"errorCode\":" + bindCode + ",\"errorMsg\":\"" + getResult() + "\"}", "三方平台关联");
                                        }
                                    }});
                } else {
                    NdToast.httpToast(view.getActivityContext(), this, Res.string.nd_error_common);
                    AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_get_bind_web_token_fail", "获取绑定的TOKEN失败",
                            "{\"source\":\"" + source + "\",\"errorCode\":" + code + ",\"errorMsg\":\"" + getResult() + "\"}", "三方平台关联");
                    AnalyticsHelper.exceptionEvent(view.getActivityContext(), new Exception("获取绑定的TOKEN失败#" + source + "#" + code + "#" + getResult()), AnalyticsHelper.getExceptionLogLevel(code), "三方平台关联");
                }
                // Clears the loading state in both branches.
                view.hideLoading();
            }
        });
    }
}
