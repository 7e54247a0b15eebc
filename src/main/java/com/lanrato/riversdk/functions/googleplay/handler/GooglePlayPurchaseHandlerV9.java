/*
 * Adapts the Google Play Billing library to the SDK's store-neutral PurchaseHandler contract,
 * sending store operations through one BillingManager and translating what comes back. Each
 * operation wraps the caller's listener in an anonymous PurchaseListener that converts library
 * objects (Purchase, ProductDetails, BillingConfig, InAppMessageResult) into SDK models
 * (StorePurchaseData, PurchaseProductDetails, CountryConfig, InAppMessageWrapper), while failure,
 * cancel and error callbacks pass straight through. In the other direction, stored purchases are
 * rebuilt from their original JSON and signature, and products are rebuilt from saved JSON through
 * a lazily cached reflective constructor. A product queried here can therefore be handed back
 * later to start a purchase. Batch consume and acknowledge results are reshaped by
 * handleConsumeResult into a map with fixed upper-case keys.
 */
package com.lanrato.riversdk.functions.googleplay.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.lanrato.riversdk.billing.BillingError;
import com.lanrato.riversdk.billing.BillingManager;
import com.lanrato.riversdk.billingdata.CountryConfig;
import com.lanrato.riversdk.billingdata.FailureRecord;
import com.lanrato.riversdk.billingdata.InAppMessageWrapper;
import com.lanrato.riversdk.callback2.PurchaseListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.model.PurchaseOrder;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.util.StringUtils;
import com.lanrato.riversdk.util.TimeUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Owns a single BillingManager for its lifetime, and release() destroys it. The two reflection
 * handles below are filled on first use and then reused.
 */
public class GooglePlayPurchaseHandlerV9 extends PurchaseHandler {
    private static final String TAG = "GooglePlayPurchaseHandlerV9";
    private final BillingManager billingHelper;
    /**
     * Handle to ProductDetails' one-String constructor, set by getProductDetailsConstructor. It
     * stays null if the lookup fails, so the next call tries the lookup again.
     */
    private Constructor<ProductDetails> productDetailsConstructor;
    /**
     * Handle to the ProductDetails field read by getProductJsonData. It is cached the same way:
     * filled lazily, and looked up again while still null.
     */
    private Field jsonDataField;

    public GooglePlayPurchaseHandlerV9() {
        // One manager per handler instance; each delegating method below calls into this same
        // object.
        this.billingHelper = new BillingManager();
    }

    @Override
    public String getName() {
        // The handler's name is the log tag itself, so the two cannot drift apart.
        return TAG;
    }

    /**
     * Left empty; billing setup happens in initBilling, which also receives the platform config
     * that carries the API key.
     */
    @Override
    public void init(Context context) {
    }

    @Override
    public void initBilling(Context context, PlatformInfo.PlatformConfig config, final PurchaseListener<Integer> listener) {
        LogHelper.i(TAG, "PlatformConfig : " + StringUtils.stringify(config));

        // With a config, the API key and the caller's own listener go straight to the manager,
        // which reports the init outcome. Without one, the caller is failed at once with code
        // 10000 instead of waiting. If the listener is also null, nothing is reported at all.
        if (config != null) {
            String key = config.getApiKey();
            billingHelper.init(context, key, listener);
        } else {
            if (listener != null) {
                LogHelper.w(TAG, "init config is null, fail-fast notify caller");
                listener.onFailure(10000, "PlatformConfig is null");
            }
        }
    }

    @Override
    public void acknowledgePurchase(Context context, StorePurchaseData purchaseData, final PurchaseListener<StorePurchaseData> listener) throws Exception {
        // The stored purchase is rebuilt from its original JSON and signature. On success the
        // single-argument toPurchaseData is used, so purchase type and consume mode are left unset
        // on the returned data, unlike in startPurchase.
        billingHelper.acknowledgePurchase(context, toPlatPurchase(purchaseData), new PurchaseListener<Purchase>() {
            @Override
            public void onSuccess(Purchase purchase) {
                listener.onSuccess(toPurchaseData(purchase));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extrasMap) {
                listener.onError(errorCode, errorMsg, extrasMap);
            }
        });

    }

