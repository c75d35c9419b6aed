package com.nd.overseas.request.entity;

/**
 * The third-party platforms the server offers for this app (JSON array text, see SdkUtil.parseThirdLoginList).
 */
public class PlatformInfo {
    private String platformList;

    public PlatformInfo(String platformList) {
        this.platformList = platformList;
    }

    public String getPlatformList() {
        return platformList;
    }
}
