/*
 * Runs one purchase from the screen's bundle. It reads the purchase info and platform, asks
 * BillingConfigManager's business to buy, and turns the business's four outcomes into one result
 * for the game's PURCHASE callback through CallbackDispatcher. The codes are 1 for success, 0 for
 * failure or error and -1 for cancel. The first result wins, and after dispatching it the hosting
 * activity is finished.
 */
package com.lanrato.riversdk.global.purchase.view;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.billing.BillingConfigManager;
import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.dispatch.CallbackDispatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * The global build's purchase view, shown by GooglePlayV3Activity: it buys the requested product
 * through the purchase business once, hands the result to the game's purchase callback and closes
 * the screen.
 */
public class GlobalPurchaseView extends IView {
    private static final String TAG = "GlobalPurchaseView";
    private PurchaseInfo purchaseInfo;
    /**
     * Stops a second onCreate on the same view from starting a second purchase.
     */
    private boolean started;
    /**
     * Set by the first answer. Afterwards a late business result or a back press can neither reach
     * the game a second time nor finish the activity again.
     */
    private boolean answered;

    public GlobalPurchaseView(Activity activity, Bundle bundle) {
        super(activity, bundle);
    }

    @Override
    public void onCreate(Activity activity) {
        if (started) {
            return;
        }
        started = true;
        // A missing bundle, or either key missing, gives code 0 with the 10007 message, and the
        // business is never called.
        purchaseInfo = mBundle == null ? null : (PurchaseInfo) mBundle.getSerializable("PURCHASEINFO");
        Platform platform = mBundle == null ? null : (Platform) mBundle.getSerializable("PURCHASE_PLATFORM");
        if (purchaseInfo == null || platform == null) {
            answer(0, "[10007]purchaseInfo is null", null);
            return;
        }
        BillingConfigManager.getBusiness().purchaseProduct(activity, platform, purchaseInfo, new ResultCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                // The result bundle's entries are copied into a map for the dispatcher, so a null
                // result still yields an empty map rather than null.
                Map<String, Object> extra = new HashMap<>();
                if (result != null) {
                    for (String key : result.keySet()) {
                        extra.put(key, result.get(key));
                    }
                }
                answer(1, "success", extra);
            }

            @Override
            public void onFailure(int code, String msg) {
                answer(0, msg, null);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extra) {
                answer(0, msg, extra);
            }

            @Override
            public void onCancel() {
                answer(-1, "[1]user cancel", null);
            }
        });
    }

    private void answer(int code, String msg, Map<String, Object> extra) {
        if (answered) {
            return;
        }
        answered = true;
        LogHelper.d(TAG, "purchase result " + code + " " + msg);
        CallbackDispatcher.dispatch(purchaseInfo, code, msg, extra,
                SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE));
        mActivity.finish();
    }

    /**
     * Back counts as a user cancel, with the same code and text as the business's own cancel.
     */
    @Override
    public void onBackPressed() {
        answer(-1, "[1]user cancel", null);
    }
}
