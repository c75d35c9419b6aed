// Stand-in for the Play install referrer details (not served as a jar here; never made, see
// InstallReferrerClient).
package com.android.installreferrer.api;

public class ReferrerDetails {
    private final String referrer;

    ReferrerDetails(String referrer) {
        this.referrer = referrer;
    }

    public String getInstallReferrer() {
        return referrer;
    }
}
