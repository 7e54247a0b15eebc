package com.lanrato.riversdk.action;

import com.lanrato.riversdk.callback2.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;

/**
 * Reads the product being bought (a subscription) from the store, keeps it, and puts it on the order
 * when one was already created, as QueryAction does.
 */
public class SubsQueryAction extends QueryAction {
    public SubsQueryAction(String name) {
        super(name);
    }

    @Override
    protected void query(PurchaseStepChain chain, String productId, PurchaseListener<PurchaseProductDetails> listener) {
        chain.getHandler().querySubsProductDetails(chain.getContext(), productId, listener);
    }
}
