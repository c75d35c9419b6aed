/*
 * Fetches the account details using only BaseRequest's common fields. On success, it writes them
 * onto the SDK's current user; if no user is set, nothing is stored, but the listener still gets
 * success.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import org.json.JSONObject;

/**
 * The logged-in account's details (e-mail, nick name, guest flag), copied onto the SDK's user.
 */
public class AccountInfoRequest extends BaseRequest<Void> {
    public AccountInfoRequest(Context context, NdCallbackListener<Void> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/account/info";
    }

    @Override
    protected Void parse(JSONObject data) throws Exception {
        NdUserInfo user = NdSdkFacade.getInstance().getUserInfo();
        if (user != null) {
            // E-mail and nick name become null when the answer lacks them. Only the guest flag
            // falls back to the user's earlier value.
            user.setEmail(data.optString("email", null));
            user.setNickName(data.optString("nickName", null));
            user.setGuest(data.optBoolean("isGuest", user.isGuest()));
        }
        return null;
    }
}
