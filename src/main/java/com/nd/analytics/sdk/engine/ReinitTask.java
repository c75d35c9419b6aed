/*
 * Runnable that hands the engine, context and appKey to EventCountController.reinit, with a
 * ReinitListener that only logs the result.
 */
package com.nd.analytics.sdk.engine;

import android.content.Context;

class ReinitTask implements Runnable {
	final EventCountController engine;
	final Context context;
	final String appKey;
	
	ReinitTask(EventCountController engine, Context context, String appKey) {
		this.engine = engine;
		this.context = context;
		this.appKey = appKey;
	}

	@Override
	public void run() {
	  EventCountController.reinit(engine, context, appKey, new ReinitListener(this));
	}
}
