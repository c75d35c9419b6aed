/*
 * Posts the device id to /account/guest/register and passes the User in the response, parsed by
 * parseUser, to loggedIn with the full data object.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import org.json.JSONObject;

/**
 * Makes a new guest account for this device and logs it in.
 */
public class GuestRegisterRequest extends BaseRequest<Void> {
    private final String deviceId;

    public GuestRegisterRequest(Context context, String deviceId, NdCallbackListener<Void> callback) {
        super(context, callback);
        this.deviceId = deviceId;
    }

    @Override
    protected String path() {
        return "/account/guest/register";
    }

    @Override
    public int execute() {
        // Only the device id is sent; unlike the guest login requests there is no BindedGuest
        // flag.
        return send("LoginDeviceId", deviceId);
    }

    @Override
    protected Void parse(JSONObject data) throws Exception {
        // If User is missing, getJSONObject throws before loggedIn runs.
        NdUserInfo user = parseUser(data.getJSONObject("User"));
        loggedIn(user, data);
        return null;
    }
}
