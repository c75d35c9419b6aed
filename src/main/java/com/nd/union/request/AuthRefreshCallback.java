/*
 * Wraps a request callback so that result code 4802 triggers a token refresh and a replay of the
 * request before the caller sees a result. It keeps the original headers, url, params, flag and
 * target callback so TokenRefreshCallback can replay the request through UnionRequestV3.postSync.
 * Otherwise it copies the error code and message onto the target callback, treats code -11
 * specially and forwards the result.
 */
package com.nd.union.request;

import android.content.Context;
import android.text.TextUtils;

import com.Tq.CQ2ClientAndroid.R;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.util.LanguageUtil;
import com.nd.union.view.UnionToast;

import java.util.Map;

import org.json.JSONObject;

class AuthRefreshCallback extends UnionCallback<String> {
    final Map headers;
    final Context context;
    final String url;
    final JSONObject params;
    final boolean flag;
    final UnionCallback callback;

    AuthRefreshCallback(Map headers, Context context, String url, JSONObject params, boolean flag, UnionCallback callback) {
        this.headers = headers;
        this.context = context;
        this.url = url;
        this.params = params;
        this.flag = flag;
        this.callback = callback;
    }

    @Override
    public void callback(int code, String data) {
        // A refresh starts only when the Authorization header is non-empty once the "Basic "
        // prefix is stripped. Otherwise 4802 falls through and is reported like any other failure.
        if (getResultCode() == 4802) {//token 出现异常
            String oldAuth = null;
            if (!(headers == null || headers.get("Authorization") == null)) {
                oldAuth = ((String) headers.get("Authorization")).replace("Basic ", "");
            }
            if (!TextUtils.isEmpty(oldAuth)) {
                UnionTokenManager.getInstance().refreshToken(context, new TokenRefreshCallback(AuthRefreshCallback.this, oldAuth));
                return;
            }
        }
        if (this.callback != null) {
            this.callback.setErrorCode(getResultCode(), getUnionErrorCode());
            int callbackCode = code;
            // Code -11 clears the message. When the failed request was itself the refresh-token
            // call, it is reported as -12 instead. A session-invalid toast with the union error
            // code is shown before forwarding.
            if (code == -11) {
                this.callback.setMessage("");
                if (this.url.contains("user/token/refresh_token")) {
                    callbackCode = -12;
                }
            } else {
                this.callback.setMessage(getMessage());
            }
            if (code == -11) {
                UnionToast.showToast(this.context, LanguageUtil.getString(this.context, R.string.nd_union_error_session_invalid) + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, getUnionErrorCode()));
                this.callback.callback(callbackCode, data);
                return;
            }
            this.callback.callback(callbackCode, data);
        }
    }
}
