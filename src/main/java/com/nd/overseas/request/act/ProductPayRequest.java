package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdPayInfo;
import org.json.JSONObject;

/**
 * Makes the order on the account server for the chosen channel and answers the charge data (JSON)
 * for the pay SDK; the only place the order serial (NdPayInfo.ndOrderSerial) is set.
 */
public class ProductPayRequest extends BaseRequest<String> {
    private NdPayInfo payInfo;

    public ProductPayRequest(Context context, NdCallbackListener<String> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/pay/order/create";
    }

    public int request(NdPayInfo payInfo, String root, String sign, String clientOrderId) {
        this.payInfo = payInfo;
        return send("Channel", root, "ChannelPackage", sign, "GasStationId", clientOrderId, "CooOrderSerial", payInfo.getCooOrderSerial(), "ProductId", payInfo.getProductId(), "ProductList", payInfo.getProductList(), "ProductName", payInfo.getProductName(), "ProductPrice", payInfo.getProductPrice(), "ProductAmount", payInfo.getProductAmount(), "ProductCount", payInfo.getProductCount(), "Currency", payInfo.getCurrency(), "Region", payInfo.getRegion(), "ServerId", payInfo.getServerId(), "RoleId", payInfo.getRoleId(), "NotifyUrl", payInfo.getNotifyUrl(), "CustomData", payInfo.getCustomData(), "Description", payInfo.getPayDescription());
    }

    @Override
    protected String parse(JSONObject data) throws Exception {
        payInfo.setNdOrderSerial(data.getString("OrderSerial"));
        return data.getString("Charge");
    }
}
