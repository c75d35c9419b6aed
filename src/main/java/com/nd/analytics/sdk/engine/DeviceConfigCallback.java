/*
 * Device-info handler for the fallback path taken when ConfigLoader.load returns false. It starts
 * FbReferrer with the config flag and the reported device id, then posts ProfileFailoverTask to
 * the UI thread; the other device fields are not used.
 */
package com.nd.analytics.sdk.engine;

import com.nd.union.util.ThreadUtils;
import com.nd.analytics.common.utils.device.DeviceHelper;
import com.nd.analytics.sdk.config.AnalyConfig;
import com.nd.analytics.sdk.fbreferrer.FbReferrer;

class DeviceConfigCallback implements
		DeviceHelper.Callback {
	final ConfigInitTask initTask;
	final AnalyConfig config;

	DeviceConfigCallback(ConfigInitTask initTask, AnalyConfig config) {
		this.initTask = initTask;
		this.config = config;
	}

	@Override
	public void onDeviceInfo(String deviceId, String deviceType, String deviceModel, String deviceBrand, String androidId) {
		FbReferrer.getInstance().init(config.isFbReferrerEnable(), 
				initTask.context, deviceId);
		ThreadUtils.runOnUiThread(new ProfileFailoverTask(this));
	}
}
