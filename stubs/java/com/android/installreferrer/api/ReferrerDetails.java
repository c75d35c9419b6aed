package com.android.installreferrer.api;

/**
 * Stand-in for the Play install referrer's answer.
 */
public class ReferrerDetails {
    private final String referrer;

    ReferrerDetails(String referrer) {
        this.referrer = referrer;
    }

    public String getInstallReferrer() {
        return referrer;
    }
}
