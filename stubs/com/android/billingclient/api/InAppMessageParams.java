// Stand-in for Google Play Billing (com.android.billingclient:billing 8.x): the Play Store service is not here.
package com.android.billingclient.api;

public final class InAppMessageParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder addAllInAppMessageCategoriesToShow() {
            return this;
        }

        public InAppMessageParams build() {
            return new InAppMessageParams();
        }
    }
}
