/*
 * Handles a charge result. When the code is 1001 and msg is non-null, msg is parsed as JSON and a
 * purchase event goes to MyAppsFlyer; every other result is only logged.
 */
package com.Tq.CQ2ClientAndroid;

import com.nd.union.UnionCallback;

import org.json.JSONObject;

class ChargeCallback extends UnionCallback<String> {
    @Override
    public void callback(int code, String msg) {
        if (msg != null && 1001 == code) {
            BaseCode.LogMsg(String.format("UnionGameSDK charge success:%s", msg));
            long price = 0;
            long amount = 0;
            try {
                JSONObject js = new JSONObject(msg);
                price = js.optLong("price", 0);
                amount = js.optLong("amount", 0);
                // A missing price or amount defaults to 0, which makes payTotal 0; price 499 with
                // amount 2 gives 998.
                long payTotal = amount*price;
                String productId = js.optString("productId", "");

                MyAppsFlyer.MyAFEventPurchase(productId, payTotal);
            } catch (Exception e) {
                // A malformed msg is caught here, so no purchase event is sent.
                e.printStackTrace();
            }
        } else {
            BaseCode.LogMsg(String.format("UnionGameSDK charge fail code:%d", code));
        }
    }
}
