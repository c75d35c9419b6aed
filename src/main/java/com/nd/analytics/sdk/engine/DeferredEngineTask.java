/*
 * Runnable that calls initEngine on the given engine with a null second argument on whichever
 * thread runs it.
 */
package com.nd.analytics.sdk.engine;

import android.content.Context;

class DeferredEngineTask implements Runnable {
	final EventCountController engine;
	final Context context;
	
	DeferredEngineTask(EventCountController engine, Context context) {
		this.engine = engine;
		this.context = context;
	}

	@Override
	public void run() {
	  engine.initEngine(context, null);
	}
}
