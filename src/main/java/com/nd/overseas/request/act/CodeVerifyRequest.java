/*
 * Sends a single Email field through BaseRequest.send. parse is not overridden, so a success gives
 * the listener a null result.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.sdk.NdCallbackListener;
import org.json.JSONObject;

/**
 * Mails a verify code to the given address (RequestFacade.verifyCode).
 */
public class CodeVerifyRequest extends BaseRequest<Void> {
    public CodeVerifyRequest(Context context, NdCallbackListener<Void> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/account/code/send";
    }

    /**
     * A null email is dropped from the body rather than sent.
     */
    public int request(String email) {
        return send("Email", email);
    }
}
