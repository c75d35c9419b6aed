/*
 * Handles the result of the third-party web bind dialog in a bind flow, reading the activity,
 * login info and listener from the BindWebTokenCallback that created it. A success hands off to
 * ThirdBindManager.refreshUserInfoAndBind, which later calls onBound. A failure hides the loading
 * dialog, reports onFailure and records a failure event.
 */
package com.nd.overseas.mvp.manager;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.util.UuidStorage;
import com.nd.overseas.widget.NdToast;

import org.json.JSONObject;

class BindResultCallback extends NdCallbackListener<PlatformBindInfo> {
    final BindWebTokenCallback outer;

    BindResultCallback(BindWebTokenCallback outer) {
        this.outer = outer;
    }

    @Override
    public void callback(int retCode, PlatformBindInfo result) {
        // Success needs both code 105 and a non-null result; any other code, or 105 with a null
        // result, takes the failure branch.
        if (retCode == 105 && result != null) {
            NdToast.showToast(outer.activity,
                    Res.string.nd_success_bind_third_platform);
            UuidStorage.clearUuid(outer.activity);
            // The bind listener is passed on, so onBound fires only after the account refresh and
            // auth check finish; the loading dialog that the refresh shows stays up until then.
            ThirdBindManager.refreshUserInfoAndBind(outer.activity, outer.info,
                    outer.listener, null);
            JSONObject params = new JSONObject();
            try {
                params.put("source", outer.info.getPlatform().getName().toLowerCase());
            } catch (Exception e) {
                e.printStackTrace();
            }
            AnalyticsHelper.customEvent(outer.activity, "ndsdk_third_account_bind_success",
                    "三方绑定成功", params.toString(),
                    "三方平台关联");
        } else {
            DialogManager.hideLoadingDialog();
            NdToast.httpToast(outer.activity, this,
                    Res.string.nd_error_bind_third_platform);
            JSONObject params = new JSONObject();
            try {
                params.put("source", outer.info.getPlatform().getName().toLowerCase());
                params.put("errorCode", retCode);
                params.put("errorMsg", getResult());
                // If building params throws before this call, the catch below reports the failure
                // with the exception message instead.
                if (outer.listener != null) outer.listener.onFailure(retCode, getResult());
            } catch (Exception e) {
                e.printStackTrace();
                if (outer.listener != null) outer.listener.onFailure(retCode, e.getMessage());
            }
            AnalyticsHelper.customEvent(outer.activity, "ndsdk_third_account_bind_fail",
                    "三方绑定失败", params.toString(),
                    "三方平台关联");
        }
    }
}
