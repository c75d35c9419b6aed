/*
 * Value holder for one third-party binding. The four-argument constructor fills the type, id,
 * nickname and time, while the no-argument constructor leaves the strings null and the type 0.
 * Those four values are read-only afterwards, and activityReceipt can only be set. addTime stays
 * text and is never parsed.
 */
package com.nd.overseas.sdk;

/**
 * One third-party account bound (or bindable) to the logged-in user, as the server lists it.
 */
public class PlatformBindInfo {
    private int thirdType;
    private String thirdId;
    private String thirdNick;
    private String addTime;
    private String activityReceipt;

    public PlatformBindInfo() {
    }

    public PlatformBindInfo(int thirdType, String thirdId, String thirdNick, String addTime) {
        this.thirdType = thirdType;
        this.thirdId = thirdId;
        this.thirdNick = thirdNick;
        this.addTime = addTime;
    }

    public int getThirdType() {
        return thirdType;
    }

    public String getThirdId() {
        return thirdId;
    }

    public String getThirdNick() {
        return thirdNick;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setActivityReceipt(String activityReceipt) {
        this.activityReceipt = activityReceipt;
    }
}
