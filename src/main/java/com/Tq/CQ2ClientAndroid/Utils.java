package com.Tq.CQ2ClientAndroid;

import android.app.Activity;
import android.widget.Toast;

/** Small UI helpers of the game shell. */
public class Utils {
	/** Shows a short toast on the activity's UI thread. */
	public static void showToast(final Activity activity, final String strText) {
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, strText, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
