/*
 * Posts a game id and a parameter string to /pay/page; the result carries no data.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.sdk.NdCallbackListener;
import org.json.JSONObject;

/**
 * Opens a payment page session for the game.
 */
public class PaymentPageRequest extends BaseRequest<Void> {
    public PaymentPageRequest(Context context, NdCallbackListener<Void> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/pay/page";
    }

    public int request(int gameId, String param) {
        // gameId goes out as a number, while param is sent unchanged as a string.
        return send("GameId", gameId, "Param", param);
    }
}
