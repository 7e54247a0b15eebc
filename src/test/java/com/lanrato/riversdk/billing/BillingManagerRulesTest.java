package com.lanrato.riversdk.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.alvelor.mysdk.MyActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.lanrato.riversdk.callback.ResultCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The Play billing engine's rules: cancel, signature check, consume. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerRulesTest {
    private static final String GEM = "{\"productId\":\"gem_100\",\"type\":\"inapp\",\"title\":\"100 gems\","
            + "\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$0.99\"}}";

    /** Records what a callback heard: "success", "failure code msg", "error code msg", "cancel". */
    static class Heard<T> implements ResultCallback<T> {
        String what;
        T value;

        public void onSuccess(T result) {
            what = "success";
            value = result;
        }

        public void onFailure(int code, String msg) {
            what = "failure " + code + " " + msg;
        }

        public void onError(int code, String msg, Map<String, Object> extra) {
            what = "error " + code + " " + msg;
        }

        public void onCancel() {
            what = "cancel";
        }
    }

    @After
    public void tearDown() {
        BillingClient.reset();
    }

    private Heard<Purchase> buy(KeyPair appKey, KeyPair storeKey) throws Exception {
        Activity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        BillingClient.declareProduct(GEM);
        BillingClient.setSigningKey(storeKey.getPrivate());
        BillingManager manager = new BillingManager();
        Heard<Integer> init = new Heard<>();
        manager.init(activity, Base64.encodeToString(appKey.getPublic().getEncoded(), Base64.NO_WRAP), init);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("success", init.what);
        Heard<List<ProductDetails>> products = new Heard<>();
        manager.queryProducts(activity, Collections.singletonList("gem_100"), BillingClient.ProductType.INAPP, products);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("$0.99", products.value.get(0).getOneTimePurchaseOfferDetails().getFormattedPrice());
        Heard<Purchase> bought = new Heard<>();
        manager.launchPurchaseFlow(activity, products.value.get(0), "", "trans-1", "user-1", bought);
        shadowOf(Looper.getMainLooper()).idle();
        if ("success".equals(bought.what)) {
            Heard<Purchase> consumed = new Heard<>();
            manager.consumePurchase(activity, bought.value, consumed);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("success", consumed.what);
        }
        return bought;
    }

    @Test
    public void unpaidIsCancelledAndPaidIsVerifiedThenConsumed() throws Exception {
        KeyPair key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Heard<Purchase> unpaid = buy(key, key);
        assertTrue(unpaid.what, unpaid.what.startsWith("failure 20030 [1]"));

        BillingClient.setPaid(true);
        Heard<Purchase> paid = buy(key, key);
        assertEquals("success", paid.what);
        assertNotNull(paid.value.getAccountIdentifiers());
        assertEquals("trans-1", paid.value.getAccountIdentifiers().getObfuscatedProfileId());
        assertEquals(Collections.singletonList(paid.value.getPurchaseToken()), BillingClient.consumedTokens());
    }

    @Test
    public void purchaseSignedWithAnotherKeyIsRefused() throws Exception {
        BillingClient.setPaid(true);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        Heard<Purchase> bought = buy(generator.generateKeyPair(), generator.generateKeyPair());
        assertTrue(bought.what, bought.what.startsWith("failure 20030 [10054]"));
        assertTrue(BillingClient.consumedTokens().isEmpty());
    }
}
