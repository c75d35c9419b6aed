/*
 * Uncaught-exception handler that builds and sends a crash report using the engine's appKey and
 * version, then passes the same thread and throwable to the handler it replaced.
 */
package com.nd.analytics.sdk.engine;

import android.content.Context;

import com.nd.analytics.report.CrashReport;

class CrashReportHandler implements Thread.UncaughtExceptionHandler {
	final EventCountController engine;
	final Context context;
	final Thread.UncaughtExceptionHandler previousHandler;
	
	CrashReportHandler(EventCountController engine, Context context, Thread.UncaughtExceptionHandler previousHandler) {
		this.engine = engine;
		this.context = context;
		this.previousHandler = previousHandler;
	}

	@Override
	public void uncaughtException(Thread ex, Throwable th) {
		CrashReport crash = new CrashReport(context,
        th, 1,1,engine.appKey,"crash",engine.version);
		crash.report();
		// Chaining keeps the earlier handler's behavior; when there was none, only the report is
		// sent.
		if (previousHandler != null) {
			previousHandler.uncaughtException(ex, th);
		}
	}
}
