/*
 * Sends the client app id and the order id, and turns the answer's Url and Token into a
 * BindTokenResult for the listener.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.request.entity.BindTokenResult;
import com.nd.overseas.sdk.NdCallbackListener;
import org.json.JSONObject;

/**
 * A page and token with an order's details.
 */
public class DetailRequest extends BaseRequest<BindTokenResult> {
    public DetailRequest(Context context, NdCallbackListener<BindTokenResult> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/pay/order/detail";
    }

    public int request(String clientAppId, String orderId) {
        return send("ClientAppId", clientAppId, "OrderId", orderId);
    }

    @Override
    protected BindTokenResult parse(JSONObject data) throws Exception {
        // getString throws if either key is missing. BaseRequest then reports a server-return
        // error rather than passing a partial result.
        return new BindTokenResult(data.getString("Url"), data.getString("Token"));
    }
}
