/*
 * Second step of the chain: passes the in-app list as the base for a subscription query, whose
 * merged result goes to the listener's original callback.
 */
package com.nd.paysdk.googlepay.handler;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

import java.util.List;

class SubsSkuDetailsCallback implements SkuDetailsCallback {
    final SkuDetailsStartListener listener;

    SubsSkuDetailsCallback(SkuDetailsStartListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSkuDetailsResult(List<ProductDetails> inApp) {
        GooglePlayPayHandler.querySkuDetail(listener.context, listener.productId, BillingClient.ProductType.SUBS, inApp, listener.callback);
    }
}
