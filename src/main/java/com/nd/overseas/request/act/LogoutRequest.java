package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.sdk.NdCallbackListener;
import org.json.JSONObject;

/**
 * The heartbeat (RequestFacade.clearSession): keeps the logged-in session alive on the server; an
 * expired one answers -4.
 */
public class LogoutRequest extends BaseRequest<Void> {
    public LogoutRequest(Context context, NdCallbackListener<Void> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/account/session/heartbeat";
    }
}
