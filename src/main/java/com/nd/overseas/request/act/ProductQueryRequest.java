/*
 * Requests URL parameters and a token for a product from /web/token/product, returned as a
 * BindWebTokenResult with no activity receipt.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.request.entity.BindWebTokenResult;
import com.nd.overseas.sdk.NdCallbackListener;
import org.json.JSONObject;

/**
 * A web token for a product's page.
 */
public class ProductQueryRequest extends BaseRequest<BindWebTokenResult> {
    public ProductQueryRequest(Context context, NdCallbackListener<BindWebTokenResult> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/web/token/product";
    }

    public int request(String clientAppId, String appKey, String productId, String extra) {
        return send("ClientAppId", clientAppId, "ProductId", productId, "Extra", extra);
    }

    @Override
    protected BindWebTokenResult parse(JSONObject data) throws Exception {
        // Both UrlParams and Token are required, and getString throws if either is missing; the
        // receipt slot stays null.
        return new BindWebTokenResult(data.getString("UrlParams"), data.getString("Token"), null);
    }
}
