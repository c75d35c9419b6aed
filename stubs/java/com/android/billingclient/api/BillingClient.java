// Stand-in for Google Play Billing (not served as a jar here): only the members the project calls.
// It answers unpaid: the billing service is unavailable, every listener is called at once with a
// non-null result and empty lists.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

public class BillingClient {
    private static final int standInResponse = BillingResponseCode.BILLING_UNAVAILABLE;

    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult result() {
        return BillingResult.newBuilder().setResponseCode(standInResponse)
                .setDebugMessage("Billing stand-in: no Play billing service").build();
    }

    /**
     * This is always false here, because every answer is BILLING_UNAVAILABLE; the Play library
     * gives true once its service is connected.
     */
    public boolean isReady() {
        return connected && standInResponse == BillingResponseCode.OK;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        // The listener runs at once on the caller's thread with BILLING_UNAVAILABLE, while the
        // Play library answers later, once its service binds.
        stateListener.onBillingSetupFinished(result());
    }

    public void endConnection() {
        connected = false;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(result(), new ArrayList<Purchase>());
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        responseListener.onProductDetailsResponse(result(), new QueryProductDetailsResult(new ArrayList<ProductDetails>()));
    }

    /** Nothing can be bought: the flow never opens, so it never reports OK. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult r = result();
        if (r.getResponseCode() == BillingResponseCode.OK) {
            r = BillingResult.newBuilder().setResponseCode(BillingResponseCode.ITEM_UNAVAILABLE).build();
        }
        return r;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        // The answer is always ITEM_NOT_OWNED, whatever token is passed.
        consumeListener.onConsumeResponse(BillingResult.newBuilder().setResponseCode(BillingResponseCode.ITEM_NOT_OWNED).build(), params.getPurchaseToken());
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        ackListener.onAcknowledgePurchaseResponse(BillingResult.newBuilder().setResponseCode(BillingResponseCode.ITEM_NOT_OWNED).build());
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            // The argument is ignored, and build() below never throws, unlike Play's build(),
            // which rejects a missing listener or pending purchases that were not enabled.
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int NETWORK_ERROR = 12;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }
}
