/*
 * Holds static helpers used across the shell. LogMsg writes to Logcat under one tag, and logToHttp
 * also posts the text over HTTP on a background executor. The network helpers read the active
 * connection, and the storage helpers read free bytes through StatFs.
 */
package com.Tq.CQ2ClientAndroid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared helpers of the game shell: logging, the error-log upload, network state and free storage.
 */
public class BaseCode {
	private static final String TAG = "ConquerOnline";
	/**
	 * A single worker thread sends uploads one at a time, in the order they were queued.
	 */
	private static final ExecutorService sLogSender = Executors.newSingleThreadExecutor();

	public static void LogMsg(String strMsg) {
		Log.d(TAG, String.valueOf(strMsg));
	}

	/**
	 * Sends the text to the error-log endpoint (string error_log_url) off the calling thread;
	 * a failed upload is only logged.
	 */
	public static void logToHttp(final String strText) {
		LogMsg("logToHttp: " + strText);
		// Without a running activity there is no URL or version to use, so the text goes only to
		// Logcat.
		CQ2ClientActivity activity = CQ2ClientActivity.Instance();
		if (activity == null) {
			return;
		}
		// The URL and version are read on the calling thread before the upload is queued.
		final String strUrl = activity.getString(R.string.error_log_url);
		final String strVersion = activity.getVersionName();
		sLogSender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
					conn.setRequestProperty("X-Client-Version", strVersion);
					try (OutputStream os = conn.getOutputStream()) {
						os.write(String.valueOf(strText).getBytes(StandardCharsets.UTF_8));
					}
					// Reading the response code finishes the request and waits for the server's
					// answer, up to the 10 s read timeout.
					LogMsg("logToHttp answer: " + conn.getResponseCode());
					conn.disconnect();
				} catch (Exception e) {
					LogMsg("logToHttp failed: " + e);
				}
			}
		});
	}

	private static NetworkInfo activeNetwork(Context context) {
		// A null context or missing ConnectivityManager counts as no network in both callers
		// below.
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiActive(Context context) {
		NetworkInfo info = activeNetwork(context);
		// True only for a connected Wi-Fi network; mobile data or Ethernet gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Free bytes on the external storage, 0 when it is not mounted. */
	public static long getSDCardAvailableSize() {
		// Any state other than mounted, including read-only, reports 0 free bytes.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
	}

	/** Free bytes on the internal (data) storage. */
	public static long getRomAvailableSize() {
		return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
	}
}
