/*
 * Requests a URL parameter string and a token from /web/token/bind for a third-party platform type
 * and open id, returned as a BindWebTokenResult that may also carry an activity receipt.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.request.entity.BindWebTokenResult;
import com.nd.overseas.sdk.NdCallbackListener;
import org.json.JSONObject;

/**
 * A web token for the third-party bind page of a platform (RequestFacade.queryGoods).
 */
public class GoodsQueryRequest extends BaseRequest<BindWebTokenResult> {
    public GoodsQueryRequest(Context context, NdCallbackListener<BindWebTokenResult> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/web/token/bind";
    }

    public int request(int platformType, String openId, String appId, String extra) {
        // platformType is sent as ThirdType, the same field name PlatformBindRequest and
        // RecordQueryRequest use for the platform code.
        return send("ThirdType", platformType, "OpenId", openId, "ClientAppId", appId, "Extra", extra);
    }

    @Override
    protected BindWebTokenResult parse(JSONObject data) throws Exception {
        // UrlParams and Token are required and throw when absent; ActivityReceipt is optional and
        // becomes null when missing.
        return new BindWebTokenResult(data.getString("UrlParams"), data.getString("Token"), data.optString("ActivityReceipt", null));
    }
}
