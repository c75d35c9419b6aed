/*
 * Handles the outcome of the unbind web-token dialog. Status 104 counts as success: an alert names
 * the unbound account id, and its confirm button starts a rebind through BindAgainListener. Any
 * other status is logged as a failure with its code and the listener's result message.
 */
package com.nd.overseas.mvp.presenter;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.mvp.manager.AccountDialogs;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.util.LanguageUtils;

class UnbindResultCallback extends NdCallbackListener<PlatformBindInfo> {
    /**
     * Supplies the presenter, account id and platform name captured for this unbind.
     */
    final UnbindTokenRequestCallback parent;
    
    UnbindResultCallback(UnbindTokenRequestCallback parent) {
        this.parent = parent;
    }

    @Override
    public void callback(int statusCode, PlatformBindInfo data) {
        // Only 104 is success; 0 and every other code take the failure branch, which logs but
        // shows nothing to the user.
        if (statusCode == 104) {
            String msg = LanguageUtils.getString(parent.presenter.view.getActivityContext(), Res.string.nd_uc_un_bind_success_text);
            msg = String.format(msg, parent.accountId);
            String confirmTip = LanguageUtils.getString(parent.presenter.view.getActivityContext(), Res.string.nd_alert_default_confirm_tip);
            AccountDialogs.showAlertDialogText(parent.presenter.view.getActivityContext(), "", msg, confirmTip, new BindAgainListener(this));

            AnalyticsHelper.customEvent(parent.presenter.view.getActivityContext(), "ndsdk_third_account_unbind_success", "三方解绑成功", "{\"source\":\"" + parent.platformName + "\"}", "三方平台关联");
        } else {
            AnalyticsHelper.customEvent(parent.presenter.view.getActivityContext(), "ndsdk_third_account_unbind_fail", "三方解绑失败", "{\"source\":\"" + parent.platformName + "\"}", "三方平台关联");
            AnalyticsHelper.exceptionEvent(parent.presenter.view.getActivityContext(), new Exception("三方平台解绑失败#" + parent.platformName + "#" + statusCode + "#" + getResult()), AnalyticsHelper.getExceptionLogLevel(statusCode), "三方平台关联");
        }
    }
}
