/*
 * Turns each PurchaseAction request into an ordered list of steps, wraps them in a chain class
 * picked for that request, and starts the chain with the platform's config and purchase handler,
 * both looked up by the action's platform. Every public method first passes the action's platform
 * to the purchase component's config helper; the purchase and store-purchase entry points also
 * require a valid activity. When a check fails, code 0 and a message naming the platform go to the
 * action's PurchaseListener, except in the product-list query, which uses its own codes, and in
 * the init and activity-result paths, which report nothing. Purchase entry points choose among
 * consumable, non-consumable and subscription chains, and only purchase and store-purchase chains
 * get the caller's pre- and after-steps. One shared instance is reached through getInstance.
 */
package com.lanrato.riversdk.purchase.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.asyncstep.DeliverAsyncAction;
import com.lanrato.riversdk.asyncstep.DeliverPutExtAction;
import com.lanrato.riversdk.asyncstep.GetOrderIdAsyncAction;
import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.chain.AsyncActionChain;
import com.lanrato.riversdk.chain.AsyncSubmitActionChain;
import com.lanrato.riversdk.chain.ConsumeListActionChain;
import com.lanrato.riversdk.chain.PurchaseActionChain;
import com.lanrato.riversdk.chain.StorePurchaseActionChain;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.registry.BaseComponent;
import com.lanrato.riversdk.step.AcknowledgeAction;
import com.lanrato.riversdk.step.ActionStep;
import com.lanrato.riversdk.step.ConsumeAction;
import com.lanrato.riversdk.step.ConsumeListAction;
import com.lanrato.riversdk.step.DeliverAction;
import com.lanrato.riversdk.step.GetBillingConfigAction;
import com.lanrato.riversdk.step.GetOrderIdAction;
import com.lanrato.riversdk.step.InAppPurchaseAction;
import com.lanrato.riversdk.step.InitAction;
import com.lanrato.riversdk.step.QueryAction;
import com.lanrato.riversdk.step.QueryProductListAction;
import com.lanrato.riversdk.step.QueryPurchases2Action;
import com.lanrato.riversdk.step.QueryPurchasesAction;
import com.lanrato.riversdk.step.ShowInAppMsgsAction;
import com.lanrato.riversdk.step.SubsAckListAction;
import com.lanrato.riversdk.step.SubsInitAction;
import com.lanrato.riversdk.step.SubsPurchaseAction;
import com.lanrato.riversdk.step.SubsQueryAction;
import com.lanrato.riversdk.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Purchase Action Dispatcher: builds the action chain for a {@link PurchaseAction}
 * (initialize/query/purchase/delivery/consume/in-app messages, etc.) and runs it with the
 * platform's {@code PurchaseHandler}.
 */
public class PurchaseActionDispatcher extends BaseComponent {

    /**
     * Tag for the debug lines written when a purchase chain is built.
     */
    private static final String TAG = "RiverPurchaseHandler";
    /**
     * Volatile so that a thread reading the field outside the lock sees a fully constructed
     * dispatcher, which the double-checked locking in getInstance relies on.
     */
    private static volatile PurchaseActionDispatcher instance;

