/*
 * Loads the platform list from /sdk/platforms and stores it in a PlatformInfo as JSON text.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.request.entity.PlatformInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import org.json.JSONObject;

/**
 * The third-party platforms the server offers for this app.
 */
public class PlatformListRequest extends BaseRequest<PlatformInfo> {
    public PlatformListRequest(Context context, NdCallbackListener<PlatformInfo> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/sdk/platforms";
    }

    @Override
    protected PlatformInfo parse(JSONObject data) throws Exception {
        // optJSONArray checks for an array first: a missing or non-array Platforms gives "[]",
        // otherwise the array is serialized again, so [1,2] becomes "[1,2]".
        return new PlatformInfo(data.optJSONArray("Platforms") == null ? "[]" : data.getJSONArray("Platforms").toString());
    }
}
