/*
 * Asks the store for its held purchases, stores them under KEY_PURCHASES and hands the chain's
 * input on unchanged. ConsumeListAction and ResupplyAction read that list later. A
 * PurchaseActionListener on the request hears both a success and a failure.
 */
package com.lanrato.riversdk.action;

import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.control.ActionListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.listener.PurchaseActionListener;

import java.util.List;

/**
 * Reads the purchases the store still holds (paid, not yet consumed) and keeps them for later
 * steps; a PurchaseActionListener on the request hears the list. The input goes on unchanged.
 */
public class QueryPurchasesAction extends ChainAction<Object, Object> {
    public QueryPurchasesAction(String name) {
        super(name);
    }

    @Override
    public void run(final PurchaseStepChain chain, final Object input) {
        PurchaseInfo info = chain.getAction().getPurchaseInfo();
        final ActionListener actionListener = chain.getAction().getActionListener();
        // Without purchase info the product id passed is null.
        chain.getHandler().queryPurchases(chain.getContext(), info == null ? null : info.getProductId(), new StepListener<List<StorePurchaseData>>(chain) {
            @Override
            public void onSuccess(List<StorePurchaseData> purchases) {
                // The list is stored before the listener hears it, so it is in place whatever the
                // listener does.
                chain.getValues().put(ActionChain.KEY_PURCHASES, purchases);
                // Other listener types get no query callback; the chain still goes on.
                if (actionListener instanceof PurchaseActionListener) {
                    ((PurchaseActionListener) actionListener).queryPurchaseEnd(1, "success", purchases);
                }
                chain.proceed(input);
            }

            @Override
            public void onFailure(int code, String msg) {
                // The listener hears the failure with a null list, and then super.onFailure stops
                // the chain.
                if (actionListener instanceof PurchaseActionListener) {
                    ((PurchaseActionListener) actionListener).queryPurchaseEnd(code, msg, null);
                }
                super.onFailure(code, msg);
            }
        });
    }
}
