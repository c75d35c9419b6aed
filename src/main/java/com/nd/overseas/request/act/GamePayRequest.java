/*
 * Asks /web/token/game for a page URL and a token and wraps both in a BindTokenResult.
 * PurchaseRequest uses the same path; the body here differs by also carrying Pay set to true.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.request.entity.BindTokenResult;
import com.nd.overseas.sdk.GameParam;
import com.nd.overseas.sdk.NdCallbackListener;
import org.json.JSONObject;

/**
 * A web page and token for a game-side purchase page (RequestFacade.payByGame).
 */
public class GamePayRequest extends BaseRequest<BindTokenResult> {
    public GamePayRequest(Context context, NdCallbackListener<BindTokenResult> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/web/token/game";
    }

    public int request(GameParam gameParam, String root, int clientOrderId, String sign) {
        // A null gameParam is sent as a null GameParam rather than dereferenced; clientOrderId
        // travels under Platform and sign under Extra.
        return send("GameParam", gameParam == null ? null : gameParam.getJson(), "Root", root, "Platform", clientOrderId, "Extra", sign, "Pay", true);
    }

    @Override
    protected BindTokenResult parse(JSONObject data) throws Exception {
        // getString throws if Url or Token is missing, so a partial response fails parse instead
        // of giving a half-filled result.
        return new BindTokenResult(data.getString("Url"), data.getString("Token"));
    }
}
