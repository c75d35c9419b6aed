/*
 * Plain settings bean with no validation: setters store values as given. EventCountController
 * keeps the object passed to initProfile and reads its policy, interval, trigger count and
 * external session id on each event, upload or start, so later setter calls on that same object
 * take effect at the next read.
 */
package com.nd.analytics.sdk.config;

/**
 * Settings handed to NdAnalytics.init. Empty ids keep the manifest's ND_ANALY_* values.
 */
public class AnalyConfig {
    private String apiVersion;
    private int env;
    private int aliYun;
    private String apiDomain;
    private String appId;
    private String appKey;
    private String channel;
    private String adChannel;
    private String deviceType;
    private boolean fbReferrerEnable;
    /**
     * A null policy matches none of EventCountController's checks, so there it acts like DEFAULT.
     */
    private PostPolicy policy = PostPolicy.DEFAULT;
    private String externalSdkVersion;
    /**
     * Copied into each stored event whose own extSid is empty; null is stored as an empty string.
     */
    private String externalSdkSessionId;
    /** Seconds between uploads under PostPolicy.INTERVAL. */
    private int timeInterval = 60;
    /** Events sent in one upload at most. */
    private int uploadEventSize = 200;
    /** Stored events of one bucket that trigger an upload. */
    private int maxOfTriggerUpload = 10;
    private int waitTimeInBatch;
    private int uploadMac = 1;
    private int uploadClientIp = 1;
    private String extra;

    public String getApiVersion() { return apiVersion; }
    public void setApiVersion(String apiVersion) { this.apiVersion = apiVersion; }
    public int getEnv() { return env; }
    public void setEnv(int env) { this.env = env; }
    public int getAliYun() { return aliYun; }
    public void setAliYun(int aliYun) { this.aliYun = aliYun; }
    public String getApiDomain() { return apiDomain; }
    public void setApiDomain(String apiDomain) { this.apiDomain = apiDomain; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getAppKey() { return appKey; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
    public String getAdChannel() { return adChannel; }
    public void setAdChannel(String adChannel) { this.adChannel = adChannel; }
    public String getDeviceType() { return deviceType; }
    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
    public boolean isFbReferrerEnable() { return fbReferrerEnable; }
    public void setFbReferrerEnable(boolean fbReferrerEnable) { this.fbReferrerEnable = fbReferrerEnable; }
    /**
     * Compared by identity in EventCountController: IMMEDIATELY attaches an upload to every stored
     * event and makes the threshold 1, INTERVAL enables the timed run.
     */
    public PostPolicy getPolicy() { return policy; }
    public void setPolicy(PostPolicy policy) { this.policy = policy; }
    public String getExternalSdkVersion() { return externalSdkVersion; }
    public void setExternalSdkVersion(String externalSdkVersion) { this.externalSdkVersion = externalSdkVersion; }
    public String getExternalSdkSessionId() { return externalSdkSessionId; }
    public void setExternalSdkSessionId(String externalSdkSessionId) { this.externalSdkSessionId = externalSdkSessionId; }
    /**
     * Read by EventCountController.initEngine and multiplied by 1000L, so 60 schedules the next
     * run 60000 ms after a successful init; 0 or less schedules nothing.
     */
    public int getTimeInterval() { return timeInterval; }
    public void setTimeInterval(int timeInterval) { this.timeInterval = timeInterval; }
    public int getUploadEventSize() { return uploadEventSize; }
    public void setUploadEventSize(int uploadEventSize) { this.uploadEventSize = uploadEventSize; }
    /**
     * EventCountController.getThreshold clamps this to at least 1, so 0 or a negative value means
     * every event; under PostPolicy.IMMEDIATELY it is ignored and the threshold is 1.
     */
    public int getMaxOfTriggerUpload() { return maxOfTriggerUpload; }
    public void setMaxOfTriggerUpload(int maxOfTriggerUpload) { this.maxOfTriggerUpload = maxOfTriggerUpload; }
    public int getWaitTimeInBatch() { return waitTimeInBatch; }
    public void setWaitTimeInBatch(int waitTimeInBatch) { this.waitTimeInBatch = waitTimeInBatch; }
    public int getUploadMac() { return uploadMac; }
    public void setUploadMac(int uploadMac) { this.uploadMac = uploadMac; }
    public int getUploadClientIp() { return uploadClientIp; }
    public void setUploadClientIp(int uploadClientIp) { this.uploadClientIp = uploadClientIp; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
}
