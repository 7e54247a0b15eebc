package com.lanrato.riversdk.billingdata;

/**
 * The store's billing configuration: the country of the user's store account.
 */
public class CountryConfig {
    private final String countryCode;

    public CountryConfig(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
