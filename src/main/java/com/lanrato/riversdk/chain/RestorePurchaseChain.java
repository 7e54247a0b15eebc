package com.lanrato.riversdk.chain;

import android.content.Context;

import com.lanrato.riversdk.action.ChainAction;
import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.purchase.PurchaseAction;

import java.util.ArrayList;
import java.util.List;

/**
 * The chain that finishes the purchases the store still holds: its result is the list of those
 * purchases (empty when there were none).
 */
public class RestorePurchaseChain extends ActionChain {
    public RestorePurchaseChain(Context context, List<ChainAction> steps, int start, PurchaseHandler handler, PurchaseAction action) {
        super(context, steps, start, handler, action);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onChainEnd(Object result) {
        Object purchases = values.get(KEY_PURCHASES);
        ResultCallback listener = listener();
        if (listener != null) {
            listener.onSuccess(purchases == null ? new ArrayList<>() : purchases);
        }
    }
}