    /**
     * The first null check skips the lock once the instance exists; the second check inside the
     * lock stops two threads that both saw null from each creating a dispatcher.
     */
    public static PurchaseActionDispatcher getInstance() {
        if (instance == null) {
            synchronized (PurchaseActionDispatcher.class) {
                if (instance == null) {
                    instance = new PurchaseActionDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain the dispatcher.
     */
    private PurchaseActionDispatcher() {
    }

    private void runPurchaseChain(Activity activity,
                                  PlatformInfo.PlatformConfig config,
                                  PurchaseHandler purchaseHandler,
                                  PurchaseAction purchaseAction) {
        LogHelper.d(TAG, "purchaseWithActionChain activity=" + activity + " config=" + config + " purchaseHandler=" + purchaseHandler + " purchaseAction=" + purchaseAction);
        // Synchronous consumable chain: the order id step comes after the existing-purchase and
        // product queries and before the store purchase, and consume runs before delivery.
        List<ActionStep> steps = new ArrayList<>();

        steps.add(new InitAction("InitAction"));
        steps.add(new QueryPurchasesAction("QueryPurchasesAction"));
        steps.add(new QueryAction("QueryAction"));
        steps.add(new GetOrderIdAction("GetOrderIdAction"));
        steps.add(new InAppPurchaseAction("InAppPurchaseAction"));
        steps.add(new ConsumeAction("ConsumeAction"));
        steps.add(new DeliverAction("DeliverAction"));
        // All steps, including the caller's pre- and after-steps, are attached before proceed, the
        // call that starts the chain with the platform config.
        ActionChain actionChain = new PurchaseActionChain(activity, steps, 0, purchaseHandler, purchaseAction);
        actionChain.addPreActions(purchaseAction.getPreActions());
        actionChain.addAfterActions(purchaseAction.getAfterActions());
        actionChain.proceed(config);
    }


    private void runPurchaseChainAsync(Activity activity,
                                       PlatformInfo.PlatformConfig config,
                                       PurchaseHandler purchaseHandler,
                                       PurchaseAction purchaseAction) {
        LogHelper.d(TAG, "purchaseWithActionChainAsync activity=" +
            activity + " config=" + config + " purchaseHandler=" + purchaseHandler + " purchaseAction=" + purchaseAction);

        List<ActionStep> steps = new ArrayList<>();
        // Async variant: GetOrderIdAsyncAction runs first, ahead of init, instead of after the
        // product query as in runPurchaseChain.
        steps.add(new GetOrderIdAsyncAction("GetOrderIdAsyncAction"));
        steps.add(new InitAction("InitAction"));
        steps.add(new QueryPurchasesAction("QueryPurchasesAction"));
        steps.add(new QueryAction("QueryAction"));
        steps.add(new InAppPurchaseAction("InAppPurchaseAction"));
        steps.add(new ConsumeAction("ConsumeAction"));
        // Delivery here is DeliverAsyncAction rather than DeliverAction; consume still runs before
        // it.
        steps.add(new DeliverAsyncAction("DeliverAsyncAction"));

        // AsyncActionChain replaces the PurchaseActionChain used by the synchronous flow.
        ActionChain actionChain = new AsyncActionChain(activity, steps, 0, purchaseHandler, purchaseAction);
        actionChain.addPreActions(purchaseAction.getPreActions());
        actionChain.addAfterActions(purchaseAction.getAfterActions());
        actionChain.proceed(config);
    }


    private void runPurchaseChainAsyncSubmit(Activity activity,
                                             PlatformInfo.PlatformConfig config,
                                             PurchaseHandler purchaseHandler,
                                             PurchaseAction purchaseAction) {
        LogHelper.d(TAG, "purchaseWithActionChainAsyncSubmit activity=" +
            activity + " config=" + config + " purchaseHandler=" + purchaseHandler + " purchaseAction=" + purchaseAction);

        // Submit variant: the main list has no consume step and ends with DeliverPutExtAction.
        List<ActionStep> steps = new ArrayList<>();
        steps.add(new GetOrderIdAsyncAction("GetOrderIdAsyncAction"));
        steps.add(new InitAction("InitAction"));
        steps.add(new QueryPurchasesAction("QueryPurchasesAction"));
        steps.add(new QueryAction("QueryAction"));
        steps.add(new InAppPurchaseAction("InAppPurchaseAction"));
        steps.add(new DeliverPutExtAction("DeliverPutExtAction"));

        ActionChain actionChain = new AsyncSubmitActionChain(activity, steps, 0, purchaseHandler, purchaseAction);
        actionChain.addPreActions(purchaseAction.getPreActions());
        actionChain.addAfterActions(purchaseAction.getAfterActions());
        // ConsumeAction is registered as an after-step, after the caller's own after-steps have
        // been added, so the consume is not placed between purchase and delivery as in the other
        // consumable chains.
        actionChain.addAfterActions(new ActionStep[]{new ConsumeAction("ConsumeAction")});

        actionChain.proceed(config);
    }

    private void runSubscriptionChain(Activity activity,
                                      PlatformInfo.PlatformConfig config,
                                      PurchaseHandler purchaseHandler,
                                      PurchaseAction purchaseAction) {
        // Used by all three purchase entry points for purchase type 2, so the async and submit
        // entry points also run this synchronous PurchaseActionChain with GetOrderIdAction; no
        // debug line is logged here.
        List<ActionStep> steps = new ArrayList<>();

        steps.add(new InitAction("InitAction"));
        steps.add(new QueryPurchasesAction("QueryPurchasesAction"));
        // After the shared init and existing-purchase query, the subscription init and query steps
        // run, and AcknowledgeAction takes the place of a consume step.
        steps.add(new SubsInitAction("SubsInitAction"));
        steps.add(new SubsQueryAction("SubsQueryAction"));
        steps.add(new GetOrderIdAction("GetOrderIdAction"));
        steps.add(new SubsPurchaseAction("SubsPurchaseAction"));
        steps.add(new AcknowledgeAction("AcknowledgeAction"));
        steps.add(new DeliverAction("DeliverAction"));
        ActionChain actionChain = new PurchaseActionChain(activity, steps, 0, purchaseHandler, purchaseAction);
        actionChain.addPreActions(purchaseAction.getPreActions());
        actionChain.addAfterActions(purchaseAction.getAfterActions());
        actionChain.proceed(config);
    }

    /**
     * Entry point of PurchaseAction.purchaseAsync; the platform check and the activity check must
     * both pass, otherwise the listener gets code 0.
     */
    public void dispatchPurchaseAsync(Activity activity, PurchaseAction purchaseAction) {
        if (getConfigHelper(ComponentType.PURCHASE).checked(purchaseAction.getPlatform()) &&
            TimeUtils.isActivityValid(activity)) {
            // Config and handler come from two maps keyed by the same platform and are handed to
            // the chain unchanged.
            PlatformInfo.PlatformConfig config = PlatformInfo.CONFIG_MAP.get(purchaseAction.getPlatform());

            PurchaseHandler purchaseHandler = (PurchaseHandler) PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());

            // Purchase type 1 runs the in-app chains, 2 the subscription chain; consume mode 2 acknowledges instead of consuming
            if(purchaseAction.getPurchaseInfo().getPurchaseType() == 1) {
                // Example: type 1 with consume mode 2 runs runNonConsumableChainAsync; type 1 with
                // mode 1, or any mode other than 2, runs runPurchaseChainAsync.
                if(purchaseAction.getPurchaseInfo().getConsumeMode() == 2) {
                    runNonConsumableChainAsync(activity, config, purchaseHandler, purchaseAction);
                } else {
                    runPurchaseChainAsync(activity, config, purchaseHandler, purchaseAction);
                }
            } else if(purchaseAction.getPurchaseInfo().getPurchaseType() == 2) {
                // A purchase type other than 1 or 2 matches neither branch, so no chain runs and
                // the listener receives no call.
                runSubscriptionChain(activity, config, purchaseHandler, purchaseAction);
            }

        } else {
            String msg = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0, msg);
        }
    }

    /**
     * Entry point of purchaseAsyncSubmit; same checks and branching as dispatchPurchaseAsync, but
     * the in-app branches pick the submit chains, where consume or acknowledge is an after-step.
     */
    public void dispatchPurchaseAsyncSubmit(Activity activity, PurchaseAction purchaseAction) {
        if (getConfigHelper(ComponentType.PURCHASE).checked(purchaseAction.getPlatform()) &&
                TimeUtils.isActivityValid(activity)) {
            PlatformInfo.PlatformConfig config = PlatformInfo.CONFIG_MAP.get(purchaseAction.getPlatform());

            PurchaseHandler purchaseHandler = (PurchaseHandler) PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());
            if(purchaseAction.getPurchaseInfo().getPurchaseType() == 1) {
                if(purchaseAction.getPurchaseInfo().getConsumeMode() == 2) {
                    runNonConsumableChainAsyncSubmit(activity,config, purchaseHandler, purchaseAction);
                } else {
                    runPurchaseChainAsyncSubmit(activity, config, purchaseHandler, purchaseAction);
                }
            } else if(purchaseAction.getPurchaseInfo().getPurchaseType() == 2) {
                runSubscriptionChain(activity, config, purchaseHandler, purchaseAction);
            }

        } else {
            String msg = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0, msg);
        }
    }

