/*
 * Routes purchase requests for a platform to that platform's PurchaseHandler, either by calling it
 * directly or by building an ordered list of ChainAction steps and running them through an
 * ActionChain subclass. Every public entry point first checks that the platform is enabled for the
 * PURCHASE component, and the flows that open purchase UI also check that the Activity is valid.
 * It then reads the platform's PlatformInfo.PlatformConfig and handler from shared lookup tables keyed by
 * the same platform. The purchase entry points pick a chain from the purchase type and consume
 * mode, and each chain gets its actions in list order, so reordering a list changes the flow.
 * Callers share one instance obtained through getInstance.
 */
package com.lanrato.riversdk.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.action.ConsumeAction;
import com.lanrato.riversdk.action.ConsumeListAction;
import com.lanrato.riversdk.action.DeliverAction;
import com.lanrato.riversdk.action.GetBillingConfigAction;
import com.lanrato.riversdk.action.GetOrderIdAction;
import com.lanrato.riversdk.action.InAppPurchaseAction;
import com.lanrato.riversdk.action.InitAction;
import com.lanrato.riversdk.action.ChainAction;
import com.lanrato.riversdk.action.QueryAction;
import com.lanrato.riversdk.action.QueryProductListAction;
import com.lanrato.riversdk.action.QueryPurchases2Action;
import com.lanrato.riversdk.action.QueryPurchasesAction;
import com.lanrato.riversdk.action.ShowInAppMsgsAction;
import com.lanrato.riversdk.action.AcknowledgeAction;
import com.lanrato.riversdk.action.SubsAckListAction;
import com.lanrato.riversdk.action.SubsInitAction;
import com.lanrato.riversdk.action.SubsPurchaseAction;
import com.lanrato.riversdk.action.SubsQueryAction;
import com.lanrato.riversdk.asyncaction.DeliverAsyncAction;
import com.lanrato.riversdk.asyncaction.DeliverPutExtAction;
import com.lanrato.riversdk.asyncaction.GetOrderIdAsyncAction;
import com.lanrato.riversdk.registry.BaseComponent;
import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.chain.AsyncPurchaseChain;
import com.lanrato.riversdk.chain.AsyncSubmitPurchaseChain;
import com.lanrato.riversdk.chain.RestorePurchaseChain;
import com.lanrato.riversdk.chain.StorePurchaseChain;
import com.lanrato.riversdk.chain.SyncPurchaseChain;
import com.lanrato.riversdk.util.ActivityChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-purchase state of its own: each call carries its own PurchaseAction, so concurrent
 * flows share only the inherited handler map and config helper.
 */
public class PurchaseFlowController extends BaseComponent {
	/**
	 * Log tag for the debug lines written just before each purchase chain starts.
	 */
	private static final String TAG = "RiverPurchaseHandler";
	/**
	 * Volatile, so a thread that sees a non-null value in the unlocked first check also sees a
	 * fully constructed object.
	 */
	private static volatile PurchaseFlowController instance = null;

	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private PurchaseFlowController() {
	}

	/**
	 * Double-checked locking: the outer null test skips the class lock once the instance exists,
	 * and the inner test stops two threads that both saw null from each creating one.
	 */
	public static PurchaseFlowController getInstance() {
		if (instance == null) {
			synchronized (PurchaseFlowController.class) {
				if (instance == null) {
					instance = new PurchaseFlowController();
				}
			}
		}
		return instance;
	}

	/**
	 * Synchronous consumable flow used by startPurchase. The order id is fetched only after
	 * initialisation and the purchase and product queries, and the bought item is consumed before
	 * delivery.
	 */
	private void purchaseWithActionChain(Activity activity, PlatformInfo.PlatformConfig platformInfo, PurchaseHandler purchaseHandler, PurchaseAction curParams) {
		LogHelper.d(TAG, "purchaseWithActionChain activity=" + activity + " config=" + platformInfo
				+ " purchaseHandler=" + purchaseHandler + " purchaseAction=" + curParams);
		List<ChainAction> actionList = new ArrayList<>();
		actionList.add(new InitAction("InitAction"));
		actionList.add(new QueryPurchasesAction("QueryPurchasesAction"));
		actionList.add(new QueryAction("QueryAction"));
		actionList.add(new GetOrderIdAction("GetOrderIdAction"));
		actionList.add(new InAppPurchaseAction("InAppPurchaseAction"));
		actionList.add(new ConsumeAction("ConsumeAction"));
		actionList.add(new DeliverAction("DeliverAction"));

		ActionChain chain = new SyncPurchaseChain(activity, actionList, 0, purchaseHandler, curParams);
		// Chain params and options come from the caller's PurchaseAction and are set on the chain
		// before proceed starts it with the platform config.
		chain.setChainParams(curParams.getPreActions());
		chain.setChainOptions(curParams.getAfterActions());
		chain.proceed(platformInfo);
	}

