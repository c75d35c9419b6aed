/*
 * Callback2 wrapper around an init request. On success it initializes the engine, resets the retry
 * state and then forwards the result. On error it forwards first and then schedules a retry under
 * the given tag.
 */
package com.nd.analytics.sdk.engine;

import android.content.Context;

import com.nd.analytics.net.response.Callback2;

class RetryInitCallback implements Callback2 {
	final EventCountController engine;
	final Context context;
	final Callback2 callback;
	final String tag;
	
	RetryInitCallback(EventCountController engine, Context context, Callback2 callback, String tag) {
		this.engine = engine;
		this.context = context;
		this.callback = callback;
		this.tag = tag;
	}

	@Override
	public void onSuccess(String state, String stateMsg) {
	  // The engine is set up and the retry state cleared before the wrapped callback sees success.
	  engine.initEngine(this.context, null);
		engine.resetRetry();
		callback.onSuccess(state, stateMsg);
	}

	@Override
	public void onError(int errorCode, Exception e) {
		callback.onError(errorCode, e);
		engine.scheduleRetry(this.context, tag);
	}
}
