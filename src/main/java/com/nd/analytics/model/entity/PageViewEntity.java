/*
 * Adds a page view's end time and duration to the event JSON; setViewTime is another name for
 * setting endTime.
 */
package com.nd.analytics.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page shown from beginTime to endTime, duration in milliseconds.
 */
public class PageViewEntity extends BaseSingleEntity {
    private long endTime;
    private long duration;

    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public void setViewTime(long viewTime) { this.endTime = viewTime; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }

    @Override
    public JSONObject toJson() throws JSONException {
        // duration is sent as it was set, not computed from beginTime and endTime.
        return super.toJson().put("endTime", endTime).put("duration", duration);
    }
}
