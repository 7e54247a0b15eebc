package com.lanrato.riversdk.billing;

import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.io.Serializable;

/**
 * The server's answer to a delivery: the product delivered and the store purchase it accepted.
 */
public class StorePurchaseResult implements Serializable {
    private String productId;
    private StorePurchaseData purchaseData;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public StorePurchaseData getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(StorePurchaseData purchaseData) {
        this.purchaseData = purchaseData;
    }
}
