/*
 * Requests a page URL and a token from /web/token/game, the same path GamePayRequest uses, but
 * without the Pay flag; the platform type travels under Platform.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.request.entity.BindTokenResult;
import com.nd.overseas.sdk.GameParam;
import com.nd.overseas.sdk.NdCallbackListener;
import org.json.JSONObject;

/**
 * A web page and token for a game-side third-party bind (RequestFacade.submitPurchase).
 */
public class PurchaseRequest extends BaseRequest<BindTokenResult> {
    public PurchaseRequest(Context context, NdCallbackListener<BindTokenResult> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/web/token/game";
    }

    public int request(GameParam gameParam, String root, int platformType, String extra) {
        // A null gameParam is sent as a null GameParam rather than dereferenced.
        return send("GameParam", gameParam == null ? null : gameParam.getJson(), "Root", root, "Platform", platformType, "Extra", extra);
    }

    @Override
    protected BindTokenResult parse(JSONObject data) throws Exception {
        // Url and Token are both required; a missing one makes getString throw.
        return new BindTokenResult(data.getString("Url"), data.getString("Token"));
    }
}
