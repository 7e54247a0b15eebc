// Stand-in for Google Play Billing (com.android.billingclient:billing 8.x): the Play Store service is not here.
package com.android.billingclient.api;

public final class BillingConfig {
    private final String countryCode;

    BillingConfig(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
