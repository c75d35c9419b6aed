/*
 * Logs in through /account/guest/login with the device id and a bound-guest flag, then hands the
 * returned user to loggedIn. The constructor captures both inputs so execute needs no arguments;
 * parse converts the User object with parseUser before loggedIn receives it along with the whole
 * response data.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import org.json.JSONObject;

/**
 * Guest login: the server finds this device's guest account, or makes one; sets the logged-in
 * user.
 */
public class GuestLoginRequest extends BaseRequest<Void> {
    private final String deviceId;
    private final boolean bindedGuest;

    public GuestLoginRequest(Context context, String deviceId, boolean bindedGuest, NdCallbackListener<Void> callback) {
        super(context, callback);
        this.deviceId = deviceId;
        this.bindedGuest = bindedGuest;
    }

    @Override
    protected String path() {
        return "/account/guest/login";
    }

    @Override
    public int execute() {
        // No WithAccount field is sent; that field is the only thing setting
        // GuestLoginWithAccountRequest apart on the same path.
        return send("LoginDeviceId", deviceId, "BindedGuest", bindedGuest);
    }

    @Override
    protected Void parse(JSONObject data) throws Exception {
        // getJSONObject throws when User is absent, so loggedIn is only reached with a parsed
        // user.
        NdUserInfo user = parseUser(data.getJSONObject("User"));
        loggedIn(user, data);
        return null;
    }
}
