package com.lanrato.riversdk.action;

/**
 * Buys the order's product (a subscription) at the store, as InAppPurchaseAction does: the store's
 * purchase screen takes the product's type from the order.
 */
public class SubsPurchaseAction extends InAppPurchaseAction {
    public SubsPurchaseAction(String name) {
        super(name);
    }
}
