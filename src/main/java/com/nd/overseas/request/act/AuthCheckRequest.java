/*
 * Sends a user name and rebuilds the SDK user's bound and unbound platform lists from the answer,
 * each entry built by toBindInfo. The listener's result is always null.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.PlatformBindInfo;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The third-party accounts bound to the logged-in user and those it can still bind, filled into
 * the SDK's user.
 */
public class AuthCheckRequest extends BaseRequest<Void> {
    public AuthCheckRequest(Context context, NdCallbackListener<Void> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/account/third/list";
    }

    public int request(String userName) {
        return send("UserName", userName);
    }

    @Override
    protected Void parse(JSONObject data) throws Exception {
        NdUserInfo user = NdSdkFacade.getInstance().getUserInfo();
        if (user != null) {
            // Both lists are emptied first so the answer replaces the old ones. A missing Bound or
            // Unbound array leaves that list empty.
            user.cleanHasBindPlatform();
            user.cleanUnBindPlatform();
            JSONArray bound = data.optJSONArray("Bound");
            // getJSONObject throws if an element is not an object. BaseRequest then reports a
            // server-return error, and the lists stay partly filled.
            for (int i = 0; bound != null && i < bound.length(); i++) {
                user.addHasBindPlatform(toBindInfo(bound.getJSONObject(i)));
            }
            JSONArray unbound = data.optJSONArray("Unbound");
            for (int i = 0; unbound != null && i < unbound.length(); i++) {
                user.addUnBindPlatform(toBindInfo(unbound.getJSONObject(i)));
            }
        }
        return null;
    }

    /**
     * Missing keys give 0 for ThirdType and empty strings for the others, so a bare entry still
     * yields a PlatformBindInfo.
     */
    static PlatformBindInfo toBindInfo(JSONObject item) {
        return new PlatformBindInfo(item.optInt("ThirdType"), item.optString("ThirdId"), item.optString("ThirdNick"), item.optString("AddTime"));
    }
}
