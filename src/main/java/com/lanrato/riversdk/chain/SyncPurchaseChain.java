/*
 * Runs when the chain ends and turns what its steps left in the shared values map into one Bundle
 * for the listener's onSuccess. It reads the SDK order, the store purchase and the delivery answer
 * by their keys; only the ones present go into the Bundle. The async, submit and store-held chains
 * inherit this result, and the submit chain runs its deferred actions after it.
 */
package com.lanrato.riversdk.chain;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.action.ChainAction;
import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.model.PurchaseOrder;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase.PurchaseAction;

import java.util.List;

/**
 * A purchase chain: its result is a Bundle with the product id, the SDK order (orderId, transId),
 * the store purchase and the server's delivery answer.
 */
public class SyncPurchaseChain extends ActionChain {
    /**
     * Callers read the result Bundle by these keys.
     */
    public static final String RESULT_PRODUCT_ID = "productId";
    public static final String RESULT_ORDER_ID = "orderId";
    public static final String RESULT_TRANS_ID = "transId";
    public static final String RESULT_PURCHASE = "purchaseData";
    public static final String RESULT_DELIVER = "deliverResult";

    public SyncPurchaseChain(Context context, List<ChainAction> steps, int start, PurchaseHandler handler, PurchaseAction action) {
        super(context, steps, start, handler, action);
    }

    /**
     * The result argument is not used. Each key is written only when its source value exists, so a
     * reader must expect any key to be absent.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onChainEnd(Object result) {
        Bundle bundle = new Bundle();
        PurchaseOrder order = (PurchaseOrder) values.get(KEY_ORDER);
        StorePurchaseData purchase = (StorePurchaseData) values.get(KEY_PURCHASE);
        if (order != null) {
            bundle.putString(RESULT_ORDER_ID, order.getOrderId());
            bundle.putString(RESULT_TRANS_ID, order.getTransId());
        }
        if (purchase != null) {
            bundle.putString(RESULT_PRODUCT_ID, purchase.getProductId());
            bundle.putSerializable(RESULT_PURCHASE, purchase);
        } else if (action != null && action.getPurchaseInfo() != null) {
            bundle.putString(RESULT_PRODUCT_ID, action.getPurchaseInfo().getProductId());
        }
        Object deliver = values.get(KEY_DELIVER_RESULT);
        // Bundle.putSerializable needs a Serializable, so a delivery answer of any other type is
        // left out without notice.
        if (deliver instanceof java.io.Serializable) {
            bundle.putSerializable(RESULT_DELIVER, (java.io.Serializable) deliver);
        }
        // With no listener, the Bundle is built and then dropped.
        ResultCallback listener = listener();
        if (listener != null) {
            listener.onSuccess(bundle);
        }
    }
}
