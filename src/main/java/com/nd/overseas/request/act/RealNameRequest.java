/*
 * Posts the real-name data of the account to /account/realname; success returns no data.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.sdk.NdCallbackListener;
import org.json.JSONObject;

/**
 * Submits the real-name information of the logged-in account.
 */
public class RealNameRequest extends BaseRequest<Void> {
    public RealNameRequest(Context context, NdCallbackListener<Void> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/account/realname";
    }

    public int request(int realAgePrompt, String cardId, boolean cardIdSaved) {
        // realAgePrompt is an int and cardIdSaved a boolean, sent with the card id as name/value
        // pairs in that order.
        return send("RealAgePrompt", realAgePrompt, "CardId", cardId, "CardIdSaved", cardIdSaved);
    }
}
