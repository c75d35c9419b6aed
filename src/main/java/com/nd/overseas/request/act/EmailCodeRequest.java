/*
 * Sends a page session id and wraps the answer's UrlParams and Token in a BindWebTokenResult,
 * whose third value is always null here.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.request.entity.BindWebTokenResult;
import com.nd.overseas.sdk.NdCallbackListener;
import org.json.JSONObject;

/**
 * A web token for the customer-center page of the logged-in user.
 */
public class EmailCodeRequest extends BaseRequest<BindWebTokenResult> {
    public EmailCodeRequest(Context context, NdCallbackListener<BindWebTokenResult> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/account/webtoken";
    }

    /**
     * The argument goes out as PageSessionId, and BaseRequest still adds the SDK's own SessionId
     * beside it.
     */
    public int request(String sessionId) {
        return send("PageSessionId", sessionId);
    }

    @Override
    protected BindWebTokenResult parse(JSONObject data) throws Exception {
        // A missing UrlParams or Token throws, giving a server-return error.
        return new BindWebTokenResult(data.getString("UrlParams"), data.getString("Token"), null);
    }
}
