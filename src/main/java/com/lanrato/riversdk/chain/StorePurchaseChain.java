package com.lanrato.riversdk.chain;

import android.content.Context;

import com.lanrato.riversdk.action.ChainAction;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.purchase.PurchaseAction;

import java.util.List;

/**
 * A purchase chain for purchases the caller already holds: consumed and delivered.
 */
public class StorePurchaseChain extends SyncPurchaseChain {
    public StorePurchaseChain(Context context, List<ChainAction> steps, int start, PurchaseHandler handler, PurchaseAction action) {
        super(context, steps, start, handler, action);
    }
}
