/*
 * Queries one order's status by its serial. Because execute is overridden, start() also sends the
 * serial, and the listener receives the Status integer.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.sdk.NdCallbackListener;
import org.json.JSONObject;

/**
 * The status of an order the server made (RequestFacade.queryBalance): 3 means paid.
 */
public class BalanceRequest extends BaseRequest<Integer> {
    private final String orderSerial;

    public BalanceRequest(Context context, String orderSerial, NdCallbackListener<Integer> callback) {
        super(context, callback);
        this.orderSerial = orderSerial;
    }

    @Override
    protected String path() {
        return "/pay/order/status";
    }

    @Override
    public int execute() {
        return send("OrderSerial", orderSerial);
    }

    @Override
    protected Integer parse(JSONObject data) throws Exception {
        // getInt throws when Status is missing or not a number. BaseRequest turns that into a
        // server-return error instead of a result.
        return data.getInt("Status");
    }
}
