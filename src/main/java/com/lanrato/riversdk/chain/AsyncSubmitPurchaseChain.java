package com.lanrato.riversdk.chain;

import android.content.Context;

import com.lanrato.riversdk.action.ChainAction;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.purchase.PurchaseAction;

import java.util.Arrays;
import java.util.List;

/**
 * A purchase chain in submit mode: the result is reported once the purchase is delivered, then
 * the deferred actions (consume or acknowledge) run on the same purchase, with no one listening.
 */
public class AsyncSubmitPurchaseChain extends SyncPurchaseChain {
    public AsyncSubmitPurchaseChain(Context context, List<ChainAction> steps, int start, PurchaseHandler handler, PurchaseAction action) {
        super(context, steps, start, handler, action);
    }

    @Override
    protected void onChainEnd(Object result) {
        super.onChainEnd(result);
        if (deferredActions != null && deferredActions.length > 0) {
            ActionChain deferred = new ActionChain(context, Arrays.asList(deferredActions), 0, handler, null);
            deferred.getValues().putAll(values);
            deferred.proceed(getConfig());
        }
    }
}
