package com.lanrato.riversdk.processor;

import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;

/**
 * Reads the store's purchase history: which purchases belong to whom and which the server has
 * already been told of.
 */
public interface PurchaseHistoryProcessor {
    void onQueryFailed(int code, String msg);

    void onQueryEmpty();

    void bindPurchaseInfo(List<StorePurchaseData> purchases, PurchaseInfo purchaseInfo);

    List<StorePurchaseData> findReportedPurchases(List<StorePurchaseData> purchases);
}
