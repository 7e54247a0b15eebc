/*
 * A delivery step of the purchase chain. It sends the stored purchase, the request's purchase info
 * and its extras to the request's server action, then stores the server's answer and hands it on.
 */
package com.lanrato.riversdk.action;

import android.app.Activity;

import com.lanrato.riversdk.billing.StorePurchaseResult;
import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * Sends the bought purchase to the server, which checks it and delivers the item to the role;
 * the server answer goes on.
 */
public class DeliverAction extends ChainAction<Object, StorePurchaseResult> {
    public DeliverAction(String name) {
        super(name);
    }

    @Override
    public void run(final PurchaseStepChain chain, Object input) {
        // When the chain's context is not an activity, the server action gets null as its
        // activity.
        Activity activity = chain.getContext() instanceof Activity ? (Activity) chain.getContext() : null;
        StorePurchaseData purchase = (StorePurchaseData) chain.getValues().get(ActionChain.KEY_PURCHASE);
        chain.getAction().getServerAction().deliver(activity, chain.getAction().getPurchaseInfo(), purchase,
                chain.getAction().getExtras(), new StepListener<StorePurchaseResult>(chain) {
                    @Override
                    public void onSuccess(StorePurchaseResult result) {
                        // The answer is kept under KEY_DELIVER_RESULT so that later steps can
                        // still read it after they get their own input.
                        chain.getValues().put(ActionChain.KEY_DELIVER_RESULT, result);
                        chain.proceed(result);
                    }
                });
    }
}
