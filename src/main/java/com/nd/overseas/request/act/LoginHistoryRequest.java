/*
 * Fetches the account's login history from /account/login/history for one client app and returns
 * the History array as it arrives.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.sdk.NdCallbackListener;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The logged-in account's recent logins.
 */
public class LoginHistoryRequest extends BaseRequest<JSONArray> {
    public LoginHistoryRequest(Context context, NdCallbackListener<JSONArray> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/account/login/history";
    }

    public int request(String clientAppId) {
        return send("ClientAppId", clientAppId);
    }

    @Override
    protected JSONArray parse(JSONObject data) throws Exception {
        // optJSONArray yields null when History is missing or is not an array, so callers get null
        // rather than an empty array.
        return data.optJSONArray("History");
    }
}
