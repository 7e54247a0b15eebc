package com.lanrato.riversdk.action;

import android.app.Activity;

import com.lanrato.riversdk.billingdata.InAppMessageWrapper;

/**
 * Lets the store show its in-app messages (for example a declined subscription payment); the
 * store answer goes on.
 */
public class ShowInAppMsgsAction extends ChainAction<Object, InAppMessageWrapper> {
    public ShowInAppMsgsAction(String name) {
        super(name);
    }

    @Override
    public void run(final PurchaseStepChain chain, Object input) {
        if (!(chain.getContext() instanceof Activity)) {
            chain.fail(20090, "[" + getName() + "]in-app messages need an activity");
            return;
        }
        chain.getHandler().showInAppMessages((Activity) chain.getContext(), new StepListener<InAppMessageWrapper>(chain) {
            @Override
            public void onSuccess(InAppMessageWrapper result) {
                chain.proceed(result);
            }
        });
    }
}
