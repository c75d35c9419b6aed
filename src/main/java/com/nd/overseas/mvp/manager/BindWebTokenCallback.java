/*
 * Receives the server reply to a bind web-token request and decides whether the bind flow goes on.
 * A non-null result builds the page URL from baseUrl plus the result's URL parameters and opens
 * ThirdPlatformWebTokenDialog, handing it a BindResultCallback that reads this object's fields. A
 * null result ends the flow with a toast, analytics events and onFailure. The loading dialog is
 * hidden at the end of every reply.
 */
package com.nd.overseas.mvp.manager;

import android.app.Activity;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.mvp.view.ThirdPlatformWebTokenDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.entity.BindWebTokenResult;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.widget.NdToast;

class BindWebTokenCallback extends NdCallbackListener<BindWebTokenResult> {
    final Activity activity;
    final String platformName;
    final String baseUrl;
    /**
     * Holds the platform code passed in by bindThirdAccount; it is forwarded to the web token
     * dialog as its request code.
     */
    final int requestCode;
    final ThirdLoginInfo info;
    final ThirdBindManager.BindResultListener listener;

    BindWebTokenCallback(Activity activity, String platformName,
                         String baseUrl, int requestCode,
                         ThirdLoginInfo info,
                         ThirdBindManager.BindResultListener listener) {
        this.activity = activity;
        this.platformName = platformName;
        this.baseUrl = baseUrl;
        this.requestCode = requestCode;
        this.info = info;
        this.listener = listener;
    }

    @Override
    public void callback(int retCode, BindWebTokenResult result) {
        // Only the result's presence is checked here; retCode is not read on the success path.
        if (result != null) {
            AnalyticsHelper.customEvent(activity, "ndsdk_get_bind_web_token_success",
                    "获取绑定的TOKEN成功",
                    "{\"source\":\"" + platformName + "\"}",
                    "三方平台关联");
            String newUrl = baseUrl + "?" + result.getUrlParams();
            DialogManager.showDialog(ThirdPlatformWebTokenDialog.class, activity,
                    new Class[]{String.class, String.class, int.class, NdCallbackListener.class},
                    new Object[]{newUrl, result.getToken(),
                            requestCode, new BindResultCallback(this)});
        } else {
            DialogManager.hideLoadingDialog();
            NdToast.httpToast(activity, this, Res.string.nd_error_common);
            AnalyticsHelper.customEvent(activity, "ndsdk_get_bind_web_token_fail",
                    "获取绑定的TOKEN失败",
                    "{\"source\":\"" + platformName + "\",\"errorCode\":"
                            + retCode + ",\"errorMsg\":\"" + getResult() + "\"}",
                    "三方平台关联");
            AnalyticsHelper.exceptionEvent(activity, new Exception("获取绑定的TOKEN失败"
                            + "#" + platformName + "#" + retCode + "#" + getResult()),
                    AnalyticsHelper.getExceptionLogLevel(retCode),
                    "三方平台关联");
            if (listener != null) {
                listener.onFailure(retCode, "get bind token failed, " + retCode);
            }
        }
        // Runs in both branches, so the loading dialog is hidden once the web dialog opens as well
        // as after a failure.
        DialogManager.hideLoadingDialog();
    }
}
