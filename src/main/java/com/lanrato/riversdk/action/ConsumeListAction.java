/*
 * Finishes the held purchases that an earlier query stored under KEY_PURCHASES. run picks the
 * purchases through finishes, hands them to finish, and passes the store's result to report.
 * SubsAckListAction overrides these three hooks to acknowledge subscriptions instead. The chain
 * moves on with its input unchanged, both when nothing is left to finish and after the store
 * answers.
 */
package com.lanrato.riversdk.action;

import com.lanrato.riversdk.billingdata.FailureRecord;
import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.control.ActionListener;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.listener.PurchaseActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finishes the one-time purchases (type 1) the store still holds; a PurchaseActionListener on the request hears which succeeded and which
 * failed. The input goes on unchanged.
 */
public class ConsumeListAction extends ChainAction<Object, Object> {
    public ConsumeListAction(String name) {
        super(name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run(final PurchaseStepChain chain, final Object input) {
        final ActionListener actionListener = chain.getAction().getActionListener();
        // Without an earlier purchase query the list is null, and the step simply goes on.
        List<StorePurchaseData> held = (List<StorePurchaseData>) chain.getValues().get(ActionChain.KEY_PURCHASES);
        List<StorePurchaseData> purchases = new ArrayList<>();
        if (held != null) {
            for (StorePurchaseData purchase : held) {
                // For example, held purchases of types 1, 2 and 1 leave two here, since only type
                // 2 is skipped.
                if (finishes(purchase)) {
                    purchases.add(purchase);
                }
            }
        }
        // With nothing to finish the store is not called, and no listener hears a result.
        if (purchases.isEmpty()) {
            chain.proceed(input);
            return;
        }
        try {
            finish(chain, purchases, new StepListener<Map<String, Object>>(chain) {
                @Override
                public void onSuccess(Map<String, Object> result) {
                    if (actionListener instanceof PurchaseActionListener) {
                        // The store reports its successes and failures under these two keys. A
                        // missing entry becomes an empty list or map, so the listener never gets
                        // null.
                        List<StorePurchaseData> done = (List<StorePurchaseData>) result.get("CONSUME_SUCCESS_LIST");
                        Map<StorePurchaseData, FailureRecord> failed = (Map<StorePurchaseData, FailureRecord>) result.get("CONSUME_FAIL_MAP");
                        report((PurchaseActionListener) actionListener, done == null ? new ArrayList<>() : done,
                                failed == null ? new HashMap<>() : failed);
                    }
                    // The chain goes on even when some purchases failed; only the listener learns
                    // about them.
                    chain.proceed(input);
                }
            });
        } catch (Exception e) {
            // An exception thrown by finish stops the chain with code 0 and the step's name as a
            // prefix.
            chain.fail(0, "[" + getName() + "]" + e.getMessage());
        }
    }

    /** The held purchases this step finishes: the one-time ones. */
    protected boolean finishes(StorePurchaseData purchase) {
        return purchase.getPurchaseType() != 2;
    }

    /**
     * Consumes the chosen purchases as one batch at the store.
     */
    protected void finish(PurchaseStepChain chain, List<StorePurchaseData> purchases,
                          StepListener<Map<String, Object>> listener) throws Exception {
        chain.getHandler().consumePurchases(chain.getContext(), purchases, listener);
    }

    protected void report(PurchaseActionListener listener, List<StorePurchaseData> done,
                          Map<StorePurchaseData, FailureRecord> failed) {
        listener.consumeEnd(1, "success", done, failed);
    }
}
