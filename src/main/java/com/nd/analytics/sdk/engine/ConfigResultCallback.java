/*
 * ConfigLoader result handler. It receives a device id, then asks DeviceHelper for device info,
 * passing that id on to DeviceInfoCallback for the profile check.
 */
package com.nd.analytics.sdk.engine;

import com.nd.analytics.common.utils.device.DeviceHelper;
import com.nd.analytics.sdk.config.AnalyConfig;

class ConfigResultCallback implements ResultCallback {
	final ConfigInitTask initTask;
	final AnalyConfig config;
	
	ConfigResultCallback(ConfigInitTask initTask, AnalyConfig config) {
		this.initTask = initTask;
		this.config = config;
	}

	@Override
	public void onResult(String deviceId) {
		DeviceHelper.getInstance().init(initTask.context, 
				new DeviceInfoCallback(this, deviceId));
	}

}
