/*
 * Runs the login risk check once the device id is known. onResult builds the request parameters
 * and posts them to BaseSDK.CHECK_LOGIN_ACCESS. The reply is then turned into one result code for
 * a LoginAccessCallback, which is given this object and the device id. The SDK, context, user,
 * flags and game callback passed to the constructor are kept as fields on this object.
 */
package com.nd.union;

import android.content.Context;

import com.nd.device.DeviceCallback;
import com.nd.union.model.UnionUserInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录风控检查: with the device id in hand, asks the server whether this login may go on
 * (BaseSDK.CHECK_LOGIN_ACCESS) and hands the answer to LoginAccessCallback: 0 to go on, -10 for a
 * login the server flags as risky, else the request's failure.
 */
class DeviceLoginCallback implements DeviceCallback {
    final BaseSDK sdk;
    final Context context;
    final UnionUserInfo userInfo;
    final boolean needVerify;
    final int state;
    final UnionCallback<UnionUserInfo> callback;

    DeviceLoginCallback(BaseSDK sdk, Context context, UnionUserInfo userInfo, boolean needVerify, int state,
                        UnionCallback<UnionUserInfo> callback) {
        this.sdk = sdk;
        this.context = context;
        this.userInfo = userInfo;
        this.needVerify = needVerify;
        this.state = state;
        this.callback = callback;
    }

    @Override
    public void onResult(final String deviceId) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", sdk.getAppId());
        params.put("uniAppId", sdk.getUniAppId());
        params.put("platformId", sdk.getPlatformId());
        // A null user or device id is sent as an empty string instead of leaving the key out.
        params.put("accountId", userInfo == null ? "" : userInfo.accountId);
        params.put("deviceId", deviceId == null ? "" : deviceId);
        params.put("osType", "2");
        final LoginAccessCallback access = new LoginAccessCallback(this, deviceId);
        sdk.postAsyncInfo(context, BaseSDK.CHECK_LOGIN_ACCESS, true, params, new UnionCallback<String>() {
            @Override
            public void callback(int resultCode, String data) {
                // The request's result code, union error code and message are copied onto access
                // first, so they are there whatever branch calls it below.
                access.setErrorCode(getResultCode(), getUnionErrorCode());
                access.setMessage(getMessage());
                if (resultCode == 0) {
                    try {
                        JSONObject json = new JSONObject(data);
                        // A missing "pass" key counts as false, so the reply must set it to true
                        // for the login to go on. The server's "reason" replaces the message only
                        // in the rejected case.
                        if (!json.optBoolean("pass", false)) {
                            access.setMessage(json.optString("reason", getMessage()));
                            access.callback(-10, null);
                            return;
                        }
                    } catch (Exception e) {
                        // A reply body that is not JSON gives -2.
                        access.callback(-2, null);
                        return;
                    }
                }
                // Non-zero request results are passed through unchanged; a passing reply gives 0.
                access.callback(resultCode, null);
            }
        });
    }
}
