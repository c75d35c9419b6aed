/*
 * Requests a slider-verify ticket from /account/slider/ticket for a scene and a page URL, and
 * returns the ticket string.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.sdk.NdCallbackListener;
import org.json.JSONObject;

/**
 * A slider-verify ticket for a scene (RequestFacade.requestPhoneCode("login", page url)).
 */
public class PhoneCodeRequest extends BaseRequest<String> {
    public PhoneCodeRequest(Context context, NdCallbackListener<String> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/account/slider/ticket";
    }

    public int request(String scene, String url, String extra) {
        return send("Scene", scene, "Url", url, "Extra", extra);
    }

    @Override
    protected String parse(JSONObject data) throws Exception {
        // A response without Ticket makes getString throw, so a success hands back a ticket value;
        // FeedbackRequest sends a ticket under the same name.
        return data.getString("Ticket");
    }
}
