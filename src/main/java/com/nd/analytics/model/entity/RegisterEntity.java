/*
 * Adds the sign-up source to the event JSON under "source"; every other field comes from
 * BaseSingleEntity.
 */
package com.nd.analytics.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A registration event; source is the sign-up type.
 */
public class RegisterEntity extends BaseSingleEntity {
    private String source;

    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }

    @Override
    public JSONObject toJson() throws JSONException {
        // A null source leaves the key out.
        return super.toJson().put("source", source);
    }
}
