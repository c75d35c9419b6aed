/*
 * Hears init's outcome; EventCountController.initEngine passes null as the success message.
 */
package com.nd.analytics.sdk;

/**
 * Result of NdAnalytics.init.
 */
public interface NdAnalyticsListener {
    void onSuccess(String message);

    void onFailure(int code, String message);
}