	/**
	 * Asynchronous consumable flow used by launchPurchase. It differs from the synchronous flow in
	 * three ways: GetOrderIdAsyncAction runs first, before initialisation; delivery uses
	 * DeliverAsyncAction; and the chain is an AsyncPurchaseChain.
	 */
	private void purchaseWithActionChainAsync(Activity activity, PlatformInfo.PlatformConfig platformInfo, PurchaseHandler purchaseHandler, PurchaseAction curParams) {
		LogHelper.d(TAG, "purchaseWithActionChainAsync activity=" + activity + " config=" + platformInfo
				+ " purchaseHandler=" + purchaseHandler + " purchaseAction=" + curParams);
		List<ChainAction> actionList = new ArrayList<>();
		actionList.add(new GetOrderIdAsyncAction("GetOrderIdAsyncAction"));
		actionList.add(new InitAction("InitAction"));
		actionList.add(new QueryPurchasesAction("QueryPurchasesAction"));
		actionList.add(new QueryAction("QueryAction"));
		actionList.add(new InAppPurchaseAction("InAppPurchaseAction"));
		actionList.add(new ConsumeAction("ConsumeAction"));
		actionList.add(new DeliverAsyncAction("DeliverAsyncAction"));

		ActionChain chain = new AsyncPurchaseChain(activity, actionList, 0, purchaseHandler, curParams);
		chain.setChainParams(curParams.getPreActions());
		chain.setChainOptions(curParams.getAfterActions());
		chain.proceed(platformInfo);
	}

	/**
	 * Consumable flow used by resumePurchase. The list ends with DeliverPutExtAction and contains
	 * no consume step.
	 */
	private void purchaseWithActionChainAsyncSubmit(Activity activity, PlatformInfo.PlatformConfig platformInfo, PurchaseHandler purchaseHandler, PurchaseAction curParams) {
		LogHelper.d(TAG, "purchaseWithActionChainAsyncSubmit activity=" + activity + " config=" + platformInfo
				+ " purchaseHandler=" + purchaseHandler + " purchaseAction=" + curParams);
		List<ChainAction> actionList = new ArrayList<>();
		actionList.add(new GetOrderIdAsyncAction("GetOrderIdAsyncAction"));
		actionList.add(new InitAction("InitAction"));
		actionList.add(new QueryPurchasesAction("QueryPurchasesAction"));
		actionList.add(new QueryAction("QueryAction"));
		actionList.add(new InAppPurchaseAction("InAppPurchaseAction"));
		actionList.add(new DeliverPutExtAction("DeliverPutExtAction"));

		ActionChain chain = new AsyncSubmitPurchaseChain(activity, actionList, 0, purchaseHandler, curParams);
		chain.setChainParams(curParams.getPreActions());
		chain.setChainOptions(curParams.getAfterActions());
		// ConsumeAction is handed to the chain as a deferred action rather than placed in the
		// list, so it does not run in list order; AsyncSubmitPurchaseChain decides when it runs.
		chain.setDeferredActions(new ChainAction[]{new ConsumeAction("ConsumeAction")});
		chain.proceed(platformInfo);
	}

