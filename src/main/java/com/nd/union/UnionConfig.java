/*
 * Holds the analytics settings a game passes in at onAppCreate: appsflyer key and user id, adjust
 * app token, and NdAnalytics id, key, channel and ad channel. The class has getters only; nothing
 * shown here assigns the fields.
 */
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

    public String getAppsflyerUserId() {
        return appsflyerUserId;
    }

    public String getAdjustAppToken() {
        return adjustAppToken;
    }

    public String getNdAnaAppId() {
        return ndAnaAppId;
    }

    public String getNdAnaAppKey() {
        return ndAnaAppKey;
    }

    public String getNdAnaChannel() {
        return ndAnaChannel;
    }

    public String getNdAnaAdChannel() {
        return ndAnaAdChannel;
    }
}
