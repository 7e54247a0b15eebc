package com.lanrato.riversdk.listener;

import com.lanrato.riversdk.billingdata.FailureRecord;
import com.lanrato.riversdk.control.ActionListener;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

/**
 * Hears the steps that finish the purchases the store still holds: the list read, then which
 * were consumed or acknowledged and which failed.
 */
public interface PurchaseActionListener extends ActionListener {
    void queryPurchaseEnd(int code, String msg, List<StorePurchaseData> purchases);

    void consumeEnd(int code, String msg, List<StorePurchaseData> succeeded, Map<StorePurchaseData, FailureRecord> failed);

    void acknowledgeEnd(int code, String msg, List<StorePurchaseData> succeeded, Map<StorePurchaseData, FailureRecord> failed);
}
