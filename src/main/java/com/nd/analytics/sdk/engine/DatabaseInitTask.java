/*
 * Background task, posted by AnalyticsController.initialize, that loads the native libraries of
 * AnalyticsCipherDataHelper away from the calling thread.
 */
package com.nd.analytics.sdk.engine;

import android.content.Context;

import com.nd.analytics.database.AnalyticsCipherDataHelper;

class DatabaseInitTask implements Runnable {
	final Context context;
	
	DatabaseInitTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		AnalyticsCipherDataHelper.getInstance(context).loadNativeLibs();
	}
}