	/**
	 * Every purchase entry point uses this flow when the purchase type is 2, so subscriptions
	 * always run on the synchronous chain, even when launched through launchPurchase or
	 * resumePurchase. Subscription init and query run after the general init and purchase query,
	 * and the purchase is acknowledged rather than consumed before delivery. Unlike the other
	 * builders, it writes no debug log line.
	 */
	private void subscriptionPurchaseWithActionChain(Activity activity, PlatformInfo.PlatformConfig platformInfo, PurchaseHandler purchaseHandler, PurchaseAction curParams) {
		List<ChainAction> actionList = new ArrayList<>();
		actionList.add(new InitAction("InitAction"));
		actionList.add(new QueryPurchasesAction("QueryPurchasesAction"));
		actionList.add(new SubsInitAction("SubsInitAction"));
		actionList.add(new SubsQueryAction("SubsQueryAction"));
		actionList.add(new GetOrderIdAction("GetOrderIdAction"));
		actionList.add(new SubsPurchaseAction("SubsPurchaseAction"));
		actionList.add(new AcknowledgeAction("AcknowledgeAction"));
		actionList.add(new DeliverAction("DeliverAction"));

		ActionChain chain = new SyncPurchaseChain(activity, actionList, 0, purchaseHandler, curParams);
		chain.setChainParams(curParams.getPreActions());
		chain.setChainOptions(curParams.getAfterActions());
		chain.proceed(platformInfo);
	}

	//正常商品购买流程
	public void launchPurchase(Activity activity, PurchaseAction curParams) {
		//检查渠道是否可用
		if (!getConfigHelper(ComponentType.PURCHASE).checked(curParams.getPlatform()) || !ActivityChecker.isValid(activity)) {
			// Reached when the platform is not enabled for purchases or the Activity is not valid.
			// The action's callback gets code 0, and the message names the platform even when the
			// Activity caused the failure.
			String err = "params is empty or the " + curParams.getPlatform().name() + " jar is not found!";
			curParams.getPurchaseListener().onFailure(0, err);
			return;
		}

		// Config and handler are looked up by the same platform key; the handler map is inherited
		// from BaseComponent.
		PlatformInfo.PlatformConfig platformInfo = PlatformInfo.PURCHASE_PLATFORM_CONFIG.get(curParams.getPlatform());
		PurchaseHandler purchaseHandler = (PurchaseHandler) PURCHASE_HANDLER_MAP.get(curParams.getPlatform());

		// Purchase type 1 with consume mode 2 builds the non-consumable chain, which uses
		// AcknowledgeAction. Type 1 with any other mode, for example 1, builds the consumable
		// chain, which uses ConsumeAction. Type 2 builds the subscription chain. Any other type
		// returns without running a chain or calling the callback.
		if (curParams.getPurchaseInfo().getPurchaseType() == 1) {
			if (curParams.getPurchaseInfo().getConsumeMode() == 2) {//非消耗型
				nonConsumablePurchaseWithActionChainAsync(activity, platformInfo, purchaseHandler, curParams);
			} else {//消耗型
				purchaseWithActionChainAsync(activity, platformInfo, purchaseHandler, curParams);
			}
		} else if (curParams.getPurchaseInfo().getPurchaseType() == 2) {//订阅制商品购买
			subscriptionPurchaseWithActionChain(activity, platformInfo, purchaseHandler, curParams);
		}
	}

	//resume购买
	public void resumePurchase(Activity activity, PurchaseAction curParams) {
		//检查渠道是否可用
		if (!getConfigHelper(ComponentType.PURCHASE).checked(curParams.getPlatform()) || !ActivityChecker.isValid(activity)) {
			// resumePurchase applies the same checks and failure code 0 as launchPurchase.
			String err = "params is empty or the " + curParams.getPlatform().name() + " jar is not found!";
			curParams.getPurchaseListener().onFailure(0, err);
			return;
		}

		PlatformInfo.PlatformConfig platformInfo = PlatformInfo.PURCHASE_PLATFORM_CONFIG.get(curParams.getPlatform());
		PurchaseHandler purchaseHandler = (PurchaseHandler) PURCHASE_HANDLER_MAP.get(curParams.getPlatform());

		// The dispatch rules match launchPurchase; only the type 1 builders differ, using the
		// submit variants whose consume or acknowledge step is deferred.
		if (curParams.getPurchaseInfo().getPurchaseType() == 1) {
			if (curParams.getPurchaseInfo().getConsumeMode() == 2) {//非消耗型
				nonConsumablePurchaseWithActionChainAsyncSubmit(activity,platformInfo,purchaseHandler,curParams);
			} else {//消耗型
				purchaseWithActionChainAsyncSubmit(activity,platformInfo,purchaseHandler,curParams);
			}
		} else if (curParams.getPurchaseInfo().getPurchaseType() == 2) {//订阅制商品购买
			subscriptionPurchaseWithActionChain(activity,platformInfo,purchaseHandler,curParams);
		}
	}

