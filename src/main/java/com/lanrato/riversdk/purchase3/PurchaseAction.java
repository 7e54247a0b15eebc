package com.lanrato.riversdk.purchase3;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

/**
 * What a store business says about its purchase pages: the purchase view it opens, the
 * third-party payment status it keeps, and the page where the player picks how to pay.
 */
public interface PurchaseAction {
    String getPurchaseViewClassPath();

    void queryThirdPaymentStatus(Activity activity, PurchaseInfo purchaseInfo);

    void showRechargeModeDialog(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback);
}
