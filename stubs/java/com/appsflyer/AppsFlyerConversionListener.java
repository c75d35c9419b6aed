/*
 * Callbacks that deliver the app's attribution data, or the reason it failed, to the app.
 */
package com.appsflyer;

import java.util.Map;

/**
 * Stand-in for AppsFlyer's attribution listener.
 */
public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
