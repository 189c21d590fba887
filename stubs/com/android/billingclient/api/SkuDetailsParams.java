/*
 * Stand-in for the Play Billing library (no registry serves it), with the members the app calls.
 * There is no store here: it connects, holds no purchases, and a purchase flow ends with the user
 * cancelling. Only a test may hand it a purchase, through Purchase and BillingManager.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    public List<String> skus = new ArrayList<>();
    public String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            params.skus = new ArrayList<>(skus);
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public SkuDetailsParams build() {
            // No check here; the library's build throws when the type or list is unset.
            return params;
        }
    }
}
