package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.request.util.CryptoUtils;
import com.nd.overseas.sdk.NdCallbackListener;
import org.json.JSONObject;

/**
 * Session handshake at init (loginOnceAsync): sends the guest user id, gets the SDK session id
 * and the server's RSA public key (modulus hex), which it stores for the requests that follow.
 * With SessionCheckRequest, the only place the session id is set.
 */
public class GuestAuthRequest extends BaseRequest<Void> {
    private final String userId;

    public GuestAuthRequest(Context context, String userId, NdCallbackListener<Void> callback) {
        super(context, callback);
        this.userId = userId;
    }

    @Override
    protected String path() {
        return "/account/guest/auth";
    }

    @Override
    protected boolean encrypted() {
        return false;
    }

    @Override
    public int execute() {
        return send("UserId", userId);
    }

    @Override
    protected Void parse(JSONObject data) throws Exception {
        CryptoUtils.savePublicKey(context, data.getString("PublicKey"));
        NdSdkFacade.getInstance().setSessionId(data.getString("SessionId"));
        return null;
    }
}
