package com.lanrato.riversdk.context;

import android.content.Context;

import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.purchase3.BasePurchaseBusiness;

/**
 * What one purchase runs with: the application context, the store, the request and the business
 * that started it.
 */
public class PurchaseContext {
    private final Context context;
    private final Platform platform;
    private final PurchaseInfo purchaseInfo;
    private final BasePurchaseBusiness business;

    public PurchaseContext(Context context, Platform platform, PurchaseInfo purchaseInfo, BasePurchaseBusiness business) {
        this.context = context;
        this.platform = platform;
        this.purchaseInfo = purchaseInfo;
        this.business = business;
    }
}
