package com.nd.analytics.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An exception or crash (event id "error"): errorType 1 uncaught, else caught; extSdk names where
 * it came from; logLevel the caller's level.
 */
public class ExceptionEntity extends BaseSingleEntity {
    private int errorType = 2;
    private String extSdk;
    private int logLevel;

    public int getErrorType() { return errorType; }
    public void setErrorType(int errorType) { this.errorType = errorType; }
    public String getExtSdk() { return extSdk; }
    public void setExtSdk(String extSdk) { this.extSdk = extSdk; }
    public int getLogLevel() { return logLevel; }
    public void setLogLevel(int logLevel) { this.logLevel = logLevel; }

    @Override
    public JSONObject toJson() throws JSONException {
        return super.toJson().put("errorType", errorType).put("extSdk", extSdk).put("logLevel", logLevel);
    }
}
