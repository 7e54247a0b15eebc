package com.lanrato.riversdk.action;

import com.lanrato.riversdk.billingdata.FailureRecord;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.listener.PurchaseActionListener;

import java.util.List;
import java.util.Map;

/**
 * Finishes the subscriptions (type 2) the store still holds, as ConsumeListAction finishes the
 * one-time purchases: the store acknowledges them, and a PurchaseActionListener on the request
 * hears which succeeded and which failed. The input goes on unchanged.
 */
public class SubsAckListAction extends ConsumeListAction {
    public SubsAckListAction(String name) {
        super(name);
    }

    @Override
    protected boolean finishes(StorePurchaseData purchase) {
        return purchase.getPurchaseType() == 2;
    }

    @Override
    protected void finish(PurchaseStepChain chain, List<StorePurchaseData> purchases,
                          StepListener<Map<String, Object>> listener) throws Exception {
        chain.getHandler().acknowledgePurchases(chain.getContext(), purchases, listener);
    }

    @Override
    protected void report(PurchaseActionListener listener, List<StorePurchaseData> done,
                          Map<StorePurchaseData, FailureRecord> failed) {
        listener.acknowledgeEnd(1, "success", done, failed);
    }
}
