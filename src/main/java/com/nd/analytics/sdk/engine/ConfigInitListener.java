/*
 * Listener given to initProfile by ProfileFailoverTask. It records the outcome in
 * AnalyticsController's two flags first, then relays it to the listener passed to init, reached
 * through the failover task, the DeviceConfigCallback and the ConfigInitTask.
 */
package com.nd.analytics.sdk.engine;

import com.nd.analytics.sdk.NdAnalyticsListener;

class ConfigInitListener implements NdAnalyticsListener {
	final ProfileFailoverTask failoverTask;
	
	ConfigInitListener(ProfileFailoverTask failoverTask) {
		this.failoverTask = failoverTask;
	}

	@Override
	public void onFailure(int code, String message) {
		// Clearing both flags lets a later init call start setup again.
		AnalyticsController.initialized = false;
		AnalyticsController.initializing = false;
		NdAnalyticsListener cbListener = failoverTask.deviceConfigCallback.initTask.listener;
		if (cbListener != null) {
			cbListener.onFailure(code, message);
		}
	}

	@Override
	public void onSuccess(String message) {
		AnalyticsController.initialized = true;
		AnalyticsController.initializing = false;
		NdAnalyticsListener cbListener = failoverTask.deviceConfigCallback.initTask.listener;
		if (cbListener != null) {
			cbListener.onSuccess(message);
		}
	}
}
