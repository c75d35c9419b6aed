package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.sdk.NdCallbackListener;
import org.json.JSONObject;

/**
 * Mails a verify code for binding an e-mail with a password; answers the mail token.
 */
public class SmsCodeRequest extends BaseRequest<String> {
    public SmsCodeRequest(Context context, NdCallbackListener<String> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/account/code/send";
    }

    public int request(String email, String account) {
        return send("Email", email, "Account", account);
    }

    @Override
    protected String parse(JSONObject data) throws Exception {
        return data.optString("EmailToken", "");
    }
}
