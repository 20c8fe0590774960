// Stand-in for Google Play Billing (com.android.billingclient:billing 8); see BillingClient.
package com.android.billingclient.api;

/** Every product here is a one-time (INAPP) one. */
public final class QueryPurchasesParams {
    private QueryPurchasesParams() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
