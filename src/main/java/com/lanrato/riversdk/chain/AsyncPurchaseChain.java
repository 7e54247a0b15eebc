package com.lanrato.riversdk.chain;

import android.content.Context;

import com.lanrato.riversdk.action.ChainAction;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.purchase.PurchaseAction;

import java.util.List;

/**
 * A purchase chain whose SDK order is created first (asynchronous mode).
 */
public class AsyncPurchaseChain extends SyncPurchaseChain {
    public AsyncPurchaseChain(Context context, List<ChainAction> steps, int start, PurchaseHandler handler, PurchaseAction action) {
        super(context, steps, start, handler, action);
    }
}
