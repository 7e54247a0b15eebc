/*
 * Tests PurchaseAction.queryProductList against Google Play and against an unconfigured ONESTORE.
 * The first test declares one product on BillingClient and queries two ids. It expects a
 * JSONObject keyed by product id that holds only the declared product, with its price and
 * currency. The second expects the refusal to arrive at once. Both report through the shared
 * listener field, which keeps the last callback in heard and, on success, the result in products.
 */
package com.lanrato.riversdk.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alvelor.mysdk.MyActivity;
import com.android.billingclient.api.BillingClient;
import com.lanrato.riversdk.callback.ResultCallback;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

/** A purchase request through the flow controller and its step chain, to the store's handler. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {
    private final Activity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
    private String heard;
    private JSONObject products;

    private final ResultCallback<JSONObject> listener = new ResultCallback<JSONObject>() {
        public void onSuccess(JSONObject result) {
            heard = "success";
            products = result;
        }

        public void onFailure(int code, String msg) {
            heard = "failure " + code + " " + msg;
        }

        public void onError(int code, String msg, Map<String, Object> extra) {
            // Errors keep only their code, so they read differently from failures.
            heard = "error " + code;
        }

        public void onCancel() {
            heard = "cancel";
        }
    };

    @After
    public void tearDown() {
        BillingClient.reset();
    }

    @Test
    public void productListIsTheStoresProductsByIdWithTheirPrices() throws Exception {
        BillingClient.declareProduct("{\"productId\":\"gem_100\",\"type\":\"inapp\",\"title\":\"100 gems\",\"oneTimePurchaseOfferDetails\":"
                + "{\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$0.99\"}}");
        PlatformInfo.initGooglePlay("");
        new PurchaseAction().setPlatform(PlatformInfo.Platform.GOOGLEPLAY).setPurchaseListener(listener)
                .queryProductList(activity, 1, Arrays.asList("gem_100", "gem_500"));
        // The product query answers only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("success", heard);
        // "gem_500" was never declared, so the result has one key.
        assertEquals(1, products.length());
        assertEquals("$0.99", products.getJSONObject("gem_100").getString("price"));
        assertEquals("USD", products.getJSONObject("gem_100").getString("currencyCode"));
    }

    @Test
    public void aStoreWithoutItsSettingsIsRefusedWithTheQueryStage() {
        // The ONESTORE entry exists but is not configured, and that is the case under test.
        assertFalse(PlatformInfo.PURCHASE_PLATFORM_CONFIG.get(PlatformInfo.Platform.ONESTORE).isConfigured());
        new PurchaseAction().setPlatform(PlatformInfo.Platform.ONESTORE).setPurchaseListener(listener)
                .queryProductList(activity, 2, Arrays.asList("vip"));
        // The refusal comes synchronously, with no idle, and its message names the platform.
        assertEquals("failure 20011 params is empty or the ONESTORE jar is not found!", heard);
    }
}
