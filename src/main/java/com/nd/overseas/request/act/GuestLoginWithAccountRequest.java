/*
 * Calls the same /account/guest/login path as GuestLoginRequest with WithAccount set to true, then
 * records the returned user as logged in. Device id and bound-guest flag are fixed at
 * construction, and execute sends them without arguments.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import org.json.JSONObject;

/**
 * Guest login of this device's existing guest account (after a logout or for a bound guest); sets
 * the logged-in user.
 */
public class GuestLoginWithAccountRequest extends BaseRequest<Void> {
    private final String deviceId;
    private final boolean bindedGuest;

    public GuestLoginWithAccountRequest(Context context, String deviceId, boolean bindedGuest, NdCallbackListener<Void> callback) {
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
        // WithAccount true is the sole difference from GuestLoginRequest's body; dropping it turns
        // this into that request.
        return send("LoginDeviceId", deviceId, "BindedGuest", bindedGuest, "WithAccount", true);
    }

    @Override
    protected Void parse(JSONObject data) throws Exception {
        // A response without User makes getJSONObject throw, which leaves loggedIn uncalled.
        NdUserInfo user = parseUser(data.getJSONObject("User"));
        loggedIn(user, data);
        return null;
    }
}
