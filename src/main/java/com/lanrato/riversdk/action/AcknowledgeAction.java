/*
 * An acknowledge step of the purchase chain. It acknowledges the purchase that an earlier step
 * stored in the chain, then hands that same purchase to the next step.
 */
package com.lanrato.riversdk.action;

import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * Acknowledges the bought purchase (a subscription or a non-consumable) at the store; the purchase
 * goes on.
 */
public class AcknowledgeAction extends ChainAction<Object, StorePurchaseData> {
    public AcknowledgeAction(String name) {
        super(name);
    }

    @Override
    public void run(final PurchaseStepChain chain, Object input) {
        // The purchase comes from KEY_PURCHASE in the chain's values, not from the input. A step
        // that puts it there, such as InAppPurchaseAction, must run first.
        final StorePurchaseData purchase = (StorePurchaseData) chain.getValues().get(ActionChain.KEY_PURCHASE);
        try {
            chain.getHandler().acknowledgePurchase(chain.getContext(), purchase, new StepListener<StorePurchaseData>(chain) {
                @Override
                public void onSuccess(StorePurchaseData result) {
                    // The stored purchase goes on, not the store's result.
                    chain.proceed(purchase);
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while starting the call land here. Failures the store reports
            // later reach the chain through StepListener.
            chain.fail(20045, "[" + getName() + "]" + e.getMessage());
        }
    }
}
