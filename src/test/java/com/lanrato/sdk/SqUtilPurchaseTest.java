/*
 * End-to-end Robolectric purchase tests: Unity's calls go through SqUtil, the BillingClient the
 * tests control, and a RiverStandInServer's servers. setUp signs store purchases with a fresh RSA
 * key, gives the SDK its public half as GOOGLE_API_KEY, declares one product, resets the SDK,
 * releases any open store connection and auto-logs in the saved account ann. A test sets
 * BillingClient's static paid flag to have the store pay instead of cancel, buys through buyGems,
 * then checks Unity's rechargeSuccess_ or rechageFail_ message, the recorded requests and orders,
 * and the consumed tokens. tearDown restores the shared config the tests change.
 */
package com.lanrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.alvelor.mysdk.MyActivity;
import com.android.billingclient.api.BillingClient;
import com.lanrato.riversdk.config.ServerConfig;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.privacy.PrivacyManager;
import com.lanrato.riversdk.router.Router;
import com.lanrato.riversdk.billing.BillingConfigManager;
import com.lanrato.riversdk.callback2.PurchaseListener;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseOrder;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase3.AsyncModeUtils;
import com.lanrato.standin.RiverStandInServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** P1, P2 and P3 from Unity's calls: a signed-in player buys through the SDK, the Play stand-in and the payment server. */
@RunWith(RobolectricTestRunner.class)
public class SqUtilPurchaseTest {
    /**
     * Play product JSON for gem_100: priceAmountMicros 990000 is $0.99, and that micro value, not
     * the formatted price, is what the SDK submits as localMoney.
     */
    private static final String GEM = "{\"productId\":\"gem_100\",\"type\":\"inapp\",\"title\":\"100 gems\","
            + "\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$0.99\"}}";
    private static final String FAIL = "AndroidBright SDKEvent rechageFail_";
    private static final String SUCCESS = "AndroidBright SDKEvent rechargeSuccess_";
    private RiverStandInServer server;
    private ActivityController<MyActivity> controller;
    private MyActivity activity;
    private KeyPair key;