	/**
	 * Synchronous entry with the same checks and dispatch as launchPurchase. Its type 1 chains
	 * fetch the order id mid-chain with GetOrderIdAction and deliver with DeliverAction.
	 */
	public void startPurchase(Activity activity, PurchaseAction curParams) {
		//检查渠道是否可用
		if (!getConfigHelper(ComponentType.PURCHASE).checked(curParams.getPlatform()) || !ActivityChecker.isValid(activity)) {
			String err = "params is empty or the " + curParams.getPlatform().name() + " jar is not found!";
			curParams.getPurchaseListener().onFailure(0, err);
			return;
		}

		PlatformInfo.PlatformConfig platformInfo = PlatformInfo.PURCHASE_PLATFORM_CONFIG.get(curParams.getPlatform());
		PurchaseHandler purchaseHandler = (PurchaseHandler) PURCHASE_HANDLER_MAP.get(curParams.getPlatform());

		if (curParams.getPurchaseInfo().getPurchaseType() == 1) {
			if (curParams.getPurchaseInfo().getConsumeMode() == 2) {//非消耗型
				nonConsumablePurchaseWithActionChain(activity, platformInfo, purchaseHandler, curParams);
			} else {//消耗型
				purchaseWithActionChain(activity, platformInfo, purchaseHandler, curParams);
			}
		} else if (curParams.getPurchaseInfo().getPurchaseType() == 2) {//订阅制商品购买
			subscriptionPurchaseWithActionChain(activity, platformInfo, purchaseHandler, curParams);
		}
	}

	/**
	 * Only the platform check applies here; there is no Activity check, because a plain Context is
	 * accepted. The base ActionChain initialises and then shows in-app messages, and no chain
	 * params or options are copied onto it.
	 */
	public void showInAppMessages(Context context, PurchaseAction curParams) {
		//检查渠道是否可用
		if (!getConfigHelper(ComponentType.PURCHASE).checked(curParams.getPlatform())) {
			String err = "params is empty or the " + curParams.getPlatform().name() + " jar is not found!";
			curParams.getPurchaseListener().onFailure(0, err);
			return;
		}

		PlatformInfo.PlatformConfig platformInfo = PlatformInfo.PURCHASE_PLATFORM_CONFIG.get(curParams.getPlatform());
		PurchaseHandler purchaseHandler = (PurchaseHandler) PURCHASE_HANDLER_MAP.get(curParams.getPlatform());

		List<ChainAction> actionList = new ArrayList<>();
		actionList.add(new InitAction("InitAction"));
		actionList.add(new ShowInAppMsgsAction("ShowInAppMsgsAction"));

		ActionChain chain = new ActionChain(context, actionList, 0, purchaseHandler, curParams);
		chain.proceed(platformInfo);
	}

	//非消耗型商品购买
	private void nonConsumablePurchaseWithActionChainAsync(Activity activity, PlatformInfo.PlatformConfig platformInfo, PurchaseHandler purchaseHandler, PurchaseAction curParams) {
		// Follows the same order as the asynchronous consumable flow, except that
		// AcknowledgeAction replaces ConsumeAction before asynchronous delivery.
		LogHelper.d(TAG, "nonConsumablePurchaseWithActionChainAsync activity=" + activity + " config=" + platformInfo
				+ " purchaseHandler=" + purchaseHandler + " purchaseAction=" + curParams);
		List<ChainAction> actionList = new ArrayList<>();
		actionList.add(new GetOrderIdAsyncAction("GetOrderIdAsyncAction"));
		actionList.add(new InitAction("InitAction"));
		actionList.add(new QueryPurchasesAction("QueryPurchasesAction"));
		actionList.add(new QueryAction("QueryAction"));
		actionList.add(new InAppPurchaseAction("InAppPurchaseAction"));
		actionList.add(new AcknowledgeAction("AcknowledgeAction"));
		actionList.add(new DeliverAsyncAction("DeliverAsyncAction"));

		ActionChain chain = new AsyncPurchaseChain(activity, actionList, 0, purchaseHandler, curParams);
		chain.setChainParams(curParams.getPreActions());
		chain.setChainOptions(curParams.getAfterActions());
		chain.proceed(platformInfo);
	}

