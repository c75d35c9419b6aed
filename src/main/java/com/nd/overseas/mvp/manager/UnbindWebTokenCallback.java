/*
 * Receives the server reply to an unbind web-token request. A non-null result builds the page URL
 * from the unbind base URL and the result's URL parameters, logs it, and opens
 * ThirdPlatformWebTokenDialog with the token, the platform code and an UnbindResultCallback that
 * reads this object's fields. A null result hides the loading dialog, shows a generic error toast,
 * logs failure and exception events, and reports onFailure.
 */
package com.nd.overseas.mvp.manager;

import android.app.Activity;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.mvp.view.ThirdPlatformWebTokenDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.entity.BindWebTokenResult;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.widget.NdToast;

class UnbindWebTokenCallback extends NdCallbackListener<BindWebTokenResult> {
    final String baseUrl;
    final Activity activity;
    final String platformName;
    /**
     * Platform code from the authorization step, forwarded to the web dialog as its request code.
     */
    final int requestCode;
    /**
     * Shown inside the unbind success alert built by UnbindResultCallback.
     */
    final String displayName;
    final ThirdLoginInfo info;
    final ThirdBindManager.UnbindResultListener listener;

    UnbindWebTokenCallback(String baseUrl, Activity activity,
                           String platformName, int requestCode,
                           String displayName, ThirdLoginInfo info,
                           ThirdBindManager.UnbindResultListener listener) {
        this.baseUrl = baseUrl;
        this.activity = activity;
        this.platformName = platformName;
        this.requestCode = requestCode;
        this.displayName = displayName;
        this.info = info;
        this.listener = listener;
    }

    @Override
    public void callback(int retCode, BindWebTokenResult result) {
        // Success is judged by the result's presence only; retCode is used only in the failure
        // messages.
        if (result != null) {
            String newUrl = baseUrl + "?" + result.getUrlParams();
            LogDebug.d("ThirdBindInfoPresenter", "newUrl=" + newUrl, activity);
            AnalyticsHelper.customEvent(activity, "ndsdk_get_unbind_web_token_success",
                    "获取解绑的TOKEN成功",
                    "{\"source\":\"" + platformName + "\"}",
                    "三方平台关联");
            DialogManager.showDialog(ThirdPlatformWebTokenDialog.class, activity,
                    new Class[]{String.class, String.class, int.class, NdCallbackListener.class},
                    new Object[]{newUrl, result.getToken(),
                            requestCode, new UnbindResultCallback(this)});
        } else {
            DialogManager.hideLoadingDialog();
            NdToast.httpToast(activity, this, Res.string.nd_error_common);
            AnalyticsHelper.customEvent(activity, "ndsdk_get_unbind_web_token_fail",
                    "获取解绑的TOKEN失败",
                    "{\"source\":\"" + platformName + "\",\"errorCode\":"
                            + retCode + ",\"errorMsg\":\"" + getResult() + "\"}",
                    "三方平台关联");
            // The exception message joins the fixed text, platform name, code and result text with
            // '#', and its log level comes from the code.
            AnalyticsHelper.exceptionEvent(activity,
                    new Exception("获取解绑的TOKEN失败"
                            + "#" + platformName + "#" + retCode + "#" + getResult()),
                    AnalyticsHelper.getExceptionLogLevel(retCode),
                    "三方平台关联");
            if (listener != null)
                listener.onFailure(retCode, "get unbind token failed, " + retCode);
        }
        // Runs on both paths, hiding the loading dialog after the web dialog opens as well.
        DialogManager.hideLoadingDialog();
    }
}