    /**
     * Left empty; purchase results reach this handler through the listener given to
     * launchPurchaseFlow in startPurchase, not through activity results.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void showInAppMessages(Activity activity, final PurchaseListener<InAppMessageWrapper> listener) {
        // Only the response code and purchase token of the library's InAppMessageResult are copied
        // into the SDK wrapper.
        billingHelper.showInAppMessages(activity, new PurchaseListener<InAppMessageResult>() {
            @Override
            public void onSuccess(InAppMessageResult result) {
                listener.onSuccess(new InAppMessageWrapper(result.getResponseCode(), result.getPurchaseToken()));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extrasMap) {
                listener.onError(errorCode, errorMsg, extrasMap);
            }
        });
    }

    /**
     * 获取商店账号的国家/地区代码
     *
     * @param listener
     */
    @Override
    public void getBillingConfig(final PurchaseListener<CountryConfig> listener) {
        // Of the library's BillingConfig, only the country code is carried into CountryConfig.
        billingHelper.getBillingConfig(new PurchaseListener<BillingConfig>() {
            @Override
            public void onSuccess(BillingConfig billingConfig) {
                listener.onSuccess(new CountryConfig(billingConfig.getCountryCode()));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extrasMap) {
                listener.onError(errorCode, errorMsg, extrasMap);
            }
        });
    }

    @Override
    public void startPurchase(Activity activity, PurchaseOrder orderInfo, final PurchaseListener<StorePurchaseData> listener) {
        // The library Purchase carries no SDK order fields. This wrapper therefore uses the
        // two-argument toPurchaseData, which adds purchase type and consume mode from orderInfo.
        PurchaseListener innerListener = new PurchaseListener<Purchase>() {
            @Override
            public void onSuccess(Purchase purchase) {
                listener.onSuccess(toPurchaseData(purchase, orderInfo));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extrasMap) {
                listener.onError(errorCode, errorMsg, extrasMap);
            }
        };
        // Rebuilds the library ProductDetails from the JSON saved in the order's product details,
        // such as the JSON filled by toPurchaseProductDetails. If that fails, a RuntimeException
        // is thrown before any purchase flow starts, and it is not caught here.
        ProductDetails details = toPlatProductDetails(orderInfo.getProductDetails());
        String gameBiz = orderInfo.getTransId();
        String accountJsonData = "";
        String obfuscatedProfileId = orderInfo.getUserId();
        billingHelper.launchPurchaseFlow(activity, details, accountJsonData, gameBiz, obfuscatedProfileId, innerListener);

    }

    @Override
    public void purchase(Activity activity, PurchaseOrder orderInfo, final PurchaseListener<StorePurchaseData> listener) {
        // Alias kept for the base contract; it behaves exactly like startPurchase.
        startPurchase(activity, orderInfo, listener);
    }

