/*
 * Sends a scene name and a solved slider ticket to /account/slider/verify for the server to check;
 * success carries no data.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.sdk.NdCallbackListener;
import org.json.JSONObject;

/**
 * Checks a solved slider-verify ticket (RequestFacade.submitFeedback("login", sign)).
 */
public class FeedbackRequest extends BaseRequest<Void> {
    public FeedbackRequest(Context context, NdCallbackListener<Void> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/account/slider/verify";
    }

    public int request(String scene, String sign) {
        // The sign argument goes out under Ticket, the same field name PhoneCodeRequest reads from
        // its response.
        return send("Scene", scene, "Ticket", sign);
    }
}
