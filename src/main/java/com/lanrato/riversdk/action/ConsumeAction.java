package com.lanrato.riversdk.action;

import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * Consumes the bought purchase at the store, so the product can be bought again; the purchase
 * goes on.
 */
public class ConsumeAction extends ChainAction<Object, StorePurchaseData> {
    public ConsumeAction(String name) {
        super(name);
    }

    @Override
    public void run(final PurchaseStepChain chain, Object input) {
        final StorePurchaseData purchase = (StorePurchaseData) chain.getValues().get(ActionChain.KEY_PURCHASE);
        chain.getHandler().consumePurchase(chain.getContext(), purchase, new StepListener<StorePurchaseData>(chain) {
            @Override
            public void onSuccess(StorePurchaseData result) {
                purchase.setConsumeStatus(1);
                chain.proceed(purchase);
            }
        });
    }
}
