/*
 * Sends the register fields through BaseRequest.send. On success, it parses the answer's User and
 * hands it to loggedIn, which makes it the SDK's user and saves it with its token for later login.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import org.json.JSONObject;

/**
 * Registers a new account with user name and password (RequestFacade.registerByDevice) and logs
 * it in.
 */
public class DeviceLoginRequest extends BaseRequest<Void> {
    public DeviceLoginRequest(Context context, NdCallbackListener<Void> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/account/register";
    }

    public int request(String deviceId, String userName, String password, String uniDeviceId, String deviceIdentifier) {
        return send("LoginDeviceId", deviceId, "Account", userName, "Password", password, "UniDeviceId", uniDeviceId, "DeviceIdentifier", deviceIdentifier);
    }

    @Override
    protected Void parse(JSONObject data) throws Exception {
        // A missing User object throws before loggedIn runs, so nothing is saved and BaseRequest
        // reports a server-return error.
        NdUserInfo user = parseUser(data.getJSONObject("User"));
        // For a non-guest, loggedIn stores the Password sent by request in the saved account
        // entry.
        loggedIn(user, data);
        return null;
    }
}
