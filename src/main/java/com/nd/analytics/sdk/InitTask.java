/*
 * Runnable that carries the context, the optional config and the listener from NdAnalytics.init to
 * AnalyticsController.init, which NdAnalytics posts to the UI thread.
 */
package com.nd.analytics.sdk;

import android.content.Context;

import com.nd.analytics.sdk.config.AnalyConfig;
import com.nd.analytics.sdk.engine.AnalyticsController;

class InitTask implements Runnable {
	final Context context;
	final AnalyConfig config;
	final NdAnalyticsListener listener;
	
	InitTask(Context context, AnalyConfig config, NdAnalyticsListener listener) {
		this.context = context;
		this.config = config;
		this.listener = listener;
	}

	@Override
	public void run() {
		AnalyticsController.init(context, config, listener);
	}
}
