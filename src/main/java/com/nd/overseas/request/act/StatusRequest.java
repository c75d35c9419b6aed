/*
 * Sends an order id to /pay/order/detail and returns the page URL and token as a BindTokenResult.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.request.entity.BindTokenResult;
import com.nd.overseas.sdk.NdCallbackListener;
import org.json.JSONObject;

/**
 * A page and token for the order named in data.
 */
public class StatusRequest extends BaseRequest<BindTokenResult> {
    public StatusRequest(Context context, NdCallbackListener<BindTokenResult> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/pay/order/detail";
    }

    public int request(String data) {
        // The single data argument is the value sent as OrderId.
        return send("OrderId", data);
    }

    @Override
    protected BindTokenResult parse(JSONObject data) throws Exception {
        // Url and Token are read with getString, so either one missing makes parse throw.
        return new BindTokenResult(data.getString("Url"), data.getString("Token"));
    }
}
