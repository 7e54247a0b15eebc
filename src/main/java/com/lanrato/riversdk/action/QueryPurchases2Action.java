package com.lanrato.riversdk.action;

import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;

/**
 * Takes the purchases the caller already has (instead of asking the store): the first becomes the
 * purchase the next steps consume and deliver.
 */
public class QueryPurchases2Action extends ChainAction<Object, StorePurchaseData> {
    private final List<StorePurchaseData> purchases;

    public QueryPurchases2Action(String name, List<StorePurchaseData> purchases) {
        super(name);
        this.purchases = purchases;
    }

    @Override
    public void run(PurchaseStepChain chain, Object input) {
        if (purchases == null || purchases.isEmpty()) {
            chain.fail(20010, "[" + getName() + "]no purchase to handle");
            return;
        }
        chain.getValues().put(ActionChain.KEY_PURCHASES, purchases);
        chain.getValues().put(ActionChain.KEY_PURCHASE, purchases.get(0));
        chain.proceed(purchases.get(0));
    }
}