    /**
     * Entry point of purchase; the in-app branches pick the synchronous chains, which fetch the
     * order id after the product query.
     */
    public void dispatchPurchase(Activity activity, PurchaseAction purchaseAction) {
        if (getConfigHelper(ComponentType.PURCHASE).checked(purchaseAction.getPlatform()) &&
            TimeUtils.isActivityValid(activity)) {
            PlatformInfo.PlatformConfig config = PlatformInfo.CONFIG_MAP.get(purchaseAction.getPlatform());

            PurchaseHandler purchaseHandler = (PurchaseHandler) PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());
            if(purchaseAction.getPurchaseInfo().getPurchaseType() == 1) {
                if(purchaseAction.getPurchaseInfo().getConsumeMode() == 2) {
                    runNonConsumableChain(activity,config, purchaseHandler, purchaseAction);
                } else {
                    runPurchaseChain(activity, config, purchaseHandler, purchaseAction);
                }
            } else if(purchaseAction.getPurchaseInfo().getPurchaseType() == 2) {
                runSubscriptionChain(activity, config, purchaseHandler, purchaseAction);
            }

        } else {
            String msg = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0, msg);
        }
    }

    /**
     * Takes a Context, so only the platform check applies; a plain ActionChain runs init and then
     * the in-app message step, without the caller's pre- or after-steps.
     */
    public void dispatchInAppMessages(Context context, PurchaseAction purchaseAction) {
        if (getConfigHelper(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            PlatformInfo.PlatformConfig config = PlatformInfo.CONFIG_MAP.get(purchaseAction.getPlatform());
            PurchaseHandler purchaseHandler = (PurchaseHandler) PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());
            List<ActionStep> steps = new ArrayList<>();
            steps.add(new InitAction("InitAction"));
            steps.add(new ShowInAppMsgsAction("ShowInAppMsgsAction"));
            ActionChain actionChain = new ActionChain(context, steps, 0, purchaseHandler, purchaseAction);
            actionChain.proceed(config);
        } else {
            String msg = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0, msg);
        }
    }

    private void runNonConsumableChainAsync(Activity activity,
                                            PlatformInfo.PlatformConfig config,
                                            PurchaseHandler purchaseHandler,
                                            PurchaseAction purchaseAction) {
        LogHelper.d(TAG, "nonConsumablePurchaseWithActionChainAsync activity=" +
            activity + " config=" + config + " purchaseHandler=" + purchaseHandler + " purchaseAction=" + purchaseAction);

        // Same order as runPurchaseChainAsync except that AcknowledgeAction replaces
        // ConsumeAction; chosen when consume mode is 2.
        List<ActionStep> steps = new ArrayList<>();
        steps.add(new GetOrderIdAsyncAction("GetOrderIdAsyncAction"));
        steps.add(new InitAction("InitAction"));
        steps.add(new QueryPurchasesAction("QueryPurchasesAction"));
        steps.add(new QueryAction("QueryAction"));
        steps.add(new InAppPurchaseAction("InAppPurchaseAction"));
        steps.add(new AcknowledgeAction("AcknowledgeAction"));
        steps.add(new DeliverAsyncAction("DeliverAsyncAction"));

        ActionChain actionChain = new AsyncActionChain(activity, steps, 0, purchaseHandler, purchaseAction);
        actionChain.addPreActions(purchaseAction.getPreActions());
        actionChain.addAfterActions(purchaseAction.getAfterActions());
        actionChain.proceed(config);
    }

    private void runNonConsumableChainAsyncSubmit(Activity activity,
                                                  PlatformInfo.PlatformConfig config,
                                                  PurchaseHandler purchaseHandler,
                                                  PurchaseAction purchaseAction) {
        LogHelper.d(TAG, "nonConsumablePurchaseWithActionChainAsyncSubmit activity=" +
                activity + " config=" + config + " purchaseHandler=" + purchaseHandler + " purchaseAction=" + purchaseAction);

        List<ActionStep> steps = new ArrayList<>();
        steps.add(new GetOrderIdAsyncAction("GetOrderIdAsyncAction"));
        steps.add(new InitAction("InitAction"));
        steps.add(new QueryPurchasesAction("QueryPurchasesAction"));
        steps.add(new QueryAction("QueryAction"));
        steps.add(new InAppPurchaseAction("InAppPurchaseAction"));
        // Like runPurchaseChainAsyncSubmit, the main list ends with DeliverPutExtAction and holds
        // no acknowledge step.
        steps.add(new DeliverPutExtAction("DeliverPutExtAction"));

        ActionChain actionChain = new AsyncSubmitActionChain(activity, steps, 0, purchaseHandler, purchaseAction);
        actionChain.addPreActions(purchaseAction.getPreActions());
        actionChain.addAfterActions(purchaseAction.getAfterActions());
        // AcknowledgeAction is added as an after-step following the caller's after-steps,
        // mirroring the consume placement of the consumable submit chain.
        actionChain.addAfterActions(new ActionStep[]{new AcknowledgeAction("AcknowledgeAction")});
        actionChain.proceed(config);
    }

    private void runNonConsumableChain(Activity activity,
                                       PlatformInfo.PlatformConfig config,
                                       PurchaseHandler purchaseHandler,
                                       PurchaseAction purchaseAction) {
        LogHelper.d(TAG, "nonConsumablePurchaseWithActionChain activity=" +
            activity + " config=" + config + " purchaseHandler=" + purchaseHandler + " purchaseAction=" + purchaseAction);
        // Synchronous non-consumable chain: the same order as runPurchaseChain with
        // AcknowledgeAction in place of ConsumeAction.
        List<ActionStep> steps = new ArrayList<>();
        steps.add(new InitAction("InitAction"));
        steps.add(new QueryPurchasesAction("QueryPurchasesAction"));
        steps.add(new QueryAction("QueryAction"));
        steps.add(new GetOrderIdAction("GetOrderIdAction"));
        steps.add(new InAppPurchaseAction("InAppPurchaseAction"));
        steps.add(new AcknowledgeAction("AcknowledgeAction"));
        steps.add(new DeliverAction("DeliverAction"));
        ActionChain actionChain = new PurchaseActionChain(activity, steps, 0, purchaseHandler, purchaseAction);
        actionChain.addPreActions(purchaseAction.getPreActions());
        actionChain.addAfterActions(purchaseAction.getAfterActions());
        actionChain.proceed(config);
    }

    /**
     * Initializes the platform handler directly, without a chain; a null action or failed platform
     * check is ignored and no listener is called.
     */
    public void dispatchInitHandler(Context context, PurchaseAction purchaseAction) {
        if(purchaseAction != null && getConfigHelper(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            PurchaseHandler purchaseHandler = (PurchaseHandler) PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());
            purchaseHandler.init(context);
        }
    }

    /**
     * Billing config query: a plain ActionChain runs init and then GetBillingConfigAction; there
     * is no activity check and no caller pre- or after-steps.
     */
    public void dispatchBillingConfig(Context context, PurchaseAction purchaseAction) {
        if (getConfigHelper(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            PlatformInfo.PlatformConfig config = PlatformInfo.CONFIG_MAP.get(purchaseAction.getPlatform());
            PurchaseHandler purchaseHandler = (PurchaseHandler) PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());
            List<ActionStep> steps = new ArrayList<>();
            steps.add(new InitAction("InitAction"));
            steps.add(new GetBillingConfigAction("GetBillingConfigAction"));
            ActionChain actionChain = new ActionChain(context, steps, 0, purchaseHandler, purchaseAction);
            actionChain.proceed(config);
        } else {
            String msg = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0, msg);
        }
    }

    /**
     * Dispatch the given store purchase data for consumption and delivery.
     *
     * @param activity Activity context
     * @param storePurchaseDataList List of store purchase data to process
     * @param purchaseAction Purchase action
     */
    public void dispatchStorePurchase(Activity activity, List<StorePurchaseData> storePurchaseDataList, PurchaseAction purchaseAction) {
        // Requires a valid activity like the purchase entry points but does not branch on purchase
        // type or consume mode.
        if (getConfigHelper(ComponentType.PURCHASE).checked(purchaseAction.getPlatform()) &&
            TimeUtils.isActivityValid(activity)) {
            PlatformInfo.PlatformConfig config = PlatformInfo.CONFIG_MAP.get(purchaseAction.getPlatform());

            PurchaseHandler purchaseHandler = (PurchaseHandler) PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());

            runStorePurchaseChain(activity, config, storePurchaseDataList, purchaseHandler, purchaseAction);

        } else {
            String msg = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0, msg);
        }
    }

    private void runStorePurchaseChain(Activity activity, PlatformInfo.PlatformConfig config,
                                       List<StorePurchaseData> storePurchaseDataList,
                                       PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        // The chain works on the store purchases passed in, so it has no order id or store
        // purchase step: init, then QueryPurchases2Action with the given list, then consume and
        // delivery.
        List<ActionStep> steps = new ArrayList<>();
        // Add initialization step
        steps.add(new InitAction("InitAction"));
        // Add query purchases step
        steps.add(new QueryPurchases2Action("QueryPurchases2Action", storePurchaseDataList));
        // Add consumption step
        steps.add(new ConsumeAction("ConsumeAction"));
        // Add delivery step
        steps.add(new DeliverAction("DeliverAction"));

        // StorePurchaseActionChain runs these steps together with the caller's pre- and
        // after-steps.
        ActionChain actionChain = new StorePurchaseActionChain(activity, steps, 0, purchaseHandler, purchaseAction);
        actionChain.addPreActions(purchaseAction.getPreActions());
        actionChain.addAfterActions(purchaseAction.getAfterActions());
        actionChain.proceed(config);
    }

    public void dispatchConsumeList(Context context, PurchaseAction purchaseAction) {
        if (getConfigHelper(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            PlatformInfo.PlatformConfig config = PlatformInfo.CONFIG_MAP.get(purchaseAction.getPlatform());
            PurchaseHandler purchaseHandler = (PurchaseHandler) PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());
            // The chain receives the application context instead of the caller's context, which
            // may be an Activity.
            runConsumeListChain(context.getApplicationContext(), config, purchaseHandler, purchaseAction);
        } else {
            String msg = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0, msg);
        }
    }

    private void runConsumeListChain(Context context, PlatformInfo.PlatformConfig config,
                                     PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        // After init and the purchase query, ConsumeListAction and then SubsAckListAction run, in
        // a ConsumeListActionChain without the caller's pre- or after-steps.
        List<ActionStep> steps = new ArrayList<>();
        steps.add(new InitAction("InitAction"));
        steps.add(new QueryPurchasesAction("QueryPurchasesAction"));
        steps.add(new ConsumeListAction("ConsumeListAction"));
        steps.add(new SubsAckListAction("SubsAckListAction"));
        new ConsumeListActionChain(context, steps, 0, purchaseHandler, purchaseAction).proceed(config);
    }

    /**
     * Dispatch product list query action
     * @param context Context
     * @param queryType Query type; 2 reports failures with the subscription error code
     * @param productIds List of product IDs to query
     * @param purchaseAction Purchase action
     */
    public void dispatchProductList(Context context, int queryType, List<String> productIds, PurchaseAction purchaseAction) {
        // Only the platform check applies here; no activity is needed for a product query.
        if (getConfigHelper(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            PurchaseHandler purchaseHandler = (PurchaseHandler) PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());
            PlatformInfo.PlatformConfig config = PlatformInfo.CONFIG_MAP.get(purchaseAction.getPlatform());

            List<ActionStep> steps = new ArrayList<>();
            steps.add(new InitAction("InitAction"));
            // The query type and product ids go to QueryProductListAction unchanged; the
            // dispatcher does not check the list.
            steps.add(new QueryProductListAction("QueryProductListAction", queryType, productIds));

            ActionChain actionChain = new ActionChain(context, steps, 0, purchaseHandler, purchaseAction);
            actionChain.proceed(config);
        } else {
            String msg = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            // Example: queryType 2 fails with 20011, while queryType 1 or any other value fails
            // with 20010; the message matches the other failure paths.
            int errorCode = queryType == 2 ? 20011 : 20010;
            purchaseAction.getPurchaseListener().onFailure(errorCode, msg);
        }
    }

    public void dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
                                       PurchaseAction purchaseAction) {
        // Passes the result straight to the handler's onActivityResult with all four values; with
        // a null action or a failed platform check the result is dropped without a listener call.
        if(purchaseAction != null && getConfigHelper(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            PurchaseHandler purchaseHandler = (PurchaseHandler) PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());
            purchaseHandler.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
