/*
 * Callback that takes an analytics event name and its data, both as strings.
 */
package com.nd.overseas.sdk;

public interface OnAnalyticsEventListener {
    void onAnalyticsEvent(String event, String data);
}
