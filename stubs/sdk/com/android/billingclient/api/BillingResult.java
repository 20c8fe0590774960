// Stand-in for Google Play Billing (com.android.billingclient:billing 8); see BillingClient.
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        // Built from the code, not from Play Billing's service message.
        return responseCode == BillingClient.BillingResponseCode.OK ? "" : "response code " + responseCode;
    }
}
