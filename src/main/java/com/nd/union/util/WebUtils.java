/*
 * Opens a URL in whatever app handles ACTION_VIEW, and does nothing for a null context or empty
 * URL.
 */
package com.nd.union.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 用系统浏览器打开网页
 */
public class WebUtils {

    public static void openBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK;
            // any launch failure, such as no app able to handle the URL, is only logged.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.w("openBrowser " + url + " error:" + e.getMessage());
        }
    }
}