    @Before
    public void setUp() throws Exception {
        server = new RiverStandInServer(0).addGame(SDKConfig.PRODUCTID, SDKConfig.SECRETKEY)
                .addAccount(SDKConfig.PRODUCTID, "ann", "pw-ann").start();
        Context app = RuntimeEnvironment.getApplication();
        // Servers 1, 5 and 7 all point at the same server, which records each request with its
        // server id and path.
        app.getSharedPreferences(ServerConfig.PREFS, Context.MODE_PRIVATE).edit().putString("server.1", server.baseUrl(1))
                .putString("server.5", server.baseUrl(5)).putString("server.7", server.baseUrl(7)).commit();
        // the store signs with the private half of the key the app checks purchases with
        key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        BillingClient.setSigningKey(key.getPrivate());
        // The public key's X.509 encoding goes in as Base64 without line breaks, so the app
        // verifies exactly what the private half signed.
        SDKInformation.getInstance().getConfigMap().put("GOOGLE_API_KEY", Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP));
        BillingClient.declareProduct(GEM);
        SqUtil.riverSDKApi = null;
        SqUtil.isCreate = false;
        UserInformation.getInstance().clearInfo(app);
        UnityPlayer.sentMessages.clear();
        // The controller is kept so a test can drive the activity's lifecycle later.
        controller = Robolectric.buildActivity(MyActivity.class).setup();
        activity = controller.get();
        SqUtil.Init(activity);
        // a store connection left from another run still holds that run's key
        SqUtilStartTest.await(() -> true);
        ((PurchaseHandler) Router.getInstance().getRoute("/googleplay/purchasev9").getTarget()).release(activity);
        // A saved account with auto login on lets sqSDKAutoLogin sign ann in; waiting for
        // loginSuccess_ means each test starts signed in.
        PrivacyManager.getInstance().saveAccount(activity, "ann", "pw-ann", UserType.NORMAL_TYPE);
        PrivacyManager.getInstance().setAutoLogin(activity, true);
        SqUtil.sqSDKAutoLogin();
        SqUtilStartTest.await(() -> last("AndroidBright SDKEvent loginSuccess_") != null);
    }

    @After
    public void tearDown() {
        // BillingClient state and the config map are static and shared between tests, so both are
        // put back; SECRETKEY is restored for the test that replaces it.
        BillingClient.reset();
        SDKInformation.getInstance().getConfigMap().put("GOOGLE_API_KEY", "");
        SDKInformation.getInstance().getConfigMap().put("SECRETKEY", SDKConfig.SECRETKEY);
        server.stop();
    }

    private static String last(String prefix) {
        synchronized (UnityPlayer.sentMessages) {
            for (int i = UnityPlayer.sentMessages.size() - 1; i >= 0; i--) {
                if (UnityPlayer.sentMessages.get(i).startsWith(prefix)) {
                    return UnityPlayer.sentMessages.get(i).substring(prefix.length());
                }
            }
        }
        return null;
    }

    /**
     * Sends one gem_100 order as Unity would, waits for the SDK to ask Android for
     * GooglePlayV3Activity, then builds that activity itself, since Robolectric records started
     * activities without launching them. Returns once Unity has heard either outcome.
     */
    private void buyGems() throws Exception {
        JSONObject order = new JSONObject().put("roleId", "r1").put("roleName", "Ann").put("roleLevel", "3").put("serverId", "s1")
                .put("productId", "gem_100").put("cpOrderId", "cp-1").put("remark", "").put("cpProductId", "gem").put("productDesc", "gems");
        Thread.sleep(1000); // a purchase within a second of the last one is refused as too frequent
        SqUtil.requestSDKRcharge(order.toString());
        // Android starts the purchase screen the SDK asked for
        SqUtilStartTest.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(GooglePlayV3Activity.class.getName(), screen.getComponent().getClassName());
        Robolectric.buildActivity(GooglePlayV3Activity.class, screen).setup();
        SqUtilStartTest.await(() -> last(FAIL) != null || last(SUCCESS) != null);
    }

    /**
     * The newest recorded request to the path, or null if none was made.
     */
    private RiverStandInServer.Request lastRequest(String path) {
        List<RiverStandInServer.Request> requests = server.requests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    @Test
    public void theUserCancelsAtTheStoreAndUnityHearsTheFailure() throws Exception {
        buyGems();
        // Without paid set the store cancels, and Unity gets a failure whose msg holds code [1].
        assertNull(last(SUCCESS));
        JSONObject answer = new JSONObject(last(FAIL));
        assertTrue(answer.toString(), answer.getString("msg").contains("[1]"));
        // The order was still submitted before the store ran, but it is never delivered: no token
        // on the order, no callback request, nothing consumed.
        RiverStandInServer.Request submit = lastRequest("google_play/submit");
        assertNotNull(submit);
        assertNull(server.order("RV" + SDKConfig.PRODUCTID + "-1").deliveredToken);
        assertNull(lastRequest("google_play/callback"));
        assertTrue(BillingClient.consumedTokens().isEmpty());
    }

    @Test
    public void aPaidPurchaseIsOrderedDeliveredAndConsumed() throws Exception {
        // paid is static, so reflection sets it on the class with a null target.
        java.lang.reflect.Field paid = BillingClient.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.setBoolean(null, true);
        buyGems();
        assertNull(last(FAIL));
        JSONObject answer = new JSONObject(last(SUCCESS));
        assertEquals("gem_100", answer.getString("productId"));
        RiverStandInServer.Request submit = lastRequest("google_play/submit");
        // Read together as 990000 USD cp-1 and the user id: the store's micro price and currency,
        // the game's cpOrderId and the signed-in user.
        assertEquals("990000 USD cp-1 " + UserInformation.getInstance().getUserId(), submit.params.get("localMoney") + " "
                + submit.params.get("localCurrency") + " " + submit.params.get("cpOrderId") + " " + submit.params.get("userId"));
        RiverStandInServer.Request deliver = lastRequest("google_play/callback");
        String orderId = deliver.params.get("orderId");
        // The server keeps the purchase token given at delivery, and the store must later see that
        // same token consumed; consuming comes after, so it is awaited.
        String token = server.order(orderId).deliveredToken;
        assertNotNull(token);
        SqUtilStartTest.await(() -> BillingClient.consumedTokens().contains(token));
    }

    @Test
    public void anOrderThePaymentServerRefusesStopsThePurchaseBeforeTheStore() throws Exception {
        java.lang.reflect.Field paid = BillingClient.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.setBoolean(null, true);
        // With a secret key the server does not know, the order request is refused as a sign
        // error, so no server order exists and nothing is delivered or consumed.
        SDKInformation.getInstance().getConfigMap().put("SECRETKEY", "not-the-game-key");
        buyGems();
        assertNull(last(SUCCESS));
        assertTrue(last(FAIL), last(FAIL).contains("sign error"));
        assertNull(server.order("RV" + SDKConfig.PRODUCTID + "-1"));
        assertNull(lastRequest("google_play/callback"));
        assertTrue(BillingClient.consumedTokens().isEmpty());
    }

    /** Records a store step's answer. */
    static class Heard<T> implements PurchaseListener<T> {
        /**
         * value is set only on success; what records the last callback and its message, so tests
         * can wait on either.
         */
        T value;
        String what;

        public void onSuccess(T result) {
            value = result;
            what = "success";
        }

        public void onFailure(int code, String msg) {
            what = "failure " + msg;
        }

        public void onError(int code, String msg, Map<String, Object> extra) {
            what = "error " + msg;
        }

        public void onCancel() {
            what = "cancel";
        }
    }

    @Test
    public void aPaidPurchaseLeftInTheStoreIsDeliveredWhenTheGameReturns() throws Exception {
        // an earlier run ordered and paid, then died before its consume and delivery
        PurchaseHandler store = (PurchaseHandler) Router.getInstance().getRoute("/googleplay/purchasev9").getTarget();
        // The purchase steps are run by hand on the Play handler, stopping once the store has paid
        // and before delivery: billing is initialised with the Play config, the product details
        // and prepared PurchaseInfo are what getSDKOrderId needs to make the server order.
        PlatformInfo.initGooglePlay(SDKInformation.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY"));
        store.initBilling(activity, PlatformInfo.PURCHASE_PLATFORM_CONFIG.get(PlatformInfo.Platform.GOOGLEPLAY), new Heard<>());
        Heard<PurchaseProductDetails> gem = new Heard<>();
        store.queryProductDetails(activity, "gem_100", gem);
        SqUtilStartTest.await(() -> gem.value != null);
        PurchaseInfo info = new PurchaseInfo("r1", "Ann", "3", "s1", "gem_100", "cp-9", "");
        AsyncModeUtils.preparePurchaseInfo(info);
        Heard<PurchaseOrder> order = new Heard<>();
        BillingConfigManager.getBusiness().getSDKOrderId(activity, info, gem.value, null, order);
        // Waits on what rather than value, since a refused order sets only what.
        SqUtilStartTest.await(() -> order.what != null);
        java.lang.reflect.Field paid = BillingClient.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.setBoolean(null, true);
        Heard<StorePurchaseData> bought = new Heard<>();
        store.startPurchase(activity, order.value, bought);
        SqUtilStartTest.await(() -> bought.value != null);
        // The store has paid, but the server has not yet been told.
        assertNull(server.order(order.value.getOrderId()).deliveredToken);

        // Stopping and resuming the activity acts as the game returning; after resume the paid
        // purchase left in the store must be delivered with its token and consumed.
        controller.pause().stop();
        controller.restart().start().resume();
        String token = bought.value.getPurchaseToken();
        SqUtilStartTest.await(() -> token.equals(server.order(order.value.getOrderId()).deliveredToken)
                && BillingClient.consumedTokens().contains(token));
    }

    @Test
    public void pricesOfTheStoreProductsReachUnity() throws Exception {
        // Of gem_100 and an id the store does not know, only gem_100 comes back with its formatted
        // price; the unknown id is left out rather than failing the request, so the JSON has 1
        // entry.
        SqUtil.uiRequireItemPrice(Arrays.asList("gem_100", "unknown"), 1);
        SqUtilStartTest.await(() -> last("AndroidBright SDKEvent requireItemPriceSuccess_") != null
                || last("AndroidBright SDKEvent requireItemPriceFail_") != null);
        JSONObject prices = new JSONObject(last("AndroidBright SDKEvent requireItemPriceSuccess_"));
        assertEquals("$0.99", prices.getString("gem_100"));
        assertEquals(1, prices.length());
    }
}
