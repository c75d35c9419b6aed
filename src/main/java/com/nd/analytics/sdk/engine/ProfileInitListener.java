/*
 * Listener given to initProfile by ProfileCheckTask. It sets initialized on success, clears
 * initializing in both cases, then relays the outcome to the original init listener through the
 * check task's callback chain.
 */
package com.nd.analytics.sdk.engine;

import com.nd.analytics.sdk.NdAnalyticsListener;

class ProfileInitListener implements NdAnalyticsListener {
	final ProfileCheckTask profileTask;
	
	ProfileInitListener(ProfileCheckTask profileTask) {
		this.profileTask = profileTask;
	}

	@Override
	public void onFailure(int code, String message) {
		AnalyticsController.initialized = false;
		AnalyticsController.initializing = false;
		NdAnalyticsListener cbListener = profileTask.deviceCallback.configCallback.initTask.listener;
		if (cbListener != null) {
			cbListener.onFailure(code, message);
		}
	}

	@Override
	public void onSuccess(String message) {
		AnalyticsController.initialized = true;
		AnalyticsController.initializing = false;
		NdAnalyticsListener cbListener = profileTask.deviceCallback.configCallback.initTask.listener;
		if (cbListener != null) {
			cbListener.onSuccess(message);
		}
	}
}
