/*
 * Wraps the Google Play Billing Library calls this client uses. These cover enabling pending
 * one-time purchases on a client builder, querying owned purchases and product details, and
 * filling a billing flow with one product and its offer token. ProductQuery carries the product
 * IDs and a single type, and queryProducts turns each ID into one product entry.
 * normalizeProductResult takes a product-details reply's two results and reports an OK reply with
 * no products as ITEM_UNAVAILABLE.
 */
package com.Tq.CQ2ClientAndroid;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AshveilBillingCompat {
    private AshveilBillingCompat() {
    }

    /**
     * For example, OK with an empty list yields a new ITEM_UNAVAILABLE result, while an error code
     * or a non-empty list returns the original result unchanged.
     */
    public static BillingResult normalizeProductResult(
            BillingResult billingResult, QueryProductDetailsResult productResult) {
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && productResult.getProductDetailsList().isEmpty()
                ? BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
                .setDebugMessage("No eligible Play products found")
                .build()
                : billingResult;
    }

    /**
     * Only one-time products are enabled for pending purchases.
     */
    public static BillingClient.Builder enablePendingPurchases(BillingClient.Builder builder) {
        return builder.enablePendingPurchases(
                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build());
    }

    public static void queryPurchases(BillingClient client, String productType,
            PurchasesResponseListener listener) {
        client.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(productType).build(), listener);
    }

    /**
     * Every ID is sent with the query's single product type, which defaults to INAPP.
     */
    public static void queryProducts(BillingClient client, ProductQuery query,
            ProductDetailsResponseListener listener) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : query.ids)
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id).setProductType(query.type).build());
        client.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(products).build(), listener);
    }

    /**
     * An INAPP product uses its one-time offer's token. Any other type is treated as a
     * subscription and takes the token of its first offer. No token is set when none is found or
     * it is empty, and the flow gets exactly this one product.
     */
    public static BillingFlowParams.Builder setProductDetails(BillingFlowParams.Builder builder,
            ProductDetails product) {
        BillingFlowParams.ProductDetailsParams.Builder params =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product);
        String offerToken = null;
        if (BillingClient.ProductType.INAPP.equals(product.getProductType())) {
            ProductDetails.OneTimePurchaseOfferDetails offer =
                    product.getOneTimePurchaseOfferDetails();
            if (offer != null) offerToken = offer.getOfferToken();
        } else {
            // Subscriptions use the first offer available.
            List<ProductDetails.SubscriptionOfferDetails> offers =
                    product.getSubscriptionOfferDetails();
            if (offers != null && !offers.isEmpty()) offerToken = offers.get(0).getOfferToken();
        }
        if (offerToken != null && !offerToken.isEmpty()) params.setOfferToken(offerToken);
        return builder.setProductDetailsParamsList(Collections.singletonList(params.build()));
    }

    public static final class ProductQuery {
        private final List<String> ids;
        private final String type;

        private ProductQuery(Builder builder) {
            // The IDs are copied into an unmodifiable list, so the query cannot change after
            // build.
            ids = Collections.unmodifiableList(new ArrayList<>(builder.ids));
            type = builder.type;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private List<String> ids = Collections.emptyList();
            private String type = BillingClient.ProductType.INAPP;

            /**
             * The list is copied, so later changes to the caller's list do not reach the query.
             */
            public Builder setSkusList(List<String> ids) {
                this.ids = new ArrayList<>(ids);
                return this;
            }

            public Builder setType(String type) {
                this.type = type;
                return this;
            }

            /**
             * An empty ID list is rejected here, and the constructor is private, so queryProducts
             * never receives a query without products.
             */
            public ProductQuery build() {
                if (ids.isEmpty()) throw new IllegalArgumentException("No products requested");
                return new ProductQuery(this);
            }
        }
    }
}
