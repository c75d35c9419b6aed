/*
 * Asks /pay/options which payment channels apply to a product and currency, and builds a
 * PayOptionsResponse from the display type, the channel list and an optional icon URL. The inputs
 * are fixed at construction and execute sends them; parse turns each element of Channels into a
 * PayChannelBean.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.request.entity.PayChannelBean;
import com.nd.overseas.request.entity.PayOptionsResponse;
import com.nd.overseas.sdk.NdCallbackListener;
import org.json.JSONArray;
import org.json.JSONObject;
import java.util.ArrayList;
import java.util.List;

/**
 * The payment channels offered for a product (RequestFacade.queryPayResult).
 */
public class PayResultRequest extends BaseRequest<PayOptionsResponse> {
    private final String productId;
    private final String currency;
    /**
     * Sent as an int under HasProductList, not as a boolean.
     */
    private final int hasProductList;

    public PayResultRequest(Context context, String productId, String currency, int hasProductList, NdCallbackListener<PayOptionsResponse> callback) {
        super(context, callback);
        this.productId = productId;
        this.currency = currency;
        this.hasProductList = hasProductList;
    }

    @Override
    protected String path() {
        return "/pay/options";
    }

    @Override
    public int execute() {
        return send("ProductId", productId, "Currency", currency, "HasProductList", hasProductList);
    }

    @Override
    protected PayOptionsResponse parse(JSONObject data) throws Exception {
        JSONArray list = data.optJSONArray("Channels");
        List<PayChannelBean> channels = new ArrayList<>();
        // The null check in the loop condition lets a missing or non-array Channels give an empty
        // list instead of a NullPointerException.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            // Missing code and name fields become empty strings, while CountryConfig and ExtInfo
            // become null; an element that is not an object makes getJSONObject throw.
            channels.add(new PayChannelBean(c.optString("PayChannel"), c.optString("PayChannelCode"), c.optString("ChannelCode"),
                    c.optString("ChannelName"), c.optString("CountryConfig", null), c.optString("ExtInfo", null)));
        }
        // DisplayType defaults to 0 when absent; for example {"DisplayType":2} with no Channels
        // gives type 2, an empty channel list and a null icon URL.
        return new PayOptionsResponse(data.optInt("DisplayType"), channels, data.optString("ProductIconUrl", null));
    }
}
