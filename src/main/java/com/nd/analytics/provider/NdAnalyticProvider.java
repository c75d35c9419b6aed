/*
 * Content provider used as a startup hook: its onCreate runs AnalyticsController.initialize once
 * per process. Each data method does nothing and returns 0 or null, so the provider serves no
 * rows.
 */
package com.nd.analytics.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.nd.analytics.sdk.engine.AnalyticsController;

public class NdAnalyticProvider extends ContentProvider {
	/**
	 * Guarded by the class lock in onCreate, so a second provider instance in the same process
	 * skips initialize.
	 */
	private static boolean hasInited = false;

	@Override
	public boolean onCreate() {
		synchronized (NdAnalyticProvider.class) {
			if (!hasInited) {
        AnalyticsController.initialize(getContext());
				hasInited = true;
			}
			return false;
		}
	}

	@Override
	public int delete(Uri arg0, String arg1, String[] arg2) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
}
