package com.lanrato.riversdk.context;

import android.content.Context;

import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.purchase3.BasePurchaseBusiness;

/**
 * The context of an asynchronous purchase (order created or delivered apart from the store step).
 */
public class AltPurchaseContext extends PurchaseContext {
    public AltPurchaseContext(Context context, Platform platform, PurchaseInfo purchaseInfo, BasePurchaseBusiness business) {
        super(context, platform, purchaseInfo, business);
    }
}
