package com.lanrato.riversdk.billing;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the store business purchases go to, and tells listeners when it changes.
 */
public class BillingConfigManager {
    private static final List<BillingListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static volatile BasePurchaseBusiness business = new BasePurchaseBusiness();

    public interface BillingListener {
    }

    public static void addListener(BillingListener listener) {
        if (listener != null) {
            LISTENERS.add(listener);
        }
    }

    public static BasePurchaseBusiness getBusiness() {
        return business;
    }

    public static void setBusiness(BasePurchaseBusiness newBusiness) {
        if (newBusiness != null) {
            business = newBusiness;
        }
    }
}
