/*
 * Holds one event's fields and serializes them with toJson, which extends the base JSON with every
 * field here except the callback; subclasses add their own keys the same way. Several setters are
 * aliases that write the same field under another name (setId, setEventData, setCreateTime), so
 * the two names can never disagree.
 */
package com.nd.analytics.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event, as one row of table_analytics. The bucket it is counted and uploaded in
 * (getTableName) is its event id for log_event and error, else "common_event". An entity with a
 * callback (an event to send at once) reports its insert result to it.
 */
public class BaseSingleEntity extends AnalyticsEntity {
    /** Told the result of storing the entity: 0 stored, 1 failed. */
    public interface Callback {
        void onResult(int code, String message);
    }

    private long recordId;
    private String eventId;
    private String sessionId;
    private String identityCode;
    private String target;
    private String extra;
    private long beginTime;
    private String category;
    private String extSid;
    private String appId;
    private String userId;
    /**
     * Not written by toJson; needsCallback reports whether one is set.
     */
    private Callback callback;

    public long getRecordId() { return recordId; }
    public void setRecordId(long recordId) { this.recordId = recordId; }
    public void setId(long id) { this.recordId = id; }
    public String getEventId() { return eventId; }
    public void setEventId(String eventId) { this.eventId = eventId; }
    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public String getIdentityCode() { return identityCode; }
    public void setIdentityCode(String identityCode) { this.identityCode = identityCode; }
    public String getTarget() { return target; }
    public void setTarget(String target) { this.target = target; }
    /**
     * Alias: the event data is kept in target, so toJson sends it under "target".
     */
    public void setEventData(String eventData) { this.target = eventData; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
    public long getBeginTime() { return beginTime; }
    public void setBeginTime(long beginTime) { this.beginTime = beginTime; }
    /**
     * Alias: the creation time is kept as beginTime.
     */
    public void setCreateTime(long createTime) { this.beginTime = createTime; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getExtSid() { return extSid; }
    public void setExtSid(String extSid) { this.extSid = extSid; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public Callback getCallback() { return callback; }
    public void setCallback(Callback callback) { this.callback = callback; }

    public boolean needsCallback() {
        return callback != null;
    }

    public String getTableName() {
        // Comparing constant-first means a null eventId falls through to "common_event" instead of
        // throwing; for example "login" gives "common_event" and "error" gives "error".
        if ("log_event".equals(eventId) || "error".equals(eventId)) {
            return eventId;
        }
        return "common_event";
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Starts from AnalyticsEntity's keys (appKey, packageName, versionName), which leave out
        // appSecret.
        JSONObject json = super.toJson();
        // JSONObject.put with a null value removes the key, so unset string fields are simply
        // absent from the JSON.
        json.put("recordId", recordId);
        json.put("eventId", eventId);
        json.put("sessionId", sessionId);
        json.put("identityCode", identityCode);
        json.put("target", target);
        json.put("extra", extra);
        json.put("beginTime", beginTime);
        json.put("category", category);
        json.put("extSid", extSid);
        json.put("appId", appId);
        json.put("userId", userId);
        return json;
    }
}
