/*
 * Posted to the UI thread by DeviceConfigCallback on the fallback path. It works like
 * ProfileCheckTask, but initProfile gets an empty device id and a ConfigInitListener. Invalid
 * config clears both flags and reports code -1.
 */
package com.nd.analytics.sdk.engine;

import com.nd.analytics.common.utils.AnalyticsLog;
import com.nd.analytics.sdk.NdAnalyticsListener;

class ProfileFailoverTask implements Runnable {
	final DeviceConfigCallback deviceConfigCallback;
	
	ProfileFailoverTask(DeviceConfigCallback deviceConfigCallback) {
		this.deviceConfigCallback = deviceConfigCallback;
	}

	@Override
	public void run() {
		if (AnalyticsController.configValid) {
			EventCountController.getInstance().initProfile(deviceConfigCallback.initTask.context,
					deviceConfigCallback.config, "", new ConfigInitListener(this));
		} else {
			AnalyticsController.initialized = false;
			AnalyticsController.initializing = false;
			AnalyticsLog.error(deviceConfigCallback.initTask.context, "NdAnalytics", "未配置统计参数，统计初始化失败");
			NdAnalyticsListener cbListener = deviceConfigCallback.initTask.listener;
			if (cbListener != null) {
				cbListener.onFailure(-1, "profile should not be null");
			}
		}
	}
}
