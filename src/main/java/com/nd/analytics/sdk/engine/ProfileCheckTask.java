/*
 * Posted to the UI thread by DeviceInfoCallback. When configValid holds, it starts the engine
 * profile with the ConfigLoader device id and a ProfileInitListener. Otherwise it clears both init
 * flags, logs the error and reports code -1 to the init listener.
 */
package com.nd.analytics.sdk.engine;

import com.nd.analytics.common.utils.AnalyticsLog;
import com.nd.analytics.sdk.NdAnalyticsListener;

class ProfileCheckTask implements Runnable {
	final DeviceInfoCallback deviceCallback;
	
	ProfileCheckTask(DeviceInfoCallback deviceCallback) {
		this.deviceCallback = deviceCallback;
	}

	@Override
	public void run() {
		// configValid was set by applyConfig earlier in this chain, so a missing appId, appKey or
		// channel stops setup here.
		if (AnalyticsController.configValid) {
			EventCountController.getInstance().initProfile(deviceCallback.configCallback.initTask.context,
					deviceCallback.configCallback.config, deviceCallback.deviceId, new ProfileInitListener(this));
		} else {
			AnalyticsController.initialized = false;
			AnalyticsController.initializing = false;
			AnalyticsLog.error(deviceCallback.configCallback.initTask.context, "NdAnalytics", "未配置统计参数，统计初始化失败");
			NdAnalyticsListener cbListener = deviceCallback.configCallback.initTask.listener;
			if (cbListener != null) {
				cbListener.onFailure(-1, "profile should not be null");
			}
		}
	}
}
