package com.lanrato.riversdk.billing;

import com.lanrato.riversdk.globalpurchase.GlobalPurchaseBusinessImpl;
import com.lanrato.riversdk.purchase3.BasePurchaseBusiness;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the store business purchases go to (the global build's GlobalPurchaseBusinessImpl, made
 * on first use), and the listeners of billing changes.
 */
public class BillingConfigManager {
    private static final List<BillingListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static volatile BasePurchaseBusiness business;

    public interface BillingListener {
    }

    public static void addListener(BillingListener listener) {
        if (listener != null) {
            LISTENERS.add(listener);
        }
    }

    public static BasePurchaseBusiness getBusiness() {
        if (business == null) {
            synchronized (BillingConfigManager.class) {
                if (business == null) {
                    business = new GlobalPurchaseBusinessImpl();
                }
            }
        }
        return business;
    }
}
