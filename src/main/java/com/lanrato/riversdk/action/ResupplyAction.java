/*
 * Runs after the purchase has finished. It takes the held purchases other than the one just
 * bought, lets the chain move on with its input, and then delivers them one at a time. Each
 * delivery callback starts the next one, so only one is ever in flight. A delivered purchase is
 * consumed unless its consume mode is 2. A purchase that fails to deliver may send the player to
 * customer service, and the pass then goes on with the next.
 */
package com.lanrato.riversdk.action;

import android.app.Activity;

import com.lanrato.riversdk.billing.StorePurchaseResult;
import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * After a purchase: the paid purchases the store still held from earlier attempts (read by the
 * chain's purchase query) are delivered and consumed one by one. When one cannot be delivered and
 * the action may prompt, the player is sent to customer service. The chain's result goes on
 * unchanged, whatever happens to the earlier purchases.
 */
public class ResupplyAction extends ChainAction<Object, Object> {
    private static final String TAG = "ResupplyAction";
    private final ContactServiceAction contactServiceAction;
    /**
     * When false, failed deliveries are only logged. The two-argument constructor sets it to true.
     */
    private final boolean promptOnFailure;

    /**
     * Opens customer service (the FAQ) for a purchase that could not be delivered.
     */
    public interface ContactServiceAction {
        void contactCS(Activity activity);
    }

    public ResupplyAction(String name, ContactServiceAction contactServiceAction) {
        this(name, contactServiceAction, true);
    }

    public ResupplyAction(String name, ContactServiceAction contactServiceAction, boolean promptOnFailure) {
        super(name);
        this.contactServiceAction = contactServiceAction;
        this.promptOnFailure = promptOnFailure;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run(PurchaseStepChain chain, Object input) {
        List<StorePurchaseData> held = (List<StorePurchaseData>) chain.getValues().get(ActionChain.KEY_PURCHASES);
        // A held purchase equal to the one just bought is left out, since DeliverAction already
        // handled it. For example, held [A, B, C] with B bought leaves [A, C]. When nothing was
        // bought, every held purchase stays.
        Object bought = chain.getValues().get(ActionChain.KEY_PURCHASE);
        List<StorePurchaseData> earlier = new ArrayList<>();
        if (held != null) {
            for (StorePurchaseData purchase : held) {
                if (!purchase.equals(bought)) {
                    earlier.add(purchase);
                }
            }
        }
        // The chain moves on before any earlier purchase is delivered, so the chain's result does
        // not wait for them or depend on them.
        chain.proceed(input);
        resupply(chain, earlier, 0);
    }

    private void resupply(final PurchaseStepChain chain, final List<StorePurchaseData> purchases, final int index) {
        // The pass ends when the list runs out. It also ends when the request or its server action
        // is no longer there, and the remaining purchases are then left unhandled.
        if (index >= purchases.size() || chain.getAction() == null || chain.getAction().getServerAction() == null) {
            return;
        }
        final StorePurchaseData purchase = purchases.get(index);
        final Activity activity = chain.getContext() instanceof Activity ? (Activity) chain.getContext() : null;
        chain.getAction().getServerAction().deliver(activity, chain.getAction().getPurchaseInfo(), purchase,
                chain.getAction().getExtras(), new ResultCallback<StorePurchaseResult>() {
                    @Override
                    public void onSuccess(StorePurchaseResult result) {
                        // A purchase with consume mode 2 is delivered but not consumed. The
                        // consume runs on its own, and its outcome is only logged.
                        if (purchase.getConsumeMode() != 2) {
                            chain.getHandler().consumePurchase(chain.getContext(), purchase, new ResultLogger<StorePurchaseData>());
                        }
                        // The next purchase starts right after the consume is requested, without
                        // waiting for the store's answer.
                        resupply(chain, purchases, index + 1);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        LogHelper.w(TAG, "resupply " + purchase.getOrderId() + " failed: " + msg);
                        // A prompt can come once for each failed purchase, and it may get a null
                        // activity when the context is not an activity.
                        if (promptOnFailure && contactServiceAction != null) {
                            contactServiceAction.contactCS(activity);
                        }
                        resupply(chain, purchases, index + 1);
                    }

                    @Override
                    public void onError(int code, String msg, Map<String, Object> extra) {
                        // An error counts as a failure: it is logged, may prompt, and then the
                        // pass moves on.
                        onFailure(code, msg);
                    }

                    @Override
                    public void onCancel() {
                        // A cancel skips the purchase without a log or a prompt.
                        resupply(chain, purchases, index + 1);
                    }
                });
    }

    /** Logs the store's answer to a resupply consume. */
    private static class ResultLogger<T> implements com.lanrato.riversdk.callback2.PurchaseListener<T> {
        /**
         * The result is ignored; only the outcome is logged.
         */
        @Override
        public void onSuccess(T result) {
            LogHelper.d(TAG, "resupply consumed");
        }

        @Override
        public void onFailure(int code, String msg) {
            LogHelper.w(TAG, "resupply consume failed: " + msg);
        }

        @Override
        public void onError(int code, String msg, Map<String, Object> extra) {
            LogHelper.w(TAG, "resupply consume error: " + msg);
        }

        @Override
        public void onCancel() {
        }
    }
}
