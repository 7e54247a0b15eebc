package com.lanrato.riversdk.billingdata;

/**
 * The result of showing the store's in-app messages: the store's response code and, when a
 * subscription's status changed, its purchase token.
 */
public class InAppMessageWrapper {
    private final int responseCode;
    private final String purchaseToken;

    public InAppMessageWrapper(int responseCode, String purchaseToken) {
        this.responseCode = responseCode;
        this.purchaseToken = purchaseToken;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
