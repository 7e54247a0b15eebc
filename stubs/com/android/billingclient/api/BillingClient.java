// Stand-in for Google Play Billing (com.android.billingclient:billing 8.x): the Play Store service is not here.
// The store answers every purchase as cancelled by the user (USER_CANCELED); only a test turns the user into one
// who pays, by setting the private field paid itself;
// it lists only the products declared with declareProduct, and signs purchases only with a key set by setSigningKey.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class BillingClient {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, String> PRODUCTS = new ConcurrentHashMap<>();
    private static final List<Purchase> OWNED = new CopyOnWriteArrayList<>();
    private static final List<String> CONSUMED = new CopyOnWriteArrayList<>();
    private static final AtomicInteger ORDERS = new AtomicInteger();
    /** Whether the user pays at the store's purchase screen: the user cancels; nothing here sets it. */
    private static volatile boolean paid;
    private static volatile PrivateKey signingKey;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Lists a product in the store, given as the store's product JSON (productId, type, title, offers). */
    public static void declareProduct(String productJson) throws JSONException {
        PRODUCTS.put(new JSONObject(productJson).getString("productId"), productJson);
    }

    /** The key the store signs purchase data with (SHA1withRSA); without it the signature is empty. */
    public static void setSigningKey(PrivateKey key) {
        signingKey = key;
    }

    /** Forgets products, purchases and the paid setting. */
    public static void reset() {
        PRODUCTS.clear();
        OWNED.clear();
        CONSUMED.clear();
        paid = false;
        signingKey = null;
    }

    /** Purchase tokens consumed so far. */
    public static List<String> consumedTokens() {
        return new ArrayList<>(CONSUMED);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        MAIN.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        return FeatureType.SUBSCRIPTIONS.equals(feature) ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "feature not supported: " + feature);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : OWNED) {
            String id = p.getProducts().isEmpty() ? "" : p.getProducts().get(0);
            if (typeOf(id).equals(params.productType)) {
                list.add(p);
            }
        }
        MAIN.post(() -> l.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> list = new ArrayList<>();
        try {
            for (QueryProductDetailsParams.Product product : params.productList) {
                String json = PRODUCTS.get(product.productId);
                if (json != null && typeOf(product.productId).equals(product.productType)) {
                    list.add(ProductDetails.of(json));
                }
            }
        } catch (JSONException e) {
            MAIN.post(() -> l.onProductDetailsResponse(result(BillingResponseCode.DEVELOPER_ERROR, e.getMessage()), new QueryProductDetailsResult(new ArrayList<>())));
            return;
        }
        MAIN.post(() -> l.onProductDetailsResponse(result(BillingResponseCode.OK, ""), new QueryProductDetailsResult(list)));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        if (!PRODUCTS.containsKey(details.getProductId())) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE, "Item is unavailable for purchase.");
        }
        if (!paid) {
            MAIN.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled the purchase."), null));
            return result(BillingResponseCode.OK, "");
        }
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.0000-0000-0000-" + ORDERS.incrementAndGet());
            json.put("packageName", activity.getPackageName());
            json.put("productIds", new JSONArray().put(details.getProductId()));
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("obfuscatedAccountId", params.accountId);
            json.put("obfuscatedProfileId", params.profileId);
            json.put("acknowledged", false);
            String data = json.toString();
            Purchase purchase = new Purchase(data, sign(data));
            OWNED.add(purchase);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            MAIN.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases));
            return result(BillingResponseCode.OK, "");
        } catch (Exception e) {
            return result(BillingResponseCode.ERROR, e.toString());
        }
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        int code = find(params.purchaseToken) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        MAIN.post(() -> l.onAcknowledgePurchaseResponse(result(code, "")));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        Purchase purchase = find(params.purchaseToken);
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        if (purchase != null) {
            OWNED.remove(purchase);
            CONSUMED.add(params.purchaseToken);
            code = BillingResponseCode.OK;
        }
        int answer = code;
        MAIN.post(() -> l.onConsumeResponse(result(answer, ""), params.purchaseToken));
    }

    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener l) {
        MAIN.post(() -> l.onInAppMessageResponse(new InAppMessageResult(InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED, null)));
        return result(BillingResponseCode.OK, "");
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener l) {
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        MAIN.post(() -> l.onBillingConfigResponse(result(BillingResponseCode.OK, ""), new BillingConfig(country.isEmpty() ? Locale.getDefault().getCountry() : country)));
    }

    public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) {
        MAIN.post(() -> l.onAlternativeBillingOnlyAvailabilityResponse(result(BillingResponseCode.BILLING_UNAVAILABLE, "Alternative billing is not available.")));
    }

    public BillingResult showAlternativeBillingOnlyInformationDialog(Activity activity, AlternativeBillingOnlyInformationDialogListener l) {
        BillingResult r = result(BillingResponseCode.BILLING_UNAVAILABLE, "Alternative billing is not available.");
        MAIN.post(() -> l.onAlternativeBillingOnlyInformationDialogResponse(r));
        return r;
    }

    public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) {
        MAIN.post(() -> l.onAlternativeBillingOnlyTokenResponse(result(BillingResponseCode.BILLING_UNAVAILABLE, "Alternative billing is not available."), null));
    }

    public void isBillingProgramAvailableAsync(int program, BillingProgramAvailabilityListener l) {
        MAIN.post(() -> l.onBillingProgramAvailabilityResponse(result(BillingResponseCode.BILLING_UNAVAILABLE, "Billing program is not available."), new BillingProgramAvailabilityDetails()));
    }

    public void createBillingProgramReportingDetailsAsync(BillingProgramReportingDetailsParams params, BillingProgramReportingDetailsListener l) {
        MAIN.post(() -> l.onCreateBillingProgramReportingDetailsResponse(result(BillingResponseCode.BILLING_UNAVAILABLE, "Billing program is not available."), null));
    }

    public void launchExternalLink(Activity activity, LaunchExternalLinkParams params, LaunchExternalLinkResponseListener l) {
        MAIN.post(() -> l.onLaunchExternalLinkResponse(result(BillingResponseCode.BILLING_UNAVAILABLE, "Billing program is not available.")));
    }

    private static Purchase find(String token) {
        for (Purchase p : OWNED) {
            if (p.getPurchaseToken().equals(token)) {
                return p;
            }
        }
        return null;
    }

    private static String typeOf(String productId) {
        try {
            String json = PRODUCTS.get(productId);
            return json == null ? ProductType.INAPP : new JSONObject(json).optString("type", ProductType.INAPP);
        } catch (JSONException e) {
            return ProductType.INAPP;
        }
    }

    private static String sign(String data) throws Exception {
        PrivateKey key = signingKey;
        if (key == null) {
            return "";
        }
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public Builder enableAlternativeBillingOnly() {
            return this;
        }

        public Builder enableBillingProgram(EnableBillingProgramParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int NETWORK_ERROR = 12;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }
}
