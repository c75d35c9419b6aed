/*
 * Callback2 adapter that logs the init outcome under the NdAnalytics tag and relays it to an
 * optional listener. Success reports onSuccess(null), dropping state and stateMsg. An error
 * reports the error code together with the exception's message, and no engine state is touched.
 */
package com.nd.analytics.sdk.engine;

import android.content.Context;

import com.nd.analytics.common.utils.AnalyticsLog;
import com.nd.analytics.net.response.Callback2;
import com.nd.analytics.sdk.NdAnalyticsListener;

class InitCallback implements Callback2 {
	final EventCountController engine;
	final Context context;
	final NdAnalyticsListener listener;
	
	InitCallback(EventCountController engine, Context context, NdAnalyticsListener listener) {
		this.engine = engine;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void onSuccess(String state, String stateMsg) {
		AnalyticsLog.info(context, "NdAnalytics", "init>>onSuccess::state=" + state
				+ ";stateMsg=" + stateMsg);
		NdAnalyticsListener cbListener = listener;
		if (cbListener != null) {
			cbListener.onSuccess(null);
		}
	}

	@Override
	public void onError(int errorCode, Exception e) {
		AnalyticsLog.error(context, "NdAnalytics", "init>>onFailed::errorCode="
				+ errorCode + ";e=" + e);
		NdAnalyticsListener cbListener = listener;
		if (cbListener != null) {
			cbListener.onFailure(errorCode, e.getMessage());
		}
	}
}
