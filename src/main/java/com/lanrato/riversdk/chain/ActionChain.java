/*
 * Drives one purchase as a list of ChainAction steps. Each step calls proceed with its output to
 * go on, or fail, error or cancel to stop. proceed(config) builds the full run list once, and
 * proceed(Object) then advances through it by index. Steps share the context, handler, action,
 * config and the values map, using the KEY_ names. setChainParams and setChainOptions must be
 * called before proceed(config), which reads them. The ended flag lets at most one outcome reach
 * the listener.
 */
package com.lanrato.riversdk.chain;

import android.content.Context;

import com.lanrato.riversdk.action.ChainAction;
import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.purchase.PurchaseAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the steps of one purchase request in order: the request's pre-actions (chain params), the
 * steps, then its after-actions (chain options). Each step hands its output to the next; the last
 * output is the result reported to the request's listener. The first failure ends the chain.
 */
public class ActionChain implements ChainAction.PurchaseStepChain {
    private static final String TAG = "ActionChain";
    /**
     * Shared names for entries in the values map, so that steps agree on where each result is
     * stored.
     */
    public static final String KEY_PRODUCT_DETAILS = "productDetails";
    public static final String KEY_ORDER = "order";
    public static final String KEY_PURCHASE = "purchase";
    public static final String KEY_PURCHASES = "purchases";
    public static final String KEY_DELIVER_RESULT = "deliverResult";

    protected final Context context;
    protected final PurchaseHandler handler;
    protected final PurchaseAction action;
    protected final Map<String, Object> values = new HashMap<>();
    /**
     * Public, and rewritten by proceed(config), after which it holds the pre-actions, the steps
     * from start on, and the after-actions.
     */
    public final List<ChainAction> steps;
    /** 1-based number of the step running (0 before the first). */
    public int currentStep;
    /**
     * Index into the given steps where the run begins; earlier steps are skipped.
     */
    private final int start;
    private ChainAction[] chainParams;
    private ChainAction[] chainOptions;
    protected ChainAction[] deferredActions;
    private PlatformInfo.PlatformConfig config;
    /**
     * Set when an outcome is delivered; any later proceed, fail, error or cancel call is ignored.
     */
    private boolean ended;

    public ActionChain(Context context, List<ChainAction> steps, int start, PurchaseHandler handler, PurchaseAction action) {
        this.context = context;
        // Copied, so the clear and refill in proceed(config) never touch the caller's list.
        this.steps = new ArrayList<>(steps);
        this.start = start;
        this.handler = handler;
        this.action = action;
    }

    public void setChainParams(ChainAction[] chainParams) {
        this.chainParams = chainParams;
    }

    public void setChainOptions(ChainAction[] chainOptions) {
        this.chainOptions = chainOptions;
    }

    public void setDeferredActions(ChainAction[] deferredActions) {
        this.deferredActions = deferredActions;
    }

    /**
     * Starts the chain with the store's configuration.
     */
    public void proceed(PlatformInfo.PlatformConfig config) {
        this.config = config;
        List<ChainAction> all = new ArrayList<>();
        if (chainParams != null) {
            all.addAll(Arrays.asList(chainParams));
        }
        // Math.min clamps start; with 5 steps, start 2 keeps steps 2 to 4, while start 9 keeps
        // none, so only the pre-actions and after-actions run.
        all.addAll(steps.subList(Math.min(start, steps.size()), steps.size()));
        if (chainOptions != null) {
            all.addAll(Arrays.asList(chainOptions));
        }
        // Refilled in place, so currentStep indexes the combined list; for example, 1 pre-action,
        // 3 kept steps and 2 after-actions give 6 entries.
        steps.clear();
        steps.addAll(all);
        currentStep = 0;
        // The first step receives null as its input.
        proceed((Object) null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void proceed(Object output) {
        if (ended) {
            return;
        }
        // Checked before every step, so a cancel flagged on the action takes effect at the next
        // step boundary, not in the middle of a step.
        if (action != null && action.isCancel()) {
            cancel();
            return;
        }
        if (currentStep >= steps.size()) {
            // ended is set before the listener runs, so a proceed called back from the listener
            // returns at once.
            ended = true;
            onChainEnd(output);
            return;
        }
        // After the post-increment, currentStep is the 1-based number of the step now running, as
        // the log shows, for example "step 1/6".
        ChainAction step = steps.get(currentStep++);
        LogHelper.d(TAG, "step " + currentStep + "/" + steps.size() + " " + step.getName());
        // Only exceptions thrown while run executes on this call are caught. They become a failure
        // with code 0 and the message "[name]text"; for example, step query throwing "timeout"
        // gives "[query]timeout".
        try {
            step.run(this, output);
        } catch (Exception e) {
            LogHelper.e(TAG, step.getName() + " failed", e);
            fail(0, "[" + step.getName() + "]" + e.getMessage());
        }
    }

    /**
     * After the last step: the last output goes to the listener.
     */
    @SuppressWarnings("unchecked")
    protected void onChainEnd(Object result) {
        // A raw ResultCallback, so the chain's Object result can be passed whatever type the
        // listener declares.
        ResultCallback listener = listener();
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    @Override
    public void fail(int code, String msg) {
        if (end()) {
            ResultCallback listener = listener();
            if (listener != null) {
                listener.onFailure(code, msg);
            }
        }
    }

    @Override
    public void error(int code, String msg, Map<String, Object> extra) {
        if (end()) {
            ResultCallback listener = listener();
            if (listener != null) {
                listener.onError(code, msg, extra);
            }
        }
    }

    @Override
    public void cancel() {
        if (end()) {
            ResultCallback listener = listener();
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    /**
     * Returns true only the first time, so the first outcome wins; for example, a fail after a
     * cancel does nothing.
     */
    private boolean end() {
        if (ended) {
            return false;
        }
        ended = true;
        return true;
    }

    protected ResultCallback listener() {
        // With no action or no listener, the outcome is dropped.
        return action == null ? null : action.getPurchaseListener();
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public PurchaseHandler getHandler() {
        return handler;
    }

    @Override
    public PurchaseAction getAction() {
        return action;
    }

    @Override
    public PlatformInfo.PlatformConfig getConfig() {
        return config;
    }

    @Override
    public Map<String, Object> getValues() {
        return values;
    }
}
