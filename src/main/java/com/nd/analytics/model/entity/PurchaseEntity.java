/*
 * Adds the purchase type and amount to the event JSON; the buyer is stored in the shared userId.
 */
package com.nd.analytics.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase event.
 */
public class PurchaseEntity extends BaseSingleEntity {
    private String purchaseType;
    /**
     * Kept as text, so it is sent as a JSON string.
     */
    private String amount;

    /**
     * Writes the inherited userId, so the purchaser appears under "userId" in toJson.
     */
    public void setPurchaseUserId(String userId) { setUserId(userId); }
    public String getPurchaseType() { return purchaseType; }
    public void setPurchaseType(String purchaseType) { this.purchaseType = purchaseType; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }

    @Override
    public JSONObject toJson() throws JSONException {
        return super.toJson().put("purchaseType", purchaseType).put("amount", amount);
    }
}
