/*
 * Supplies one shared purchase-history processor whose answers come from PurchaseReportManager:
 * binding passes the purchases and their player to its bind, and the reported check keeps a
 * purchase only when its resupply-database row is marked delivered. A failed query and an empty
 * history are only logged.
 */
package com.lanrato.riversdk.provider;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.processor.PurchaseHistoryProcessor;
import com.lanrato.riversdk.report.PurchaseReportManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the purchase-history processor: purchases are bound to the player who checks the history,
 * and a purchase counts as reported once the server took its delivery (PurchaseReportManager).
 */
public class PurchaseProcessorProvider {
    private static final String TAG = "PurchaseProcessor";
    public static final PurchaseProcessorProvider INSTANCE = new PurchaseProcessorProvider();

    /**
     * Made once with the provider, so every getProcessor call returns this same instance, and each
     * of them works on PurchaseReportManager's single shared state.
     */
    private final PurchaseHistoryProcessor processor = new PurchaseHistoryProcessor() {
        @Override
        public void onQueryFailed(int code, String msg) {
            LogHelper.w(TAG, "purchase history query failed: [" + code + "]" + msg);
        }

        @Override
        public void onQueryEmpty() {
            LogHelper.d(TAG, "no purchase in the store's history");
        }

        @Override
        public void bindPurchaseInfo(List<StorePurchaseData> purchases, PurchaseInfo purchaseInfo) {
            PurchaseReportManager.getInstance().bind(purchases, purchaseInfo);
        }

        @Override
        public List<StorePurchaseData> findReportedPurchases(List<StorePurchaseData> purchases) {
            // Keeps the input order and costs one database query per purchase; an empty input
            // gives an empty list, and a purchase with no saved row counts as not reported.
            List<StorePurchaseData> reported = new ArrayList<>();
            for (StorePurchaseData purchase : purchases) {
                if (PurchaseReportManager.getInstance().isDelivered(purchase)) {
                    reported.add(purchase);
                }
            }
            return reported;
        }
    };

    public PurchaseHistoryProcessor getProcessor() {
        return processor;
    }
}
