/*
 * Sends the old and new password to /account/password; success carries no data back.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.sdk.NdCallbackListener;
import org.json.JSONObject;

/**
 * Changes the logged-in account's password.
 */
public class PasswordChangeRequest extends BaseRequest<Void> {
    public PasswordChangeRequest(Context context, NdCallbackListener<Void> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/account/password";
    }

    public int request(String oldPassword, String newPassword) {
        // Both passwords go out as given; no length or equality check is made before sending.
        return send("OldPassword", oldPassword, "NewPassword", newPassword);
    }
}
