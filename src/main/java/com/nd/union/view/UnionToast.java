/*
 * Shows a short toast from any thread by posting it to the UI thread. A null context or empty text
 * shows nothing, and the resource-id form first resolves its text through LanguageUtil.
 */
package com.nd.union.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.nd.union.util.LanguageUtil;
import com.nd.union.util.ThreadUtils;

/**
 * 联运sdk的提示; shown on the UI thread, empty text shows nothing
 */
public class UnionToast {

    public static void showToast(final Context context, final String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        // An id that resolves to empty text reaches the other overload's empty check and shows
        // nothing.
        showToast(context, LanguageUtil.getString(context, resId));
    }
}
