/*
 * Callback through which a product-details lookup returns Play ProductDetails entries.
 */
package com.nd.paysdk.googlepay.handler;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * 商品详情查询结果，可为 null
 */
public interface SkuDetailsCallback {
    void onSkuDetailsResult(List<ProductDetails> list);
}
