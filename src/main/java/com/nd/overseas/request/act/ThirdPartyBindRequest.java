/*
 * Registers through /account/register/email with device, account, e-mail, password, code and
 * device identifiers, then passes the returned User through parseUser to loggedIn.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import org.json.JSONObject;

/**
 * Registers an account by e-mail with the code the server mailed (RequestFacade.bindThirdParty)
 * and logs it in.
 */
public class ThirdPartyBindRequest extends BaseRequest<Void> {
    public ThirdPartyBindRequest(Context context, NdCallbackListener<Void> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/account/register/email";
    }

    public int request(String deviceId, String userName, String email, String password, String verifyCode, String uniDeviceId, String deviceIdentifier) {
        // verifyCode travels as Code and userName as Account; deviceId uses LoginDeviceId, like
        // the guest login requests.
        return send("LoginDeviceId", deviceId, "Account", userName, "Email", email, "Password", password, "Code", verifyCode, "UniDeviceId", uniDeviceId, "DeviceIdentifier", deviceIdentifier);
    }

    @Override
    protected Void parse(JSONObject data) throws Exception {
        // getJSONObject throws on a missing User, so a registration answer without it does not
        // reach loggedIn.
        NdUserInfo user = parseUser(data.getJSONObject("User"));
        loggedIn(user, data);
        return null;
    }
}
