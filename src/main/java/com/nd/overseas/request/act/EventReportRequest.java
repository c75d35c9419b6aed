/*
 * Posts one SDK event, given as a JSON string, to /sdk/event together with the device and client
 * app identifiers; the result carries no data.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.sdk.NdCallbackListener;
import org.json.JSONObject;

/**
 * Reports an SDK event to the server.
 */
public class EventReportRequest extends BaseRequest<Void> {
    public EventReportRequest(Context context, NdCallbackListener<Void> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/sdk/event";
    }

    public int request(String deviceId, String json, String appKey, String clientAppId, String uniDeviceId, String deviceIdentifier) {
        // send takes alternating field names and values; the device id is keyed EventDeviceId
        // here, not the LoginDeviceId that the login requests use.
        return send("EventDeviceId", deviceId, "Event", json, "ClientAppId", clientAppId, "UniDeviceId", uniDeviceId, "DeviceIdentifier", deviceIdentifier);
    }
}
