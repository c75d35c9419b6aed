/*
 * Fetches a proposed user name and password from /account/register/propose into a PreRegisterInfo;
 * it defines no request method of its own.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.request.entity.PreRegisterInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import org.json.JSONObject;

/**
 * A free user name and a password the server proposes for registration.
 */
public class UserInfoRequest extends BaseRequest<PreRegisterInfo> {
    public UserInfoRequest(Context context, NdCallbackListener<PreRegisterInfo> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/account/register/propose";
    }

    @Override
    protected PreRegisterInfo parse(JSONObject data) throws Exception {
        // Both values are required; getString throws if either UserName or Password is missing.
        return new PreRegisterInfo(data.getString("UserName"), data.getString("Password"));
    }
}
