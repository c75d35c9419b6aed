/*
 * Device-info handler for the ConfigLoader path. It starts FbReferrer with the id DeviceHelper
 * reports. The stored deviceId field, which came from ConfigLoader, is the one ProfileCheckTask
 * later passes to initProfile.
 */
package com.nd.analytics.sdk.engine;

import com.nd.union.util.ThreadUtils;
import com.nd.analytics.common.utils.device.DeviceHelper;
import com.nd.analytics.sdk.fbreferrer.FbReferrer;

class DeviceInfoCallback implements DeviceHelper.Callback {
	final ConfigResultCallback configCallback;
	final String deviceId;
	
	DeviceInfoCallback(ConfigResultCallback configCallback, String deviceId) {
		this.configCallback = configCallback;
		this.deviceId = deviceId;
	}

	@Override
	public void onDeviceInfo(String deviceId, String deviceType, String deviceModel, String deviceBrand, String androidId) {
		// The deviceId parameter here, not the field, is what FbReferrer receives.
		FbReferrer.getInstance().init(configCallback.config.isFbReferrerEnable(), 
				configCallback.initTask.context, deviceId);
		ThreadUtils.runOnUiThread(new ProfileCheckTask(this));
	}

}
