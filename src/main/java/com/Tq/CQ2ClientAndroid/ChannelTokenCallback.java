/*
 * Forwards the token to native only when the code is 0 and the token is non-null and non-empty.
 * The log shows only whether the token was null, never its value.
 */
package com.Tq.CQ2ClientAndroid;

import com.Tq.C3Engine.RelayNative;
import com.nd.union.UnionCallback;

class ChannelTokenCallback extends UnionCallback<String> {
    @Override
    public void callback(int code, String data) {
        BaseCode.LogMsg("GetUnionToken data is" + (data == null ? "null" : "<hidden>"));
        if (code == 0) {
            if (data == null || data.isEmpty()) {
                return;
            }
            RelayNative.nativeSetUnionToken(data);
        }
    }
}
