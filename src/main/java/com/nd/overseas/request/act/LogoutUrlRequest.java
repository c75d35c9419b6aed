/*
 * Gets the page URL from /account/logout/url as a plain string.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.sdk.NdCallbackListener;
import org.json.JSONObject;

/**
 * The page shown after an account log-off.
 */
public class LogoutUrlRequest extends BaseRequest<String> {
    public LogoutUrlRequest(Context context, NdCallbackListener<String> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/account/logout/url";
    }

    @Override
    protected String parse(JSONObject data) throws Exception {
        // A missing Url yields an empty string instead of null, so callers test for emptiness
        // rather than null.
        return data.optString("Url", "");
    }
}
