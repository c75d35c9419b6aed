/*
 * Handles the web dialog result for an unbind flow, reading the activity, platform name, display
 * name and listener from the UnbindWebTokenCallback that created it. Code 104 shows a success
 * alert whose confirm button starts the account refresh that ends in onUnbound. Any other code
 * reports onFailure and logs failure and exception events.
 */
package com.nd.overseas.mvp.manager;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.util.LanguageUtils;

class UnbindResultCallback extends NdCallbackListener<PlatformBindInfo> {
    final UnbindWebTokenCallback outer;

    UnbindResultCallback(UnbindWebTokenCallback outer) {
        this.outer = outer;
    }

    @Override
    public void callback(int retCode, PlatformBindInfo result) {
        // Unlike the bind result, success depends on the code alone; the result object is not
        // read.
        if (retCode == 104) {
            // The localized text is used as a format pattern with the display name as its single
            // argument.
            String content = String.format(LanguageUtils.getString(outer.activity,
                            Res.string.nd_uc_un_bind_success_text),
                    outer.displayName);
            String buttonText = LanguageUtils.getString(outer.activity,
                    Res.string.nd_alert_default_confirm_tip);
            AccountDialogs.showAlertDialogText(outer.activity, "", content,
                    buttonText, new UnbindRetryCallback(this));
            AnalyticsHelper.customEvent(outer.activity, "ndsdk_third_account_unbind_success",
                    "三方解绑成功", "{\"source\":\"" + outer.platformName + "\"}",
                    "三方平台关联");
        } else {
            if (outer.listener != null)
                outer.listener.onFailure(retCode, "unbind failed, " + retCode);
            AnalyticsHelper.customEvent(outer.activity, "ndsdk_third_account_unbind_fail",
                    "三方解绑失败",
                    "{\"source\":\"" + outer.platformName + "\"}",
                    "三方平台关联");
            AnalyticsHelper.exceptionEvent(outer.activity,
                    new Exception("三方平台解绑失败#"
                            + outer.platformName + "#" + retCode + "#" + getResult()),
                    AnalyticsHelper.getExceptionLogLevel(retCode),
                    "三方平台关联");
        }
    }
}
