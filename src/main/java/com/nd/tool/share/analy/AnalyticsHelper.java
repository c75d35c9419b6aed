/*
 * Reports a share analytics event by calling a static standardEvent method reflectively on the
 * class named in ANALYTIC_CLASS_NAME, so no compile-time reference to that class is needed.
 */
package com.nd.tool.share.analy;

import android.content.Context;

import com.nd.tool.share.utils.ReflectUtils;

/**
 * 用于统计
 */
public class AnalyticsHelper {
    private static final String ANALYTIC_CLASS_NAME = "com.nd.analytics.sdk.NdAnalytics";

    public static void standardEvent(final Context context, final String id, final String event,
                                     final String label, final String type) {

        boolean is_onopen = false;

        // Arguments go out as event, label, id, type, the fixed text "分享", then false, matching
        // the seven parameter types listed.
        ReflectUtils.callStaticReflectMethod(
                ANALYTIC_CLASS_NAME,
                "standardEvent",
                new Class<?>[] { Context.class, String.class, String.class,
                        String.class, String.class, String.class, boolean.class },
                context, event, label, id, type, "分享", is_onopen);
    }
}
