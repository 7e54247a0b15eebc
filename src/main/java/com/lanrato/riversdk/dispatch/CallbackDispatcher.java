package com.lanrato.riversdk.dispatch;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.util.MainThreadDispatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a purchase result to the game's callback on the main thread: the code, "msg", the
 * product id of the purchase (when known) and the extra values as strings.
 */
public class CallbackDispatcher {
    private static final String TAG = "CallbackDispatcher";

    public static void dispatch(PurchaseInfo purchaseInfo, final int code, String msg, Map<String, Object> extra, final SDKCallback callback) {
        if (callback == null) {
            LogHelper.w(TAG, "no callback for code " + code + " msg " + msg);
            return;
        }
        final Map<String, String> params = new HashMap<>();
        if (extra != null) {
            for (Map.Entry<String, Object> e : extra.entrySet()) {
                params.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
            }
        }
        if (purchaseInfo != null && purchaseInfo.getProductId() != null) {
            params.put("productId", purchaseInfo.getProductId());
        }
        params.put("msg", msg == null ? "" : msg);
        MainThreadDispatcher.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(code, params);
            }
        });
    }
}
