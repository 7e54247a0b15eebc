/*
 * A plain serializable bean, with a setter and getter per field and no checks, so any field stays
 * null (or 0 for purchaseType) until it is set. Being Serializable lets it be put into an Intent
 * or Bundle extra as a whole. toString leaves out description and jsonData, so those two never
 * show in its output.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

import java.io.Serializable;

/**
 * A store product in the SDK's own form: id, type (1 one-time, 2 subscription), texts and price; jsonData keeps the
 * store's own product JSON so the product can be rebuilt for a purchase.
 */
public class PurchaseProductDetails implements Serializable {
    private PlatformInfo.Platform platform;
    /**
     * Defaults to 0, which is neither of the two values the class comment names, until
     * setPurchaseType is called.
     */
    private int purchaseType;
    private String productId;
    private String type;
    private String title;
    private String description;
    private String price;
    private String currencyCode;
    /**
     * Held as text, not as a number, so it must be parsed before any arithmetic.
     */
    private String priceMicros;
    private String jsonData;

    /**
     * The no-argument form leaves platform null.
     */
    public PurchaseProductDetails() {
    }

    public PurchaseProductDetails(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public void setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getPriceMicros() {
        return priceMicros;
    }

    public void setPriceMicros(String priceMicros) {
        this.priceMicros = priceMicros;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    @Override
    public String toString() {
        // The store JSON is left out here, so logging this object never prints jsonData.
        return "PurchaseProductDetails{platform=" + platform + ", purchaseType=" + purchaseType + ", productId='" + productId
                + "', type='" + type + "', title='" + title + "', price='" + price + "', currencyCode='" + currencyCode
                + "', priceMicros='" + priceMicros + "'}";
    }
}
