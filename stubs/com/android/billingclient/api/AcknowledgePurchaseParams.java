/*
 * Stand-in for the Play Billing library (no registry serves it), with the members the app calls.
 * There is no store here: it connects, holds no purchases, and a purchase flow ends with the user
 * cancelling. Only a test may hand it a purchase, through Purchase and BillingManager.
 */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    public String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            // No check here; the library's build throws when no token was set.
            return params;
        }
    }
}
