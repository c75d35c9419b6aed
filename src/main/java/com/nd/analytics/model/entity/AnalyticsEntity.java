package com.nd.analytics.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of everything the SDK stores or reports: the app it belongs to (appKey; the appSecret set
 * with it is never sent) and the package and version that produced it.
 */
public class AnalyticsEntity {
    private String appKey;
    private String appSecret;
    private String packageName;
    private String versionName;

    public String getAppKey() { return appKey; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public String getAppSecret() { return appSecret; }
    public void setAppSecret(String appSecret) { this.appSecret = appSecret; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getVersionName() { return versionName; }
    public void setVersionName(String versionName) { this.versionName = versionName; }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("appKey", appKey);
        json.put("packageName", packageName);
        json.put("versionName", versionName);
        return json;
    }
}
