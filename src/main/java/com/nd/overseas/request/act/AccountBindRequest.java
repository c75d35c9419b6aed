/*
 * Sends the address and the mailed code through BaseRequest.send, which adds the common fields and
 * the sign; on a success answer, parse updates the e-mail of the SDK's current user.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import org.json.JSONObject;

/**
 * Binds an e-mail to the logged-in account, checked against the mailed code.
 */
public class AccountBindRequest extends BaseRequest<Void> {
    public AccountBindRequest(Context context, NdCallbackListener<Void> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/account/bind/email";
    }

    /**
     * If either argument is null, send leaves that field out of the body.
     */
    public int request(String email, String code) {
        return send("Email", email, "Code", code);
    }

    @Override
    protected Void parse(JSONObject data) throws Exception {
        NdUserInfo user = NdSdkFacade.getInstance().getUserInfo();
        if (user != null) {
            // Keeps the user's current e-mail when the answer has no Email field. With no user
            // set, nothing is stored, but the listener still gets success.
            user.setEmail(data.optString("Email", user.getEmail()));
        }
        return null;
    }
}
