/*
 * Asks the request's server action to create an order for the product, then stores the order for
 * the purchase step and hands it on.
 */
package com.lanrato.riversdk.action;

import android.app.Activity;

import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.model.PurchaseOrder;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;

/**
 * Creates the SDK order on the server for the product found (the server action of the request)
 * and keeps it; the order goes on.
 */
public class GetOrderIdAction extends ChainAction<Object, PurchaseOrder> {
    public GetOrderIdAction(String name) {
        super(name);
    }

    @Override
    public void run(final PurchaseStepChain chain, Object input) {
        Activity activity = chain.getContext() instanceof Activity ? (Activity) chain.getContext() : null;
        // This is null when no product query ran earlier in the chain. The server call still takes
        // place.
        final PurchaseProductDetails details = (PurchaseProductDetails) chain.getValues().get(ActionChain.KEY_PRODUCT_DETAILS);
        chain.getAction().getServerAction().getSDKOrderId(activity, chain.getAction().getPurchaseInfo(), details,
                chain.getAction().getExtras(), new StepListener<PurchaseOrder>(chain) {
                    @Override
                    public void onSuccess(PurchaseOrder order) {
                        // The server's own product details win. The queried ones are only filled
                        // in when the order has none.
                        if (order.getProductDetails() == null && details != null) {
                            order.setProductDetails(details);
                        }
                        // InAppPurchaseAction reads the order from KEY_ORDER, so this step has to
                        // run before it.
                        chain.getValues().put(ActionChain.KEY_ORDER, order);
                        chain.proceed(order);
                    }
                });
    }
}
