/*
 * Runs on a sub thread after init. It applies the config, then tries ConfigLoader with a
 * ConfigResultCallback. When load returns false, it falls back to DeviceHelper with a
 * DeviceConfigCallback, which leads to the failover profile path.
 */
package com.nd.analytics.sdk.engine;

import android.content.Context;

import com.nd.analytics.common.utils.device.DeviceHelper;
import com.nd.analytics.sdk.NdAnalyticsListener;
import com.nd.analytics.sdk.config.AnalyConfig;

class ConfigInitTask implements Runnable {
	final AnalyConfig config;
	final Context context;
	final NdAnalyticsListener listener;
	
	ConfigInitTask(AnalyConfig config, Context context, NdAnalyticsListener listener) {
		this.config = config;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void run() {
		AnalyConfig appliedConfig = AnalyticsController.applyConfig(config);
		if (!ConfigLoader.load(context, appliedConfig, new ConfigResultCallback(this, appliedConfig))) {
			DeviceHelper.getInstance().init(context, new DeviceConfigCallback(this, appliedConfig));
		}
	}
}