	private void nonConsumablePurchaseWithActionChainAsyncSubmit(Activity activity, PlatformInfo.PlatformConfig platformInfo, PurchaseHandler purchaseHandler, PurchaseAction curParams) {
		// Non-consumable counterpart of the resume flow. The list has no acknowledge step;
		// AcknowledgeAction is given to the chain as its only deferred action, just as the
		// consumable variant defers ConsumeAction.
		LogHelper.d(TAG, "nonConsumablePurchaseWithActionChainAsyncSubmit activity=" + activity + " config=" + platformInfo
				+ " purchaseHandler=" + purchaseHandler + " purchaseAction=" + curParams);
		List<ChainAction> actionList = new ArrayList<>();
		actionList.add(new GetOrderIdAsyncAction("GetOrderIdAsyncAction"));
		actionList.add(new InitAction("InitAction"));
		actionList.add(new QueryPurchasesAction("QueryPurchasesAction"));
		actionList.add(new QueryAction("QueryAction"));
		actionList.add(new InAppPurchaseAction("InAppPurchaseAction"));
		actionList.add(new DeliverPutExtAction("DeliverPutExtAction"));

		ActionChain chain = new AsyncSubmitPurchaseChain(activity, actionList, 0, purchaseHandler, curParams);
		chain.setChainParams(curParams.getPreActions());
		chain.setChainOptions(curParams.getAfterActions());
		chain.setDeferredActions(new ChainAction[]{new AcknowledgeAction("AcknowledgeAction")});
		chain.proceed(platformInfo);
	}

	//非消耗型商品购买
	private void nonConsumablePurchaseWithActionChain(Activity activity, PlatformInfo.PlatformConfig platformInfo, PurchaseHandler purchaseHandler, PurchaseAction curParams) {
		// Synchronous non-consumable flow used by startPurchase. It has the same order as the
		// synchronous consumable flow, with AcknowledgeAction in place of ConsumeAction.
		LogHelper.d(TAG, "nonConsumablePurchaseWithActionChain activity=" + activity + " config=" + platformInfo
				+ " purchaseHandler=" + purchaseHandler + " purchaseAction=" + curParams);
		List<ChainAction> actionList = new ArrayList<>();
		actionList.add(new InitAction("InitAction"));
		actionList.add(new QueryPurchasesAction("QueryPurchasesAction"));
		actionList.add(new QueryAction("QueryAction"));
		actionList.add(new GetOrderIdAction("GetOrderIdAction"));
		actionList.add(new InAppPurchaseAction("InAppPurchaseAction"));
		actionList.add(new AcknowledgeAction("AcknowledgeAction"));
		actionList.add(new DeliverAction("DeliverAction"));

		ActionChain chain = new SyncPurchaseChain(activity, actionList, 0, purchaseHandler, curParams);
		chain.setChainParams(curParams.getPreActions());
		chain.setChainOptions(curParams.getAfterActions());
		chain.proceed(platformInfo);
	}

	/**
	 * Calls the handler directly, without any action chain, and forwards the caller's timeout
	 * unchanged. Failures go to the separate resultCallback, not the PurchaseAction's callback.
	 * Code 0 is used both when the platform is not enabled and when the mapped entry is not a
	 * PurchaseHandler, which includes a missing entry, because instanceof is false for null.
	 */
	public void checkExternalContentLinkAvailable(Context context, PurchaseAction purchaseAction, ResultCallback<Integer> resultCallback, long timeoutMs) {
		//检查渠道是否可用
		if (!getConfigHelper(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
			String err = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
			resultCallback.onFailure(0, err);
			return;
		}

		ComponentHandler componentHandler = PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());

		if (componentHandler instanceof PurchaseHandler) {
			PurchaseHandler handler = (PurchaseHandler) componentHandler;
			handler.checkExternalContentLinkAvailable(context, resultCallback, timeoutMs);
		} else {
			//无效
			resultCallback.onFailure(0, "Unsupported checkExternalContentLinkAvailable.");
		}
	}

