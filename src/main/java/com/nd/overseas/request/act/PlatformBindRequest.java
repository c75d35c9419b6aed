/*
 * Binds a third-party account to the logged-in user via /account/third/bind and returns the
 * resulting PlatformBindInfo.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.PlatformBindInfo;
import org.json.JSONObject;

/**
 * Binds a third-party account (platform code and its authorization token) to the logged-in user.
 */
public class PlatformBindRequest extends BaseRequest<PlatformBindInfo> {
    public PlatformBindRequest(Context context, NdCallbackListener<PlatformBindInfo> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/account/third/bind";
    }

    public int request(int bindingWay, String userSequence, String token) {
        // bindingWay is sent as ThirdType, and the caller's userSequence and token are sent as
        // given.
        return send("ThirdType", bindingWay, "UserSequence", userSequence, "Token", token);
    }

    @Override
    protected PlatformBindInfo parse(JSONObject data) throws Exception {
        // Reading the response is left to AuthCheckRequest.toBindInfo, so the bind response layout
        // is handled in that one place.
        return AuthCheckRequest.toBindInfo(data);
    }
}
