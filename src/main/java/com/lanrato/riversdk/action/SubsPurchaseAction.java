package com.lanrato.riversdk.action;

import android.app.Activity;

import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.model.PurchaseOrder;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * Buys the order's product (a subscription) at the store (the store's purchase screen); the store's
 * purchase is kept and goes on.
 */
public class SubsPurchaseAction extends ChainAction<Object, StorePurchaseData> {
    public SubsPurchaseAction(String name) {
        super(name);
    }

    @Override
    public void run(final PurchaseStepChain chain, Object input) {
        if (!(chain.getContext() instanceof Activity)) {
            chain.fail(20030, "[" + getName() + "]the purchase needs an activity");
            return;
        }
        PurchaseOrder order = (PurchaseOrder) chain.getValues().get(ActionChain.KEY_ORDER);
        if (order.getProductDetails() == null) {
            order.setProductDetails((PurchaseProductDetails) chain.getValues().get(ActionChain.KEY_PRODUCT_DETAILS));
        }
        chain.getHandler().startPurchase((Activity) chain.getContext(), order, new StepListener<StorePurchaseData>(chain) {
            @Override
            public void onSuccess(StorePurchaseData purchase) {
                chain.getValues().put(ActionChain.KEY_PURCHASE, purchase);
                chain.proceed(purchase);
            }
        });
    }
}
