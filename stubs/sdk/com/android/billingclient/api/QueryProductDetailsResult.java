// Stand-in for Google Play Billing (com.android.billingclient:billing 8); see BillingClient.
package com.android.billingclient.api;

import java.util.List;

/**
 * Lacks Play Billing's getUnfetchedProductList().
 */
public final class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }
}
