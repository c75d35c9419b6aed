/*
 * Callback2 for a repeated init started by ReinitTask. It only logs the success state or the error
 * code and exception; no listener or flag is touched.
 */
package com.nd.analytics.sdk.engine;

import com.nd.analytics.common.utils.AnalyticsLog;
import com.nd.analytics.net.response.Callback2;

class ReinitListener implements Callback2 {
	final ReinitTask reinitTask;
	
	ReinitListener(ReinitTask reinitTask) {
		this.reinitTask = reinitTask;
	}

	@Override
	public void onSuccess(String state, String stateMsg) {
		AnalyticsLog.info(reinitTask.context, "NdAnalytics", "init again>>onSuccess::state=" + state
				+ ";stateMsg=" + stateMsg);
	}

	@Override
	public void onError(int errorCode, Exception e) {
		AnalyticsLog.error(reinitTask.context, "NdAnalytics", "init again>>onFailed::errorCode="
				+ errorCode + ";e=" + e);
	}
}