    @Override
    public void acknowledgePurchases(Context context, List<StorePurchaseData> storePurchaseDataList, final PurchaseListener<Map<String, Object>> listener) throws Exception {
        // Conversion drops entries whose JSON fails to parse, so the list can be shorter than the
        // input. If every entry of a non-empty input is dropped, the caller fails with code 10000
        // and the manager is never called. A partial drop still proceeds, and the result then
        // covers only the converted purchases. Null or empty input passes this guard and reaches
        // the manager as an empty list.
        List<Purchase> allConsumePurchase = toPlatPurchaseList(storePurchaseDataList);
        if (storePurchaseDataList != null && !storePurchaseDataList.isEmpty() && allConsumePurchase.isEmpty()) {
            LogHelper.e(TAG, "acknowledgeAsync toPlatPurchaseList returned empty for non-empty input! all purchases failed to parse");
            listener.onFailure(10000, "all purchases failed to convert (originPurchaseData JSONException)");
            return;
        }
        billingHelper.acknowledgeAsync(context, allConsumePurchase, new PurchaseListener<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                // Both batch paths share handleConsumeResult, so acknowledge and consume results
                // arrive with the same keys and value types.
                handleConsumeResult(result, listener);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extrasMap) {
                listener.onError(errorCode, errorMsg, extrasMap);
            }
        });
    }

    @Override
    public void consumePurchases(Context context, final List<StorePurchaseData> storePurchaseDataList, final PurchaseListener<Map<String, Object>> listener) {
        // Same guard as in acknowledgePurchases: a non-empty input where nothing converted fails
        // with 10000 without contacting the store.
        List<Purchase> purchases = toPlatPurchaseList(storePurchaseDataList);
        if (storePurchaseDataList != null && !storePurchaseDataList.isEmpty() && purchases.isEmpty()) {
            LogHelper.e(TAG, "consumeAsync toPlatPurchaseList returned empty for non-empty input! all purchases failed to parse");
            listener.onFailure(10000, "all purchases failed to convert (originPurchaseData JSONException)");
            return;
        }
        billingHelper.consumeAsync(context, purchases, new PurchaseListener<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                handleConsumeResult(result, listener);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extrasMap) {
                listener.onError(errorCode, errorMsg, extrasMap);
            }
        });

    }

    @Override
    public void consumePurchase(Context context, StorePurchaseData purchase, final PurchaseListener<StorePurchaseData> listener) {
        // Single-item consume; a successful result is converted without order fields, as in
        // acknowledgePurchase.
        Purchase platPurchase = toPlatPurchase(purchase);
        billingHelper.consumePurchase(context, platPurchase, new PurchaseListener<Purchase>() {
            @Override
            public void onSuccess(Purchase purchase) {
                listener.onSuccess(toPurchaseData(purchase));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extrasMap) {
                listener.onError(errorCode, errorMsg, extrasMap);
            }
        });
    }

    /**
     * 查询商品信息
     *
     * @param context
     * @param productId
     * @param listener
     */
    @Override
    public void queryProductDetails(Context context, String productId, PurchaseListener<PurchaseProductDetails> listener) {
        // In-app (one-time) product lookup for a single id; the shared helper does the query and
        // the checks.
        queryProductDetailsOfType(context, productId, BillingClient.ProductType.INAPP, listener);
    }

    /**
     * 查询订阅商品信息
     *
     * @param context
     * @param productId
     * @param listener
     */
    @Override
    public void querySubsProductDetails(Context context, String productId, PurchaseListener<PurchaseProductDetails> listener) {
        // Subscription variant of the same single-id lookup; only the product type passed to the
        // helper differs.
        queryProductDetailsOfType(context, productId, BillingClient.ProductType.SUBS, listener);
    }

    private void queryProductDetailsOfType(
            Context context,
            String productId,
            String productType,
            PurchaseListener<PurchaseProductDetails> listener) {
        // The single id is queried as a one-element list. handleProductDetails then checks that
        // the returned product really is the one asked for.
        billingHelper.queryProducts(context, Collections.singletonList(productId), productType, new PurchaseListener<List<ProductDetails>>() {
            @Override
            public void onSuccess(List<ProductDetails> productList) {
                handleProductDetails(productId, productList, listener);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extrasMap) {
                listener.onError(errorCode, errorMsg, extrasMap);
            }
        });
    }

    /**
     * 查询商品信息
     *
     * @param context
     * @param itemType
     * @param listener
     */
    @Override
    public void queryProductDetailsByType(Context context, int itemType, List<String> productIdList, final PurchaseListener<List<PurchaseProductDetails>> listener) {
        // Only itemType 2 selects subscriptions; any other value falls back to in-app. For
        // example, 1 (used by queryProductDetailsList), 0 or 3 all query INAPP.
        String productType = BillingClient.ProductType.INAPP;
        if (2 == itemType) {
            productType = BillingClient.ProductType.SUBS;
        }
        billingHelper.queryProducts(context, productIdList, productType, new PurchaseListener<List<ProductDetails>>() {
            @Override
            public void onSuccess(List<ProductDetails> productList) {
                // An empty or null store answer counts as success with an empty list here, whereas
                // the single-id path reports it as a NOT_AVAILABLE failure. Otherwise the
                // converted list keeps the library's order.
                if (productList == null || productList.isEmpty()) {
                    listener.onSuccess(new ArrayList<>(0));
                } else {
                    List<PurchaseProductDetails> purchaseProductList = new ArrayList<PurchaseProductDetails>(productList.size());
                    for (ProductDetails productDetails : productList) {
                        purchaseProductList.add(toPurchaseProductDetails(productDetails));
                    }
                    listener.onSuccess(purchaseProductList);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extrasMap) {
                listener.onError(errorCode, errorMsg, extrasMap);
            }
        });
    }

    @Override
    public void queryProductDetailsList(Context context, List<String> productIdList, final PurchaseListener<List<PurchaseProductDetails>> listener) {
        // Fixed itemType 1, so this always queries in-app products.
        queryProductDetailsByType(context, 1, productIdList, listener);
    }

    private void handleProductDetails(String productId, List<ProductDetails> productList, PurchaseListener<PurchaseProductDetails> listener) {
        // Only the first returned product is examined, and its id must equal the requested id
        // exactly. A mismatch or an empty result fails the caller with the response code and debug
        // message of BillingManager.NOT_AVAILABLE_RESULT.
        if (productList != null && !productList.isEmpty()) {
            ProductDetails productDetails = productList.get(0);
            if (productId.equals(productDetails.getProductId())) {
                listener.onSuccess(toPurchaseProductDetails(productDetails));
            } else {
                BillingResult result = BillingManager.NOT_AVAILABLE_RESULT;
                listener.onFailure(result.getResponseCode(), result.getDebugMessage());
            }
        } else {
            BillingResult result = BillingManager.NOT_AVAILABLE_RESULT;
            listener.onFailure(result.getResponseCode(), result.getDebugMessage());
        }
    }

    /**
     * 获取商店中已购买的商品
     *
     * @param context
     * @param listener
     */
    @Override
    public void queryPurchases(Context context, String productId, final PurchaseListener<List<StorePurchaseData>> listener) {
        // Asks the manager for in-app purchases and converts each one without order fields. A null
        // or empty list becomes a successful empty list rather than a failure.
        billingHelper.queryInAppPurchases(context, new PurchaseListener<List<Purchase>>() {
            @Override
            public void onSuccess(List<Purchase> purchaseList) {
                List<StorePurchaseData> pd = new ArrayList<>();
                if (purchaseList != null && !purchaseList.isEmpty()) {
                    for (Purchase purchase : purchaseList) {
                        LogHelper.e(TAG, "queryPurchases :" + purchase.toString());
                        pd.add(toPurchaseData(purchase));
                    }
                }
                listener.onSuccess(pd);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extrasMap) {
                listener.onError(errorCode, errorMsg, extrasMap);
            }
        });
    }

    @Override
    public void checkConnection(Context context, PurchaseListener<Integer> listener) {
        // Passed straight through with no wrapper; the Integer result needs no conversion.
        billingHelper.checkConnection(context, listener);
    }

    @Override
    public void release(Context context) {
        // Destroys the shared manager that every other operation of this handler relies on.
        billingHelper.destroy();
    }
    //region To GooglePlay Model

    public ProductDetails toPlatProductDetails(PurchaseProductDetails productDetails) {
        // Any failure becomes an unchecked RuntimeException that carries only the cause's message.
        // This covers a null argument, a constructor handle left null by a failed lookup, and JSON
        // the constructor rejects.
        try {
            return getProductDetailsConstructor().newInstance(productDetails.getJsonData());
        } catch (Exception e) {
            throw new RuntimeException("Error during purchase, Failed to create product:" + e.getMessage());
        }
    }

    public Purchase toPlatPurchase(StorePurchaseData purchaseData) {
        Purchase purchase = null;
        if (purchaseData != null) {
            try {
                // Parsing happens in the Purchase constructor. A JSONException is logged and
                // yields null, and a null input also yields null, so callers must allow for a null
                // result.
                purchase = new Purchase(purchaseData.getOriginPurchaseData(), purchaseData.getSignature());
            } catch (JSONException e) {
                LogHelper.e(TAG, "toPlatPurchase storePurchaseData:" + StringUtils.stringify(purchaseData));
                e.printStackTrace();
            }
        }
        return purchase;
    }

    public List<Purchase> toPlatPurchaseList(List<StorePurchaseData> storePurchaseDataList) {
        List<Purchase> purchaseList = new ArrayList<>();
        if (storePurchaseDataList != null && !storePurchaseDataList.isEmpty()) {
            for (StorePurchaseData storePurchaseData : storePurchaseDataList) {
                // Null conversions are skipped, so the output holds only parsed purchases, still
                // in input order.
                Purchase purchase = toPlatPurchase(storePurchaseData);
                if (purchase != null) {
                    purchaseList.add(purchase);
                }
            }
        }
        return purchaseList;
    }

    //endregion

    //region To Server Model
    public StorePurchaseData toPurchaseData(Purchase purchase, PurchaseOrder orderInfo) {
        // Adds the order's purchase type and consume mode to the basic conversion; a null
        // orderInfo leaves both unset.
        StorePurchaseData purchaseData = toPurchaseData(purchase);
        if (orderInfo != null) {
            purchaseData.setPurchaseType(orderInfo.getPurchaseType());
            purchaseData.setConsumeMode(orderInfo.getConsumeMode());
        }
        return purchaseData;
    }

    public StorePurchaseData toPurchaseData(Purchase purchase) {
        // The platform is set at construction, so even an otherwise empty result is tagged as
        // Google Play.
        StorePurchaseData purchaseData = new StorePurchaseData(PlatformInfo.Platform.GOOGLEPLAY);

        if (purchase != null) {
            purchaseData.setOrderId(purchase.getOrderId());
            purchaseData.setPackageName(purchase.getPackageName());

            List<String> products = purchase.getProducts();
            // With no product ids, the returned object has only platform, order id and package
            // name set; token, signature and original JSON stay empty.
            if (products.isEmpty()) {
                LogHelper.w(TAG, "toPurchaseData purchase.products is empty, return empty StorePurchaseData!");
                return purchaseData;
            }

            // Only the first product id is kept; any further ids of a multi-product purchase are
            // not recorded.
            purchaseData.setProductId(products.get(0));
            // Purchase time in milliseconds is stored as a decimal string, e.g. 1700000000000
            // becomes "1700000000000".
            purchaseData.setPurchaseTime(String.valueOf(purchase.getPurchaseTime()));
            purchaseData.setPurchaseState(purchase.getPurchaseState());
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            // Reads back the profile id that startPurchase sent, or an empty string when the
            // purchase has no account identifiers.
            String obfuscatedProfileId = accountIdentifiers == null ? "" : accountIdentifiers.getObfuscatedProfileId();
            purchaseData.setDeveloperPayload(obfuscatedProfileId);
            purchaseData.setPurchaseToken(purchase.getPurchaseToken());
            purchaseData.setSignature(purchase.getSignature());
            purchaseData.setOriginPurchaseData(purchase.getOriginalJson());
            purchaseData.setAutoRenewing(purchase.isAutoRenewing());
            // This timestamp marks when the conversion ran, not when the purchase was made;
            // purchase time is stored separately above.
            purchaseData.setTimestamp(TimeUtils.currentTimestamp());
        }
        return purchaseData;
    }

    /**
     * Each failed Purchase becomes a StorePurchaseData key mapped to a FailureRecord built from
     * the BillingError's code, message and data. handleConsumeResult checks for a null map before
     * calling this.
     */
    public Map<StorePurchaseData, FailureRecord> toPurchaseFailureMap(Map<Purchase, BillingError> originalFailMap) {
        Map<StorePurchaseData, FailureRecord> failMap = new HashMap<>();
        for (Map.Entry<Purchase, BillingError> entry : originalFailMap.entrySet()) {
            Purchase purchase = entry.getKey();
            BillingError error = entry.getValue();
            failMap.put(toPurchaseData(purchase), new FailureRecord<>(error.getCode(), error.getMessage(), error.getData()));
        }
        return failMap;
    }

    /**
     * Null-tolerant list conversion that keeps input order and does not add order fields.
     */
    public List<StorePurchaseData> toPurchaseDataList(List<Purchase> purchases) {
        List<StorePurchaseData> purchaseDataList = new ArrayList<>();
        if (purchases != null && !purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                purchaseDataList.add(toPurchaseData(purchase));
            }
        }
        return purchaseDataList;
    }

    public PurchaseProductDetails toPurchaseProductDetails(ProductDetails productDetails) {
        PurchaseProductDetails purchaseDetails = new PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY);
        if (productDetails != null) {
            // Purchase type is coded 2 for subscriptions and 1 otherwise, the same coding
            // queryProductDetailsByType accepts as itemType.
            if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType())) {
                // subscription data
                purchaseDetails.setPurchaseType(2);
                // With no subscription offer, the details return here with only platform and
                // purchase type set. Product id, title and the JSON that toPlatProductDetails
                // needs are then missing.
                ProductDetails.SubscriptionOfferDetails offerDetails = getSubscriptionOffer(productDetails);
                if (offerDetails == null) {
                    return purchaseDetails;
                }
                ProductDetails.PricingPhases pricingPhases = offerDetails.getPricingPhases();
                if (!pricingPhases.getPricingPhaseList().isEmpty()) {
                    for (ProductDetails.PricingPhase pricingPhase : pricingPhases.getPricingPhaseList()) {
                        // Zero-priced phases are skipped, and the first paid phase supplies the
                        // price. Example: phases of 0 and 4990000 micros give priceMicros
                        // "4990000" from the second phase. If every phase is zero, the price
                        // fields stay unset.
                        if (pricingPhase.getPriceAmountMicros() == 0) {
                            continue;
                        }
                        purchaseDetails.setPrice(pricingPhase.getFormattedPrice());
                        purchaseDetails.setCurrencyCode(pricingPhase.getPriceCurrencyCode());
                        purchaseDetails.setPriceMicros(String.valueOf(pricingPhase.getPriceAmountMicros()));
                        break;
                    }
                }
            } else {
                // one time product
                purchaseDetails.setPurchaseType(1);
                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                // A one-time product without an offer keeps its price fields unset but still
                // receives its id, type, title, description and JSON below.
                if (oneTimePurchaseOfferDetails != null) {
                    purchaseDetails.setPrice(oneTimePurchaseOfferDetails.getFormattedPrice());
                    purchaseDetails.setCurrencyCode(oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                    purchaseDetails.setPriceMicros(String.valueOf(oneTimePurchaseOfferDetails.getPriceAmountMicros()));
                }
            }
            purchaseDetails.setProductId(productDetails.getProductId());
            purchaseDetails.setType(productDetails.getProductType());
            purchaseDetails.setTitle(productDetails.getTitle());
            purchaseDetails.setDescription(productDetails.getDescription());
            // The raw product JSON is saved so toPlatProductDetails can rebuild the library object
            // later. If it cannot be read, the whole conversion throws instead of returning
            // partial details.
            purchaseDetails.setJsonData(getProductJsonData(productDetails));
        }
        LogHelper.i(TAG, "toPurchaseProductDetails: " + purchaseDetails.toString());
        return purchaseDetails;
    }
    //endregion

    //region Util

    private ProductDetails.SubscriptionOfferDetails getSubscriptionOffer(ProductDetails productDetails) {
        // Prefers the first offer whose offerId is null or empty. If every offer has an id it
        // falls back to the first offer, and a null or empty list gives null.
        List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
        if (offerDetailsList != null && !offerDetailsList.isEmpty()) {
            for (ProductDetails.SubscriptionOfferDetails offerDetails : offerDetailsList) {
                if (offerDetails.getOfferId() == null || offerDetails.getOfferId().isEmpty()) {
                    return offerDetails;
                }
            }
            return offerDetailsList.get(0);
        }
        return null;
    }

    private Constructor<ProductDetails> getProductDetailsConstructor() {
        if (productDetailsConstructor == null) {
            try {
                // setAccessible lets the constructor be invoked whatever its access modifier. If
                // it is missing, the error is logged and the handle stays null, so
                // toPlatProductDetails then fails.
                productDetailsConstructor = ProductDetails.class.getDeclaredConstructor(String.class);
                productDetailsConstructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                LogHelper.e(TAG, "getProductDetailsConstructor NoSuchMethodException:" + e);
            }
        }

        return productDetailsConstructor;
    }

    private Field getJsonDataField() {
        if (jsonDataField == null) {
            try {
                // The field is looked up by its declared name exactly as written. A failed lookup
                // is logged and leaves the handle null.
                jsonDataField = ProductDetails.class.getDeclaredField("zza");
                jsonDataField.setAccessible(true);
            } catch (NoSuchFieldException | IllegalArgumentException e) {
                e.printStackTrace();
                LogHelper.e(TAG, "getJsonDataField error", e);
            }
        }

        return jsonDataField;
    }

    private String getProductJsonData(ProductDetails productDetails) {
        try {
            // A null field handle makes get() throw, and that is rethrown as a RuntimeException.
            // The inner RuntimeException for a null value is also caught and wrapped, giving the
            // message "Error during purchase, Failed to get product data:Error during purchase,
            // Null product data!".
            Object result = getJsonDataField().get(productDetails);
            if (result == null) {
                throw new RuntimeException("Error during purchase, Null product data!");
            }
            return String.valueOf(result);
        } catch (Exception e) {
            throw new RuntimeException("Error during purchase, Failed to get product data:" + e.getMessage());
        }
    }

    private void handleConsumeResult(Map<String, Object> consumeResult, final PurchaseListener<Map<String, Object>> listener) {
        // A null manager result is still reported as success, with both keys holding empty
        // collections, so callers can read them without null checks.
        if (consumeResult == null) {
            LogHelper.e(TAG, "handleConsumed consumeResult is null! return empty result");
            Map<String, Object> map = new HashMap<>();
            map.put("CONSUME_FAIL_MAP", new HashMap<>());
            map.put("CONSUME_SUCCESS_LIST", new ArrayList<>());
            listener.onSuccess(map);
            return;
        }

        Map<String, Object> resultMap = new HashMap<>();
        // Reads the manager's lower-case keys and republishes under upper-case keys, with the
        // Purchase entries converted to SDK models.
        Map<Purchase, BillingError> originalFailMap = (Map<Purchase, BillingError>) consumeResult.get("consume_fail_map");
        Map<StorePurchaseData, FailureRecord> failMap = new HashMap<>();
        // A missing fail map becomes an empty one, so every result from this method contains both
        // CONSUME_FAIL_MAP and CONSUME_SUCCESS_LIST.
        if (originalFailMap != null) {
            failMap.putAll(toPurchaseFailureMap(originalFailMap));
        }
        resultMap.put("CONSUME_FAIL_MAP", failMap);

        List<Purchase> originalSuccList = (List<Purchase>) consumeResult.get("consume_succ_list");
        List<StorePurchaseData> succPurchaseDataList = new ArrayList<>();
        // Successful purchases are converted without order fields, in the manager's order; a
        // missing list yields an empty one.
        if (originalSuccList != null) {
            succPurchaseDataList.addAll(toPurchaseDataList(originalSuccList));
        }
        resultMap.put("CONSUME_SUCCESS_LIST", succPurchaseDataList);
        listener.onSuccess(resultMap);
    }
    //endregion
}
