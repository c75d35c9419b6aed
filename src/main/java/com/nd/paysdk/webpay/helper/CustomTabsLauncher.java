/*
 * Opens a payment URL in a Custom Tab and at the same moment shows a confirmation dialog whose
 * buttons report the outcome through InnerPay.onComplete. OK reports Paying with -3, and Cancel
 * reports Cancel with -2. The dialog is shown before the tab is launched, so it is already waiting
 * when the user comes back from the browser.
 */
package com.nd.paysdk.webpay.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

import com.nd.paysdk.core.InnerPay;
import com.nd.union.util.LanguageUtil;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.r.Res;

public class CustomTabsLauncher {
    public static void launch(Context context, String url) {
        // Passing null lets the library pick a default browser that supports Custom Tabs. When
        // none is found, the intent stays unpinned and any app handling VIEW may open the URL.
        String packageName = CustomTabsClient.getPackageName(context, null);
        Log.d("ndpaysdk", "CustomTabsClient=" + !TextUtils.isEmpty(packageName));
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        if (!TextUtils.isEmpty(packageName)) {
            customTabsIntent.intent.setPackage(packageName);
        }

        // Not cancelable, so the dialog can only close through a button and each launch reports
        // exactly one result.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);

        final String ok = LanguageUtil.getString(context, Res.string.nd_pay_ok);
        final String cancel = LanguageUtil.getString(context, Res.string.nd_pay_cancel);

        builder.setTitle(LanguageUtil.getString(context, Res.string.nd_pay_result_confirm));
        // The message is formatted with the localized OK label, so the text can tell the user
        // which button to press.
        builder.setMessage(LanguageUtil.getString(context, Res.string.nd_pay_result_operate, ok));
        builder.setPositiveButton(ok, (dialog, which) -> InnerPay.onComplete(PayState.Paying, -3, "", ""));
        builder.setNegativeButton(cancel, (dialog, which) -> InnerPay.onComplete(PayState.Cancel, -2, "", ""));
        builder.show();

        customTabsIntent.launchUrl(context, Uri.parse(url));
    }
}