	/**
	 * Builds a base ActionChain that initialises and then fetches the billing config; no chain
	 * params or options are copied. A failed platform check reports code 0 through the action's
	 * callback.
	 */
	public void queryBillingConfig(Context context, PurchaseAction curParams) {
		//检查渠道是否可用
		if (!getConfigHelper(ComponentType.PURCHASE).checked(curParams.getPlatform())) {
			String err = "params is empty or the " + curParams.getPlatform().name() + " jar is not found!";
			curParams.getPurchaseListener().onFailure(0, err);
			return;
		}

		PlatformInfo.PlatformConfig platformInfo = PlatformInfo.PURCHASE_PLATFORM_CONFIG.get(curParams.getPlatform());
		PurchaseHandler purchaseHandler = (PurchaseHandler) PURCHASE_HANDLER_MAP.get(curParams.getPlatform());

		List<ChainAction> actionList = new ArrayList<>();
		//初始化sdk
		actionList.add(new InitAction("InitAction"));
		actionList.add(new GetBillingConfigAction("GetBillingConfigAction"));
		ActionChain chain = new ActionChain(context, actionList, 0, purchaseHandler, curParams);
		chain.proceed(platformInfo);
	}

    /**
     * Applies both the platform and the Activity checks, then hands the caller's StorePurchaseData
     * list to the store chain without inspecting it here.
     */
    public void purchaseStoreProducts(Activity activity, List<StorePurchaseData> purchaseDatas, PurchaseAction purchaseAction) {
		//检查渠道是否可用
		if (!getConfigHelper(ComponentType.PURCHASE).checked(purchaseAction.getPlatform()) || !ActivityChecker.isValid(activity)) {
			String err = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
			purchaseAction.getPurchaseListener().onFailure(0, err);
			return;
		}

		PlatformInfo.PlatformConfig platformInfo = PlatformInfo.PURCHASE_PLATFORM_CONFIG.get(purchaseAction.getPlatform());
		PurchaseHandler purchaseHandler = (PurchaseHandler) PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());

