/*
 * Sends analytics events to NdAnalytics.customiseEvent, looking the class and method up by name at
 * run time through ReflectInvoker, so this module has no compile-time reference to them.
 */
package com.nd.components.oss.analytics;

import android.content.Context;

import com.nd.components.oss.util.ReflectInvoker;

public class AnalyticsReporter {
    /**
     * The Class array must match customiseEvent's parameters exactly, including the primitive
     * boolean for issue.
     */
    public static void reportEvent(Context context, String eventKey, String eventTitle, String eventContent, String eventCategory, boolean issue) {
        ReflectInvoker.invokeStatic("com.nd.analytics.sdk.NdAnalytics", "customiseEvent", new Class[]{Context.class, String.class, String.class, String.class, String.class, boolean.class}, context, eventKey, eventTitle, eventContent, eventCategory, issue);
    }
}
