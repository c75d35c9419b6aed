package com.nd.overseas.sdk;

/**
 * Outcome of the silent guest login kept for the login screen that opens afterwards: the
 * listener holding the logged-in user, and the extra text (the guest's user name).
 */
public class SilenceGuestLoginResult {
    private final NdCallbackListener<NdUserInfo> listener;
    private final String extra;

    public SilenceGuestLoginResult(NdCallbackListener<NdUserInfo> listener, String extra) {
        this.listener = listener;
        this.extra = extra;
    }

    public NdCallbackListener<NdUserInfo> getListener() {
        return listener;
    }

    public String getExtra() {
        return extra;
    }
}
