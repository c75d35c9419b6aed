/*
 * Fetches the notice text from /sdk/notice.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.sdk.NdCallbackListener;
import org.json.JSONObject;

/**
 * The app's current notice text.
 */
public class NoticeRequest extends BaseRequest<String> {
    public NoticeRequest(Context context, NdCallbackListener<String> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/sdk/notice";
    }

    @Override
    protected String parse(JSONObject data) throws Exception {
        // A missing Notice field gives an empty string, so an app with no notice still succeeds
        // with a string result.
        return data.optString("Notice", "");
    }
}
