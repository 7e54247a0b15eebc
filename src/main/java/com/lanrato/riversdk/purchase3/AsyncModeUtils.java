package com.lanrato.riversdk.purchase3;

import android.content.Context;

import com.lanrato.riversdk.billing.ProductCacheSettings;
import com.lanrato.riversdk.billing.ProductConfigManager;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseOrder;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;

/**
 * The purchase business's helpers between a purchase request and the SDK order the server makes.
 */
public class AsyncModeUtils {

    public static String getPreRegisterProductId(Context context) {
        return ProductConfigManager.Companion.getInstance().getPreRegisterProductId();
    }

    /**
     * Fills in the signed-in user a purchase is made for, where the request left it empty.
     */
    public static void preparePurchaseInfo(PurchaseInfo purchaseInfo) {
        UserInformation user = UserInformation.getInstance();
        if (isEmpty(purchaseInfo.getUserId())) {
            purchaseInfo.setUserId(user.getUserId());
        }
        if (isEmpty(purchaseInfo.getLoginAccount())) {
            purchaseInfo.setLoginAccount(user.getLoginAccount());
        }
    }

    /**
     * How product details are cached for a query or purchase.
     */
    public static ProductCacheSettings getAsyncMode(Context context) {
        return new ProductCacheSettings();
    }

    /**
     * The SDK order for a purchase: the server's order id is also the id the store carries for the
     * game (obfuscated profile id, back as the purchase's developer payload).
     */
    public static PurchaseOrder createOrderInfo(String orderId, PurchaseInfo info, PurchaseProductDetails details) {
        PurchaseOrder order = new PurchaseOrder();
        order.setOrderId(orderId);
        order.setTransId(orderId);
        order.setPlatform(info.getPlatform());
        order.setPurchaseType(info.getPurchaseType());
        order.setConsumeMode(info.getConsumeMode());
        order.setPurchaseMode(info.getPurchaseMode());
        order.setRoleId(info.getRoleId());
        order.setRoleName(info.getRoleName());
        order.setRoleLevel(info.getRoleLevel());
        order.setServerId(info.getServerId());
        order.setCpOrderId(info.getCpOrderId());
        order.setCpSign(info.getCpSign());
        order.setRemark(info.getRemark());
        order.setUserId(info.getUserId());
        order.setLoginAccount(info.getLoginAccount());
        order.setProductId(info.getProductId());
        order.setProductDesc(info.getProductDesc());
        order.setProductDetails(details);
        return order;
    }

    public static PurchaseInfo toPurchaseInfo(PurchaseOrder order) {
        PurchaseInfo info = new PurchaseInfo();
        info.setPlatform(order.getPlatform());
        info.setPurchaseType(order.getPurchaseType());
        info.setPurchaseMode(order.getPurchaseMode());
        info.setRoleId(order.getRoleId());
        info.setRoleName(order.getRoleName());
        info.setRoleLevel(order.getRoleLevel());
        info.setServerId(order.getServerId());
        info.setCpOrderId(order.getCpOrderId());
        info.setCpSign(order.getCpSign());
        info.setRemark(order.getRemark());
        info.setUserId(order.getUserId());
        info.setLoginAccount(order.getLoginAccount());
        info.setProductId(order.getProductId());
        info.setTransId(order.getTransId());
        return info;
    }

    /**
     * How a page link leaves the app: 2 in the browser, anything else (1) in the SDK's web view.
     */
    public static int resolveLinkOutMode(int linkOutMode) {
        return linkOutMode == 2 ? 2 : 1;
    }

    /**
     * Whether this is the game's Russian build, published on RuStore.
     */
    public static boolean isRussiaPck(Context context) {
        return SDKInformation.getInstance().getPublishPlatform() == PlatformInfo.Platform.RUSTORE;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
