// Stand-in for Google Play Billing (com.android.billingclient:billing 8); see BillingClient.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    /** purchases is null when the flow did not end paid. */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
