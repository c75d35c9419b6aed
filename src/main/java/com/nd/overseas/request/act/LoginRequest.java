/*
 * Reads the account's bound e-mail and phone from /account/bind/info into a BindEmailInfo; it
 * defines no request method or fields of its own to send.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.request.entity.BindEmailInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import org.json.JSONObject;

/**
 * The logged-in account's bind state (RequestFacade.loginAndCache): its e-mail and phone.
 */
public class LoginRequest extends BaseRequest<BindEmailInfo> {
    public LoginRequest(Context context, NdCallbackListener<BindEmailInfo> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/account/bind/info";
    }

    @Override
    protected BindEmailInfo parse(JSONObject data) throws Exception {
        // Both values fall back to null when absent, so an account with no phone bound gives a
        // null phone rather than an empty string.
        return new BindEmailInfo(data.optString("Email", null), data.optString("Phone", null));
    }
}