		storePurchaseWithActionChain(activity, platformInfo, purchaseDatas, purchaseHandler, purchaseAction);
	}

	/**
	 * Uses the same direct-call pattern as the link check, with code 0 on both failure paths; the
	 * callback is typed for a String result.
	 */
	public void createExternalContentLinkToken(Context context, PurchaseAction purchaseAction, ResultCallback<String> resultCallback) {
		//检查渠道是否可用
		if (!getConfigHelper(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
			String err = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
			resultCallback.onFailure(0, err);
			return;
		}

		ComponentHandler componentHandler = PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());

		if (componentHandler instanceof PurchaseHandler) {
			PurchaseHandler handler = (PurchaseHandler) componentHandler;
			handler.createExternalContentLinkToken(context, resultCallback);
		} else {
			//无效
			resultCallback.onFailure(0, "Unsupported createExternalContentLinkToken.");
		}
	}

	/**
	 * No order id is fetched and the list has no InAppPurchaseAction. After init,
	 * QueryPurchases2Action receives the caller's list, and the consume and deliver steps follow
	 * on a StorePurchaseChain that gets the chain params and options.
	 */
	private void storePurchaseWithActionChain(Activity activity, PlatformInfo.PlatformConfig platformInfo, List<StorePurchaseData> purchaseDatas,
											  PurchaseHandler purchaseHandler, PurchaseAction curParams) {
		List<ChainAction> actionList = new ArrayList<>();
		//初始化sdk
		actionList.add(new InitAction("InitAction"));
		//查询购买列表
		actionList.add(new QueryPurchases2Action("QueryPurchases2Action", purchaseDatas));
		//消耗补单
		actionList.add(new ConsumeAction("ConsumeAction"));
		//补单回调
		actionList.add(new DeliverAction("DeliverAction"));

		ActionChain chain = new StorePurchaseChain(activity, actionList, 0, purchaseHandler, curParams);
		chain.setChainParams(curParams.getPreActions());
		chain.setChainOptions(curParams.getAfterActions());
		chain.proceed(platformInfo);
	}

	/**
	 * Ends silently on a null action or a platform that is not enabled, since there is no
	 * callback. The handler's disposePurchase runs only when the mapped entry is a
	 * PurchaseHandler.
	 */
	public void disposePurchase(PurchaseAction curParams) {
		//释放资源
		if (curParams == null)
			return;

		//检查渠道是否可用
		if (getConfigHelper(ComponentType.PURCHASE).checked(curParams.getPlatform())) {
			ComponentHandler componentHandler = PURCHASE_HANDLER_MAP.get(curParams.getPlatform());
			if (componentHandler instanceof PurchaseHandler) {
				((PurchaseHandler) componentHandler).disposePurchase();
			}
		}
	}

	/**
	 * Returns without effect on a null action or a platform that fails the check; otherwise it
	 * passes the context to the platform handler's prepare.
	 */
	public void prepare(Context context, PurchaseAction curParams) {
		if (curParams == null)
			return;

		//检查渠道是否可用
		if (getConfigHelper(ComponentType.PURCHASE).checked(curParams.getPlatform())) {
			ComponentHandler componentHandler = PURCHASE_HANDLER_MAP.get(curParams.getPlatform());
			((PurchaseHandler) componentHandler).prepare(context);
		}
	}

	/**
	 * Reports code 0 on the action's callback when the platform is not enabled. Otherwise it
	 * passes the application context instead of the caller's context, so the chain keeps no
	 * reference to an Activity passed in.
	 */
	public void consumePurchases(Context context, PurchaseAction purchaseAction) {
		//检查渠道是否可用
		if (!getConfigHelper(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
			String err = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
			purchaseAction.getPurchaseListener().onFailure(0, err);
			return;
		}

		PlatformInfo.PlatformConfig platformInfo = PlatformInfo.PURCHASE_PLATFORM_CONFIG.get(purchaseAction.getPlatform());
		PurchaseHandler purchaseHandler = (PurchaseHandler) PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());
		consumeListWithActionChain(context.getApplicationContext(), platformInfo, purchaseHandler, purchaseAction);
	}

	/**
	 * After init and the purchase query, ConsumeListAction runs and then SubsAckListAction, on a
	 * RestorePurchaseChain. Unlike the purchase chains, it copies no chain params or options.
	 */
	private void consumeListWithActionChain(Context context, PlatformInfo.PlatformConfig platformInfo, PurchaseHandler purchaseHandler, PurchaseAction curParams) {

		List<ChainAction> actionList = new ArrayList<>();
		//初始化sdk
		actionList.add(new InitAction("InitAction"));
		//查询购买列表
		actionList.add(new QueryPurchasesAction("QueryPurchasesAction"));
		//消耗商品列表
		actionList.add(new ConsumeListAction("ConsumeListAction"));
		//订阅制商品确认
		actionList.add(new SubsAckListAction("SubsAckListAction"));

		ActionChain chain = new RestorePurchaseChain(context, actionList, 0, purchaseHandler, curParams);
		chain.proceed(platformInfo);
	}

	public void queryProductList(Context context, int productType, List<String> productIds, PurchaseAction curParams) {
		//检查渠道是否可用
		if (!getConfigHelper(ComponentType.PURCHASE).checked(curParams.getPlatform())) {
			String err = "params is empty or the " + curParams.getPlatform().name() + " jar is not found!";
			// The failure code depends on the product type: productType 2 gives 20011, and any
			// other value, such as 1, gives 20010. Every other entry point uses 0.
			int code = productType == 2 ? 20011 : 20010;
			curParams.getPurchaseListener().onFailure(code, err);
			return;
		}

		PurchaseHandler purchaseHandler = (PurchaseHandler) PURCHASE_HANDLER_MAP.get(curParams.getPlatform());
		PlatformInfo.PlatformConfig platformInfo = PlatformInfo.PURCHASE_PLATFORM_CONFIG.get(curParams.getPlatform());

		List<ChainAction> actionList = new ArrayList<>();
		//初始化sdk
		actionList.add(new InitAction("InitAction"));
		// productType and productIds go to QueryProductListAction as given; the id list is not
		// checked here for null or emptiness.
		actionList.add(new QueryProductListAction("QueryProductListAction", productType, productIds));
		ActionChain chain = new ActionChain(context, actionList, 0, purchaseHandler, curParams);
		chain.proceed(platformInfo);
	}

	/**
	 * Uses the same direct-call pattern as the external link check: the timeout is passed through,
	 * and both failure paths report code 0 on resultCallback.
	 */
	public void checkAltBillingAvailable(Context context, PurchaseAction purchaseAction, ResultCallback<Integer> resultCallback, long timeoutMs) {
		//检查渠道是否可用
		if (!getConfigHelper(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
			String err = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
			resultCallback.onFailure(0, err);
			return;
		}

		ComponentHandler componentHandler = PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());

		if (componentHandler instanceof PurchaseHandler) {
			PurchaseHandler handler = (PurchaseHandler) componentHandler;
			handler.checkAltBillingAvailable(context, resultCallback, timeoutMs);
		} else {
			//无效
			resultCallback.onFailure(0, "Unsupported checkAltBillingAvailable.");
		}
	}

	/**
	 * Accepts an Activity but does not run ActivityChecker before handing it to the handler,
	 * unlike the purchase entry points.
	 */
	public void showAltBillingDialog(Activity activity, PurchaseAction purchaseAction, ResultCallback<Integer> resultCallback) {
		//检查渠道是否可用
		if (!getConfigHelper(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
			String err = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
			resultCallback.onFailure(0, err);
			return;
		}

		ComponentHandler componentHandler = PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());

		if (componentHandler instanceof PurchaseHandler) {
			PurchaseHandler handler = (PurchaseHandler) componentHandler;
			handler.showAltBillingDialog(activity, resultCallback);
		} else {
			//无效
			resultCallback.onFailure(0, "Unsupported showAltBillingDialog.");
		}
	}

	/**
	 * Uses the same direct-call pattern: code 0 both when the platform is not enabled and when the
	 * mapped entry is not a PurchaseHandler.
	 */
	public void createAltBillingToken(Context context, PurchaseAction purchaseAction, ResultCallback<String> resultCallback) {
		//检查渠道是否可用
		if (!getConfigHelper(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
			String err = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
			resultCallback.onFailure(0, err);
			return;
		}

		ComponentHandler componentHandler = PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());

		if (componentHandler instanceof PurchaseHandler) {
			PurchaseHandler handler = (PurchaseHandler) componentHandler;
			handler.createAltBillingToken(context, resultCallback);
		} else {
			//无效
			resultCallback.onFailure(0, "Unsupported createAltBillingToken.");
		}
	}

	/**
	 * Has no callback, like disposePurchase, so a null action, a platform that fails the check or
	 * a non-PurchaseHandler entry all end silently.
	 */
	public void finishPurchase(PurchaseAction curParams) {
		if (curParams == null)
			return;

		//检查渠道是否可用
		if (!getConfigHelper(ComponentType.PURCHASE).checked(curParams.getPlatform()))
			return;

		ComponentHandler componentHandler = PURCHASE_HANDLER_MAP.get(curParams.getPlatform());
		if (componentHandler instanceof PurchaseHandler) {
			((PurchaseHandler) componentHandler).finishPurchase();
		}
	}

	/**
	 * Passes the URI, link type, launch mode and token to the handler unchanged, and makes no
	 * Activity check. The failure paths report code 0 on resultCallback.
	 */
	public void launchExternalContentLink(Activity activity, PurchaseAction purchaseAction, Uri finalUri, int linkType,
										  int launchMode, String token, ResultCallback<Integer> resultCallback) {
		//检查渠道是否可用
		if (!getConfigHelper(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
			String err = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
			resultCallback.onFailure(0, err);
			return;
		}

		ComponentHandler componentHandler = PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());

		if (componentHandler instanceof PurchaseHandler) {
			PurchaseHandler handler = (PurchaseHandler) componentHandler;
			handler.launchExternalContentLink(activity, finalUri, linkType, launchMode, token, resultCallback);
		} else {
			//无效
			resultCallback.onFailure(0, "Unsupported launchExternalContentLink.");
		}
	}

	/**
	 * Forwards the Activity result unchanged to the platform handler once the action is non-null
	 * and the platform passes the check; otherwise it returns silently.
	 */
	public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data, PurchaseAction curParams) {
		if (curParams == null)
			return;
		//检查渠道是否可用
		if (getConfigHelper(ComponentType.PURCHASE).checked(curParams.getPlatform())) {
			ComponentHandler componentHandler = PURCHASE_HANDLER_MAP.get(curParams.getPlatform());
			((PurchaseHandler) componentHandler).handleActivityResult(activity, requestCode, resultCode, data);
		}
	}

}
