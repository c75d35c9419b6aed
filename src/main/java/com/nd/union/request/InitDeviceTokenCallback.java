/*
 * Handles the device-token init response. On success it stores the dsid, a new access secret and
 * the device identifier in UnionRequestV3's static fields, marks init as done and reports the
 * dsid. On failure or on a thrown exception it either shows a retry dialog or reports -2. The
 * saved device params, headers and three values let DeviceTokenRetryLoadCallback repeat the same
 * call after a config reload.
 */
package com.nd.union.request;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.Tq.CQ2ClientAndroid.R;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.util.EncryptTool;
import com.nd.union.util.LanguageUtil;
import com.nd.union.view.RetryDialog;

import java.util.Map;

import org.json.JSONObject;

class InitDeviceTokenCallback extends UnionCallback<String> {
    final UnionCallback callback;
    final boolean showRetry;
    final Context context;
    final JSONObject deviceParams;
    final Map headers;
    final String value1;
    final String value2;
    final String value3;

    InitDeviceTokenCallback(UnionCallback callback, boolean showRetry, Context context, JSONObject deviceParams, Map headers, String value1, String value2, String value3) {
        this.callback = callback;
        this.showRetry = showRetry;
        this.context = context;
        this.deviceParams = deviceParams;
        this.headers = headers;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
    }

    @Override
    public void callback(int code, String data) {
        String msg = getMessage();
        int resultCode = getResultCode();
        // The empty branch means failure simply falls through to the error handling below.
        if (code != 0 || TextUtils.isEmpty(data)) {
        } else {
            try {
                JSONObject reJson = new JSONObject(data);
                UnionRequestV3.mDsid = reJson.getString("dsid");
                // The current mAccessSecret, set by the config load, is the decryption key and is
                // then replaced by the result. A second run would therefore decrypt with the new
                // secret.
                UnionRequestV3.mAccessSecret = new String(EncryptTool.AesDecryptWithKey(reJson.getString("secret"), UnionRequestV3.mAccessSecret));
                UnionRequestV3.deviceIdentifier = reJson.optString("deviceIdentifier");
                UnionRequestV3.initDeviceTokenSuccess = true;
                this.callback.callback(0, UnionRequestV3.mDsid);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // No server message means a generic network error, and code 6310000 replaces the result
        // code.
        if (TextUtils.isEmpty(msg)) {
            msg = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_error);
            msg = msg + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, 6310000);
            resultCode = 6310000;
        }
        // The dialog's message is also handed to the retry handler so that a failed reload reports
        // the same text. The context must be an Activity.
        if (showRetry) {
            //1.提示msg 2.显示再次重试
            new RetryDialog((Activity) this.context, 5, msg, new DeviceTokenRetryCallback(InitDeviceTokenCallback.this, msg)).show();
        } else {
            this.callback.setErrorCode(resultCode, getUnionErrorCode());
            this.callback.setMessage(msg);
            this.callback.callback(-2, "");
        }
    }
}
