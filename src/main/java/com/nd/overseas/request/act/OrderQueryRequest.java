/*
 * Queries /pay/order/query with a client app id and an order id, returning URL parameters and a
 * token as a BindWebTokenResult without an activity receipt.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.request.entity.BindWebTokenResult;
import com.nd.overseas.sdk.NdCallbackListener;
import org.json.JSONObject;

/**
 * A web token for an order's page.
 */
public class OrderQueryRequest extends BaseRequest<BindWebTokenResult> {
    public OrderQueryRequest(Context context, NdCallbackListener<BindWebTokenResult> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/pay/order/query";
    }

    public int request(String clientAppId, String orderId) {
        return send("ClientAppId", clientAppId, "OrderId", orderId);
    }

    @Override
    protected BindWebTokenResult parse(JSONObject data) throws Exception {
        // UrlParams and Token must both be present or getString throws; the third value is null
        // here, unlike GoodsQueryRequest which reads ActivityReceipt.
        return new BindWebTokenResult(data.getString("UrlParams"), data.getString("Token"), null);
    }
}
