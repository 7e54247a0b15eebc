/*
 * Tests of the Google Play PurchaseHandler at route "/googleplay/purchasev9", run against the
 * BillingClient class from com.android.billingclient.api. The test sets that class's static
 * products, signing key and paid switch, and reset clears them after each test. connect declares
 * both products, signs purchases with the store key, gives PlatformInfo the app's public key and
 * restarts billing. buy builds an order and starts the purchase. Callbacks arrive only once idle()
 * runs the main looper, so every call is followed by idle() before its Heard is checked.
 */
package com.lanrato.riversdk.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.alvelor.mysdk.MyActivity;
import com.android.billingclient.api.BillingClient;
import com.lanrato.riversdk.callback2.PurchaseListener;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.model.PurchaseOrder;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.router.Router;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The Google Play purchase handler on its route, over the billing engine and the Play stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingTest {
    /**
     * A one-time product at 990000 micros, which is 990000 / 1,000,000 = 0.99 in USD, shown as
     * "$0.99".
     */
    private static final String GEM = "{\"productId\":\"gem_100\",\"type\":\"inapp\",\"title\":\"100 gems\","
            + "\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$0.99\"}}";
    /**
     * A subscription whose first pricing phase is free (0 micros) and whose second costs 4990000
     * micros (4.99 EUR); the test expects the paid phase to set the price.
     */
    private static final String VIP = "{\"productId\":\"vip\",\"type\":\"subs\",\"title\":\"VIP\",\"subscriptionOfferDetails\":"
            + "[{\"offerIdToken\":\"t\",\"pricingPhases\":[{\"priceAmountMicros\":0},{\"priceAmountMicros\":4990000,"
            + "\"priceCurrencyCode\":\"EUR\",\"formattedPrice\":\"4,99 €\"}]}]}";

    /** Records what a listener heard: "success", "failure code msg", "error code msg", "cancel". */
    static class Heard<T> implements PurchaseListener<T> {
        /**
         * The last callback in text form; value is set only on success.
         */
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

    private final Activity activity = Robolectric.buildActivity(MyActivity.class).setup().get();

    @After
    public void tearDown() {
        BillingClient.reset();
    }

    private static void idle() {
        // Runs every task already queued on the main looper, which is where the billing callbacks
        // are posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PurchaseHandler connect(KeyPair appKey, KeyPair storeKey) throws Exception {
        BillingClient.declareProduct(GEM);
        BillingClient.declareProduct(VIP);
        // Purchases are signed with the store's private key and checked against the app key's
        // Base64 X.509 encoding without line breaks; the check passes only when the two come from
        // one key pair.
        BillingClient.setSigningKey(storeKey.getPrivate());
        PlatformInfo.initGooglePlay(Base64.encodeToString(appKey.getPublic().getEncoded(), Base64.NO_WRAP));
        PurchaseHandler handler = (PurchaseHandler) Router.getInstance().getRoute("/googleplay/purchasev9").getTarget();
        // the SDK's own purchase-history check may have connected with the app's key: start afresh
        idle();
        handler.release(activity);
        Heard<Integer> init = new Heard<>();
        // Billing is set up from the GOOGLEPLAY entry that initGooglePlay has just filled.
        handler.initBilling(activity, PlatformInfo.PURCHASE_PLATFORM_CONFIG.get(PlatformInfo.Platform.GOOGLEPLAY), init);
        idle();
        assertEquals("success", init.what);
        return handler;
    }

    private Heard<StorePurchaseData> buy(PurchaseHandler handler, PurchaseProductDetails product) {
        PurchaseOrder order = new PurchaseOrder();
        order.setProductDetails(product);
        // The transaction id comes back as the purchase's developer payload, as the success test
        // checks.
        order.setTransId("trans-1");
        order.setUserId("user-1");
        // Type 1 is the in-app kind and type 2 the subscription kind, matching the two product
        // queries below.
        order.setPurchaseType(1);
        Heard<StorePurchaseData> bought = new Heard<>();
        handler.startPurchase(activity, order, bought);
        idle();
        return bought;
    }

    @Test
    public void pricesThenUnpaidCancelsAndPaidIsConsumed() throws Exception {
        // One key pair for both sides, so the purchase signature verifies.
        KeyPair key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        PurchaseHandler handler = connect(key, key);
        Heard<List<PurchaseProductDetails>> inapp = new Heard<>();
        // Three ids of type 1 give one result: "vip" is a subscription and "unknown" was never
        // declared.
        handler.queryProductDetailsByType(activity, 1, Arrays.asList("gem_100", "vip", "unknown"), inapp);
        Heard<List<PurchaseProductDetails>> subs = new Heard<>();
        handler.queryProductDetailsByType(activity, 2, Collections.singletonList("vip"), subs);
        idle();
        assertEquals(1, inapp.value.size());
        PurchaseProductDetails gem = inapp.value.get(0);
        assertEquals("gem_100 $0.99 USD 990000", gem.getProductId() + " " + gem.getPrice() + " " + gem.getCurrencyCode() + " " + gem.getPriceMicros());
        // the first paid phase prices a subscription
        assertEquals("4,99 € 2", subs.value.get(0).getPrice() + " " + subs.value.get(0).getPurchaseType());

        Heard<StorePurchaseData> unpaid = buy(handler, gem);
        // With the paid switch off, the purchase fails with code 20030 and a message starting
        // "[1]".
        assertTrue(unpaid.what, unpaid.what.startsWith("failure 20030 [1]"));

        userPays();
        Heard<StorePurchaseData> paid = buy(handler, gem);
        assertEquals("success", paid.what);
        assertEquals("gem_100 trans-1 1", paid.value.getProductId() + " " + paid.value.getDeveloperPayload() + " " + paid.value.getPurchaseType());
        Heard<StorePurchaseData> consumed = new Heard<>();
        // Consuming records the purchase token, so consumedTokens holds exactly this one token.
        handler.consumePurchase(activity, paid.value, consumed);
        idle();
        assertEquals("success", consumed.what);
        assertEquals(Collections.singletonList(paid.value.getPurchaseToken()), BillingClient.consumedTokens());
    }

    @Test
    public void purchaseSignedWithAnotherKeyIsRefused() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // Two different pairs, so the store's signature cannot be checked with the app's key.
        PurchaseHandler handler = connect(generator.generateKeyPair(), generator.generateKeyPair());
        Heard<PurchaseProductDetails> gem = new Heard<>();
        handler.queryProductDetails(activity, "gem_100", gem);
        idle();
        userPays();
        Heard<StorePurchaseData> bought = buy(handler, gem.value);
        // The unverifiable purchase fails with code 20030 and a message starting "[10054]".
        assertTrue(bought.what, bought.what.startsWith("failure 20030 [10054]"));
    }

    /** The one way to a paying user: the test sets the store stand-in's private switch itself. */
    private static void userPays() throws Exception {
        // "paid" is a private static field, so it is set through reflection with a null target.
        java.lang.reflect.Field paid = BillingClient.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.setBoolean(null, true);
    }
}
