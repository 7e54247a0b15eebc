package com.lanrato.riversdk.action;

import com.lanrato.riversdk.callback2.PurchaseListener;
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
        query(chain, productId, new StepListener<PurchaseProductDetails>(chain) {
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

    /**
     * Asks the store for a one-time product; SubsQueryAction asks for a subscription.
     */
    protected void query(PurchaseStepChain chain, String productId, PurchaseListener<PurchaseProductDetails> listener) {
        chain.getHandler().queryProductDetails(chain.getContext(), productId, listener);
    }
}
