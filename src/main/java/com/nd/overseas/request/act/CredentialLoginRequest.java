package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import org.json.JSONObject;

/**
 * Login with a user name and the password as the SDK hashes it (or a guest's sign); sets the
 * logged-in user.
 */
public class CredentialLoginRequest extends BaseRequest<Void> {
    public CredentialLoginRequest(Context context, NdCallbackListener<Void> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/account/login";
    }

    public int request(String deviceId, String account, String password, int loginType, boolean isGuest, boolean isAutoRegister) {
        return send("LoginDeviceId", deviceId, "Account", account, "Password", password, "LoginType", loginType, "IsGuest", isGuest, "IsAutoRegister", isAutoRegister);
    }

    @Override
    protected Void parse(JSONObject data) throws Exception {
        NdUserInfo user = parseUser(data.getJSONObject("User"));
        loggedIn(user, data);
        return null;
    }
}
