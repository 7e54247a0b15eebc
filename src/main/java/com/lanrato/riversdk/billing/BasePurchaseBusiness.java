package com.lanrato.riversdk.billing;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.preference.RoleData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchase calls the SDK API makes on the store business. Until a store business is joined,
 * this one answers every purchase and price query with code 0 "no store business".
 */
public class BasePurchaseBusiness {
    public static final String NO_STORE = "no store business";

    public void init(Context context, Object args) {
    }

    public void resumePurchase(Activity activity, RoleData roleData) {
    }

    public void startPurchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback) {
        if (callback != null) {
            Map<String, String> map = new HashMap<>();
            map.put("msg", NO_STORE);
            callback.onResult(0, map);
        }
    }

    public void querySkuDetails(Context context, int type, List<String> skuList, ResponseCallback<Map<String, String>> callback) {
        callback.onFailure(0, NO_STORE);
    }
}
