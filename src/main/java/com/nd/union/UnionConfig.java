package com.nd.union;

/**
 * 游戏在 onAppCreate 时交给联运sdk的配置: 统计 (appsflyer/adjust/NdAnalytics) 的参数
 */
public class UnionConfig {
    private String appsflyerKey;
    private String appsflyerUserId;
    private String adjustAppToken;
    private String ndAnaAppId;
    private String ndAnaAppKey;
    private String ndAnaChannel;
    private String ndAnaAdChannel;

    public String getAppsflyerKey() {
        return appsflyerKey;
    }

    public void setAppsflyerKey(String appsflyerKey) {
        this.appsflyerKey = appsflyerKey;
    }

    public String getAppsflyerUserId() {
        return appsflyerUserId;
    }

    public void setAppsflyerUserId(String appsflyerUserId) {
        this.appsflyerUserId = appsflyerUserId;
    }

    public String getAdjustAppToken() {
        return adjustAppToken;
    }

    public void setAdjustAppToken(String adjustAppToken) {
        this.adjustAppToken = adjustAppToken;
    }

    public String getNdAnaAppId() {
        return ndAnaAppId;
    }

    public void setNdAnaAppId(String ndAnaAppId) {
        this.ndAnaAppId = ndAnaAppId;
    }

    public String getNdAnaAppKey() {
        return ndAnaAppKey;
    }

    public void setNdAnaAppKey(String ndAnaAppKey) {
        this.ndAnaAppKey = ndAnaAppKey;
    }

    public String getNdAnaChannel() {
        return ndAnaChannel;
    }

    public void setNdAnaChannel(String ndAnaChannel) {
        this.ndAnaChannel = ndAnaChannel;
    }

    public String getNdAnaAdChannel() {
        return ndAnaAdChannel;
    }

    public void setNdAnaAdChannel(String ndAnaAdChannel) {
        this.ndAnaAdChannel = ndAnaAdChannel;
    }
}
