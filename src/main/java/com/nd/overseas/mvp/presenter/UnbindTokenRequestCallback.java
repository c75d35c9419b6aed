/*
 * Receives the record query made after unbind authorization. When a result is present, it opens
 * the third-platform web-token dialog at the unbind url with the token and passes
 * UnbindResultCallback to receive its outcome. It holds what later steps need: the presenter for
 * view access, the platform name for analytics, the authorization status code, the account id for
 * messages, and the item and callback for a rebind.
 */
package com.nd.overseas.mvp.presenter;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.view.ThirdPlatformWebTokenDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.entity.BindWebTokenResult;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.widget.NdToast;

class UnbindTokenRequestCallback extends NdCallbackListener<BindWebTokenResult> {
    final ThirdBindInfoPresenter2 presenter;
    final String url;
    final String platformName;
    /**
     * Status code from platform authorization that is forwarded to the dialog, not the status of
     * this request.
     */
    final int code;
    final String accountId;
    final ThirdLoginInfo thirdPlatform;
    final BasePresenter.UnbindCallback callback;

    UnbindTokenRequestCallback(ThirdBindInfoPresenter2 presenter, String url, String platformName,
                                int code, String accountId, ThirdLoginInfo thirdPlatform, BasePresenter.UnbindCallback callback) {
        this.presenter = presenter;
        this.url = url;
        this.platformName = platformName;
        this.code = code;
        this.accountId = accountId;
        this.thirdPlatform = thirdPlatform;
        this.callback = callback;
    }

    @Override
    public void callback(int statusCode, BindWebTokenResult result) {
        // Success is judged only by a non-null result, whatever statusCode says.
        if (result != null) {
            // The query string is appended directly; for example, url "u" with params "a=1" gives
            // "u?a=1".
            String newUrl = url + "?" + result.getUrlParams();
            LogDebug.d("ThirdBindInfoPresenter",
                    "newUrl=" + newUrl, presenter.view.getActivityContext());
            //get唯一标识成功
            AnalyticsHelper.customEvent(presenter.view.getActivityContext(), "ndsdk_get_unbind_web_token_success", "获取解绑的TOKEN成功", "{\"source\":\"" + platformName + "\"}", "三方平台关联");
            DialogManager.showDialog(ThirdPlatformWebTokenDialog.class, presenter.view.getActivityContext(),
                    new Class[]{String.class, String.class, int.class, NdCallbackListener.class},
                    new Object[]{newUrl, result.getToken(), code, new UnbindResultCallback(this)});
        } else {
            // On failure, an HTTP toast is shown and the status code and this listener's result
            // message are logged twice, once as an event and once as an exception.
            NdToast.httpToast(presenter.view.getActivityContext(), this, Res.string.nd_error_common);
            //get唯一标识失败
            AnalyticsHelper.customEvent(presenter.view.getActivityContext(), "ndsdk_get_unbind_web_token_fail", "获取解绑的TOKEN失败", "{\"source\":\"" + platformName + "\",\"errorCode\":" +  statusCode + ",\"errorMsg\":\"" + getResult() + "\"}", "三方平台关联");
            AnalyticsHelper.exceptionEvent(presenter.view.getActivityContext(), new Exception("获取解绑的TOKEN失败#" + platformName + "#" + statusCode + "#" + getResult()), AnalyticsHelper.getExceptionLogLevel(statusCode), "三方平台关联");
        }
        // The loading indicator is hidden on both branches.
        presenter.view.hideLoading();
    }
}
