/*
 * Sends the account, the mailed code, a new password and the mail token to
 * /account/bind/email/password, then copies the returned Email into the current user and returns
 * it.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import org.json.JSONObject;

/**
 * Binds an e-mail (with a new password) to the logged-in account, checked against the mailed
 * code.
 */
public class VerifyCodeRequest extends BaseRequest<String> {
    public VerifyCodeRequest(Context context, NdCallbackListener<String> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/account/bind/email/password";
    }

    public int request(String account, String code, String password, String emailToken) {
        // EmailToken is the same field name SmsCodeRequest reads from its response.
        return send("Account", account, "Code", code, "Password", password, "EmailToken", emailToken);
    }

    @Override
    protected String parse(JSONObject data) throws Exception {
        // With no logged-in user there is no local update, but the returned string is still
        // computed.
        NdUserInfo user = NdSdkFacade.getInstance().getUserInfo();
        if (user != null) {
            // When Email is missing, the user's current e-mail is kept instead of being cleared.
            user.setEmail(data.optString("Email", user.getEmail()));
        }
        // The caller gets an empty string, not null, when the response has no Email, even if the
        // user already had one.
        return data.optString("Email", "");
    }
}
