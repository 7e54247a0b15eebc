/*
 * A mutable serializable record of one store purchase, filled through setters with no validation.
 * Identity rests only on orderId and purchaseToken: equals and hashCode both use that pair. Two
 * records of one purchase that differ in consume status, ext or signature therefore count as one
 * element in a HashSet or as one HashMap key. toString leaves out the token, signature and
 * original purchase data.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

import java.io.Serializable;
import java.util.Objects;

/**
 * A purchase as a store reported it (token, signed data, signature) with the SDK's purchase type, consume mode and
 * consume status, in the form the server and the resupply store take.
 */
public class StorePurchaseData implements Serializable {
    private PlatformInfo.Platform platform;
    private String orderId;
    private String packageName;
    private String productId;
    /**
     * Kept as text, so it must be parsed before times are compared.
     */
    private String purchaseTime;
    /**
     * Defaults to 0 until set.
     */
    private int purchaseState;
    private String developerPayload;
    private String purchaseToken;
    private String signature;
    private String originPurchaseData;
    private boolean autoRenewing;
    private String timestamp;
    private int purchaseType;
    /**
     * consumeMode and consumeStatus are plain ints that default to 0, and this class gives their
     * values no meaning.
     */
    private int consumeMode;
    private int consumeStatus;
    private String purchaseId;
    private String ext;

    public StorePurchaseData() {
    }

    public StorePurchaseData(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public void setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOriginPurchaseData() {
        return originPurchaseData;
    }

    public void setOriginPurchaseData(String originPurchaseData) {
        this.originPurchaseData = originPurchaseData;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public int getConsumeMode() {
        return consumeMode;
    }

    public void setConsumeMode(int consumeMode) {
        this.consumeMode = consumeMode;
    }

    public int getConsumeStatus() {
        return consumeStatus;
    }

    public void setConsumeStatus(int consumeStatus) {
        this.consumeStatus = consumeStatus;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * One store purchase is one token: two records of the same token and order are equal.
     */
    @Override
    public boolean equals(Object o) {
        // Objects.equals treats two nulls as equal. For example, two records with orderId null and
        // the same token are equal, and so are two records missing both fields.
        if (this == o) {
            return true;
        }
        // instanceof lets a subclass instance equal a base one, and a null argument fails this
        // test and returns false.
        if (!(o instanceof StorePurchaseData)) {
            return false;
        }
        StorePurchaseData that = (StorePurchaseData) o;
        return Objects.equals(orderId, that.orderId) && Objects.equals(purchaseToken, that.purchaseToken);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal records hash alike. Changing orderId or
        // purchaseToken after a record is put in a hash set or map leaves it under its old hash,
        // where lookups no longer find it.
        return Objects.hash(orderId, purchaseToken);
    }

    @Override
    public String toString() {
        return "StorePurchaseData{platform=" + platform + ", orderId='" + orderId + "', productId='" + productId
                + "', purchaseState=" + purchaseState + ", developerPayload='" + developerPayload + "', purchaseType="
                + purchaseType + ", consumeMode=" + consumeMode + ", consumeStatus=" + consumeStatus + "}";
    }
}
