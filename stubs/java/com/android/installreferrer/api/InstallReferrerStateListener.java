package com.android.installreferrer.api;

/**
 * Stand-in for the Play install referrer's connection listener.
 */
public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
