package com.lanrato.riversdk.action;

import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.model.PurchaseOrder;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;

/**
 * Reads the product being bought (a one-time product) from the store, keeps it, and puts it on the order
 * when one was already created.
 */
public class QueryAction extends ChainAction<Object, PurchaseProductDetails> {
    public QueryAction(String name) {
        super(name);
    }

    @Override
    public void run(final PurchaseStepChain chain, Object input) {
        String productId = chain.getAction().getPurchaseInfo().getProductId();
        chain.getHandler().queryProductDetails(chain.getContext(), productId, new StepListener<PurchaseProductDetails>(chain) {
            @Override
            public void onSuccess(PurchaseProductDetails details) {
                chain.getValues().put(ActionChain.KEY_PRODUCT_DETAILS, details);
                Object order = chain.getValues().get(ActionChain.KEY_ORDER);
                if (order instanceof PurchaseOrder) {
                    ((PurchaseOrder) order).setProductDetails(details);
                }
                chain.proceed(details);
            }
        });
    }
}
