/*
 * Keeps store purchases in the resupply database and sends them to the server for delivery through
 * the billing business. savePurchases writes the rows, updatePurchases later changes only their
 * consume status, and bind records in memory which PurchaseInfo each purchase belongs to. deliver
 * reads that binding and, on success, marks the row, so isDelivered answers true from then on. The
 * binding map lives only in memory, so it lasts only while the process runs.
 */
package com.lanrato.riversdk.report;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrato.riversdk.billing.BillingConfigManager;
import com.lanrato.riversdk.billing.StorePurchaseResult;
import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.db.ResupplyDBHelper;
import com.lanrato.riversdk.provider.PurchaseProcessorProvider;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the store's purchases in the resupply database (one row per store order) and delivers the
 * ones the server has not taken yet, with the player they were bound to. A row's EXT is "delivered"
 * once the server took the purchase; CONSUME_STATUS is 1 once the store consumed it.
 */
public class PurchaseReportManager {
    private static final String TAG = "PurchaseReportManager";
    /**
     * The EXT value written after a successful delivery; isDelivered compares against exactly this
     * text.
     */
    private static final String DELIVERED = "delivered";
    private static final PurchaseReportManager INSTANCE = new PurchaseReportManager();
    /**
     * Filled only by bind; a ConcurrentHashMap rejects null, so binding with a null PurchaseInfo
     * throws NullPointerException.
     */
    private final Map<StorePurchaseData, PurchaseInfo> owners = new ConcurrentHashMap<>();
    private ResupplyDBHelper dbHelper;

    public static PurchaseReportManager getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the helper on first use with the application context; synchronized, so two threads
     * can't create two helpers at once.
     */
    private synchronized SQLiteDatabase db() {
        if (dbHelper == null) {
            dbHelper = new ResupplyDBHelper(RiverSDKApplicationProxy.getContext());
        }
        return dbHelper.getWritableDatabase();
    }

    public void bind(List<StorePurchaseData> purchases, PurchaseInfo purchaseInfo) {
        for (StorePurchaseData purchase : purchases) {
            owners.put(purchase, purchaseInfo);
        }
    }

    public void savePurchases(List<StorePurchaseData> purchases) {
        for (StorePurchaseData p : purchases) {
            ContentValues values = new ContentValues();
            values.put("PLATFORM", p.getPlatform() == null ? "" : p.getPlatform().name());
            values.put("ORDER_ID", p.getOrderId());
            values.put("PACKAGE_NAME", p.getPackageName());
            values.put("PRODUCT_ID", p.getProductId());
            values.put("DEVELOPER_PAYLOAD", p.getDeveloperPayload());
            values.put("PURCHASE_STATE", p.getPurchaseState());
            values.put("SIGNATURE", p.getSignature());
            values.put("ORIGIN_PURCHASE_DATA", p.getOriginPurchaseData());
            values.put("PURCHASE_TYPE", p.getPurchaseType());
            values.put("PURCHASE_TOKEN", p.getPurchaseToken());
            values.put("CONSUME_STATUS", p.getConsumeStatus());
            values.put("CONSUME_MODE", p.getConsumeMode());
            // TIMESTAMP is the save time in epoch milliseconds, stored as text, not the store's
            // purchase time.
            values.put("TIMESTAMP", String.valueOf(System.currentTimeMillis()));
            // With CONFLICT_IGNORE, a row the table's constraints reject is skipped instead of
            // raising an error, so saving a purchase that is already present keeps the old row and
            // its EXT mark.
            db().insertWithOnConflict(ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    public void updatePurchases(List<StorePurchaseData> purchases) {
        for (StorePurchaseData p : purchases) {
            ContentValues values = new ContentValues();
            values.put("CONSUME_STATUS", p.getConsumeStatus());
            // Only CONSUME_STATUS changes, matched by store order id; a purchase with no saved row
            // updates nothing and raises no error.
            db().update(ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA, values, "ORDER_ID = ?", new String[]{p.getOrderId()});
        }
    }

    public boolean isDelivered(StorePurchaseData purchase) {
        try (Cursor c = db().query(ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA, new String[]{"EXT"}, "ORDER_ID = ?",
                new String[]{purchase.getOrderId()}, null, null, null)) {
            // No row, or a row whose EXT is anything but delivered (null included), gives false;
            // the try block closes the cursor either way.
            return c.moveToFirst() && DELIVERED.equals(c.getString(0));
        }
    }

    /**
     * Purchases the server has not taken are delivered now: the order they name (their developer
     * payload) already holds the player, known in the game or not.
     */
    public void checkUnfinished(List<StorePurchaseData> purchases, boolean hasRole) {
        LogHelper.i(TAG, purchases.size() + " unfinished purchase(s), player in game: " + hasRole);
        for (StorePurchaseData purchase : purchases) {
            // Each purchase is sent on its own, and results come back through callbacks, so this
            // can return before any delivery finishes.
            deliver(purchase);
        }
    }

    /**
     * Purchases the server already took are delivered again while a player is in the game (the
     * server takes each order once), so the game gets what a broken earlier run lost.
     */
    public void resupply(List<StorePurchaseData> purchases, boolean hasRole, PurchaseProcessorProvider provider) {
        // Without a player in the game, nothing is sent.
        if (hasRole) {
            for (StorePurchaseData purchase : purchases) {
                deliver(purchase);
            }
        }
    }

    private void deliver(final StorePurchaseData purchase) {
        // The PurchaseInfo comes from bind, so a purchase that was never bound is sent with null;
        // the extra Bundle is always null here.
        BillingConfigManager.getBusiness().deliver(RiverSDKApplicationProxy.getCurrentActivity(), owners.get(purchase), purchase, null,
                new ResultCallback<StorePurchaseResult>() {
                    @Override
                    public void onSuccess(StorePurchaseResult result) {
                        // Only success marks the row delivered, so after a failure, error or
                        // cancel, isDelivered stays false for that order and it can be sent again
                        // later.
                        ContentValues values = new ContentValues();
                        values.put("EXT", DELIVERED);
                        db().update(ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA, values, "ORDER_ID = ?", new String[]{purchase.getOrderId()});
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        LogHelper.w(TAG, "resupply " + purchase.getOrderId() + " failed: [" + code + "]" + msg);
                    }

                    @Override
                    public void onError(int code, String msg, Map<String, Object> extra) {
                        onFailure(code, msg);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }
}
