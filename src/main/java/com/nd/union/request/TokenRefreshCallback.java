/*
 * Receives the token-refresh result for AuthRefreshCallback. On success it replays the original
 * request synchronously with the original callback. On failure it forwards the refresh's error
 * code and message with null data.
 */
package com.nd.union.request;

import android.text.TextUtils;

import com.nd.union.UnionCallback;

class TokenRefreshCallback extends UnionCallback<String> {
    final AuthRefreshCallback owner;
    final String oldAuth;

    TokenRefreshCallback(AuthRefreshCallback owner, String oldAuth) {
        this.owner = owner;
        this.oldAuth = oldAuth;
    }

    @Override
    public void callback(int code, String data) {
        if (code == 0) {
            // An empty token, or one equal to the old value, keeps the existing header. The
            // request is replayed either way, and the headers map must be mutable.
            if (!TextUtils.isEmpty(data) && !TextUtils.equals(data, this.oldAuth)) {
                this.owner.headers.remove("Authorization");
                this.owner.headers.put("Authorization", "Basic " + data);
            }
            UnionRequestV3.postSync(this.owner.url, this.owner.params, this.owner.headers, this.owner.flag, this.owner.callback);
            return;
        }
        if (this.owner.callback != null) {
            this.owner.callback.setErrorCode(getResultCode(), getUnionErrorCode());
            this.owner.callback.setMessage(getMessage());
            this.owner.callback.callback(code, null);
        }
    }
}
