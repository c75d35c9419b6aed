package com.nd.analytics.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A standard, log or custom (advanced) event, and the session and first-open events.
 */
public class CustomEntity extends BaseSingleEntity {
    private String eventName;

    public String getEventName() { return eventName; }
    public void setEventName(String eventName) { this.eventName = eventName; }

    @Override
    public JSONObject toJson() throws JSONException {
        return super.toJson().put("eventName", eventName);
    }
}
