/*
 * When querySkuDetails finds the client disconnected, this listener runs its two-step product
 * query after setup. It queries in-app details first, then hands them through
 * SubsSkuDetailsCallback to a subscription query that delivers the merged list to the caller's
 * callback.
 */
package com.nd.paysdk.googlepay.handler;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.nd.paysdk.googlepay.utils.GooglePlayLog;

class SkuDetailsStartListener implements BillingClientStateListener {
    final Context context;
    final String productId;
    final SkuDetailsCallback callback;

    SkuDetailsStartListener(Context context, String productId, SkuDetailsCallback callback) {
        this.context = context;
        this.productId = productId;
        this.callback = callback;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        GooglePlayLog.log(GooglePlayLog.GOOGLE_PLAYPAY, "connectBillingClientAndPay->code="
                + result.getResponseCode() + ",msg=" + GooglePlayPayHandler.getErrorMessage(result.getResponseCode()));
        GooglePlayPayHandler.querySkuDetail(context, productId, BillingClient.ProductType.INAPP, null, new SubsSkuDetailsCallback(this));
    }

    @Override
    public void onBillingServiceDisconnected() {
        GooglePlayLog.log(GooglePlayLog.GOOGLE_PLAYPAY, "querySkuDetail onBillingServiceDisconnected");
        // A lost connection reports null to the caller.
        callback.onSkuDetailsResult(null);
    }
}
