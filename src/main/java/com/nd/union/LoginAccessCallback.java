/*
 * Handles the risk-check answer for a login started through DeviceLoginCallback, reading that
 * callback's SDK, context, user, state and listener. Success continues to token verification or
 * requestUnionToken under the same rule as checkLoginAccess; -10 shows the risk dialog; any other
 * failure shows a toast, logs out and reports. Every failure also sends an "onException" message
 * with the code and message.
 */
package com.nd.union;

import android.os.Bundle;
import android.text.TextUtils;

import com.Tq.CQ2ClientAndroid.R;
import com.nd.union.view.UnionToast;

class LoginAccessCallback extends UnionCallback {
    final DeviceLoginCallback deviceCallback;
    /**
     * Sent as "userId" in the failure report.
     */
    final String deviceId;

    LoginAccessCallback(DeviceLoginCallback deviceCallback, String deviceId) {
        this.deviceCallback = deviceCallback;
        this.deviceId = deviceId;
    }

    @Override
    public void callback(int resultCode, Object value) {
        callback(resultCode, (String) value);
    }

    public void callback(int resultCode, String value) {
        if (resultCode == 0) {
            // Verifies only when verification was requested and the token has not expired,
            // matching checkLoginAccess.
            if (deviceCallback.needVerify && !deviceCallback.sdk.isTokenExpire) {
                deviceCallback.sdk.doVerifyUnionToken();
            } else {
                deviceCallback.sdk.requestUnionToken(deviceCallback.context,
                        deviceCallback.userInfo, deviceCallback.state, deviceCallback.callback);
            }

        } else {
            deviceCallback.sdk.hideLoginLoadingAndMastDialog();
            // -10: login flagged as risky
            if (resultCode == -10) {
                // Codes and message are set on the listener now; showRiskDialog delivers the
                // result only after confirmation.
                UnionCallback callback = deviceCallback.callback;
                if (callback != null) {
                    callback.setErrorCode(getResultCode(), getUnionErrorCode());
                    callback.setMessage(getMessage());
                }

                deviceCallback.sdk.showRiskDialog(deviceCallback.context, resultCode, getResultCode(), getUnionErrorCode(), getMessage(), deviceCallback.callback);
            } else {
                if (TextUtils.isEmpty(getMessage())) {
                    UnionToast.showToast(deviceCallback.context, R.string.nd_union_net_error);
                } else {
                    UnionToast.showToast(deviceCallback.context, getMessage());
                }

                // With a game listener, the user is logged out and then told; without one,
                // notifyLogout ends the session.
                UnionCallback callback = deviceCallback.callback;
                if (callback != null) {
                    deviceCallback.sdk.logout(deviceCallback.context);

                    callback.setErrorCode(getResultCode(), getUnionErrorCode());
                    callback.setMessage(getMessage());
                    callback.callback(resultCode, null);
                } else {
                    deviceCallback.sdk.notifyLogout();
                }
            }

            Bundle bundle = new Bundle();
            bundle.putString("error", "请求风控信息失败\n" + "code:" + resultCode + "#msg:" + getMessage());
            bundle.putString("category", "");
            bundle.putString("userId", deviceId);
            deviceCallback.sdk.sendMessage(deviceCallback.context, "onException", bundle, null);
        }
    }
}
