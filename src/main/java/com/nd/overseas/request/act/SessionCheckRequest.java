package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.util.DeviceUtils2;
import org.json.JSONObject;

/**
 * Session refresh after a token (cached) login: the server checks the session and the kept token
 * and hands out a fresh session id, which replaces the old one.
 */
public class SessionCheckRequest extends BaseRequest<Void> {
    public SessionCheckRequest(Context context, NdCallbackListener<Void> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/account/session/check";
    }

    public int request(String sessionId, String deviceId) {
        return send("CheckSessionId", sessionId, "CheckDeviceId", deviceId, "Token", DeviceUtils2.getToken(context));
    }

    @Override
    protected Void parse(JSONObject data) throws Exception {
        NdSdkFacade.getInstance().setSessionId(data.getString("SessionId"));
        if (NdSdkFacade.getInstance().getUserInfo() != null) {
            NdSdkFacade.getInstance().getUserInfo().setSessionId(data.getString("SessionId"));
        }
        return null;
    }
}
