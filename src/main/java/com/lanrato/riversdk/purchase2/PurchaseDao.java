/*
 * Persists purchase-related settings as typed key-value pairs through SharedPrefsUtils under a
 * single storage name. Every typed getter and setter passes a fixed key to the KeyValueStore
 * overrides (getBool/getInt/getLong/getString and setBool/setInt/setLong/setString). Those
 * overrides add storageName, so stored values outlast the call and are seen by every instance.
 * saveAll and clearAll write the same nine store-configuration keys, and clearAll writes the same
 * values the matching getters fall back to. Pre-purchase data is kept as one JSON string:
 * savePrePurchaseData writes it and getPrePurchaseData turns it back into a StorePurchaseData. The
 * key strings are how each value is found again, so renaming one leaves data saved under the old
 * key unreachable.
 */
package com.lanrato.riversdk.purchase2;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.prefs.KeyValueStore;
import com.lanrato.riversdk.util.GsonProvider;
import com.lanrato.riversdk.utils.SharedPrefsUtils;
import com.lanrato.riversdk.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Holds no instance fields, so any number of instances read and write the same stored values.
 */
public class PurchaseDao implements KeyValueStore {

    /**
     * Log tag used when getPrePurchaseData fails to parse the stored JSON.
     */
    public static final String TAG = "PurchaseDao";

    /**
     * Read on every call by the KeyValueStore overrides, so all instances share one storage. It is
     * static and not final, so reassigning it sends every later read and write of this class to a
     * different storage.
     */
    protected static String storageName = "RIVERSDK_PURCHASE_SP_STORAGE";

    /**
     * 清除三方支付相关的缓存数据
     *
     * @param context
     */
    public void clearAll(Context context) {
        // Writes empty strings and the getters' default numbers instead of removing keys.
        // Afterwards each of these getters returns what it returns when nothing was ever stored:
        // "" for the strings, 0 for getStoreOpen and 1 for getLinkOutMode. Only the nine keys that
        // saveAll writes are touched; order id, sign, role, product and pre-register values stay
        // as they were.
        setSrtl(context, "");
        setDeveloperName(context, "");

        setThirdPageVersion(context, "");
        setTransferPageVersion(context, "");
        setDirectThird(context, "");
        setTransferPage(context, "");
        setThirdUrl(context, "");

        // 0 is the same default getStoreOpen returns for a missing key.
        setStoreOpen(context, 0);

        // 1 is the same default getLinkOutMode returns, so a cleared link-out mode reads the same
        // as one never set.
        setLinkOutMode(context, 1);
    }

    public void clearPrePurchaseData(Context context) {
        // The null check turns a missing context into a no-op. Storing an empty string in place of
        // the JSON is the case that getPrePurchaseData answers with null.
        if (context != null) {
            SharedPrefsUtils.putString(context, storageName, "PRE_STORE_PURCHASE_DATA", "");
        }
    }

    public void setPreRegisterReward(Context context) {
        // Only ever writes true, and clearAll does not touch this key. Once this runs,
        // getPreRegisterReward keeps returning true unless setBool is called directly with the
        // same key.
        setBool(context, "PREF_IS_GET_PRE_REGISTER_REWEARD", true);
    }

    public void setStoreOpen(Context context, int isStoreOpen) {
        setInt(context, "PREF_IS_STORE_OPEN", isStoreOpen);
    }

    /**
     * 保存三方单号
     *
     * @param context
     * @param orderId 三方单号
     */
    public void setCpOrderId(Context context, String orderId) {
        setString(context, "PREF_CP_ORDERID", orderId);
    }

    /**
     * 保存三方签名
     *
     * @param context
     * @param cpSign  三方签名
     */
    public void setCpSign(Context context, String cpSign) {
        setString(context, "PREF_CP_SIGN", cpSign);
    }


    /**
     * 保存三方支付状态
     *
     * @param context
     * @param isOpen  true：打开第三方  false：关闭第三方
     */
    public void setThirdPaymentStatus(Context context, boolean isOpen) {
        // getThirdPaymentStatus reads this exact key string, so the two must be changed together.
        setBool(context, "PREF_THRIDPAYMENT_STATUS", isOpen);
    }

    public void setDirectThird(Context context, String isDirectThird) {
        setString(context, "PREF_IS_DIRECT_THIRD", isDirectThird);
    }

    /**
     * 保存productId
     *
     * @param context
     * @param productId 商品Productid
     */
    public void setProductId(Context context, String productId) {
        setString(context, "PREF_PRODUCTID", productId);
    }

    /**
     * 保存备注信息
     *
     * @param context
     * @param remark  备注信息
     */
    public void setRemark(Context context, String remark) {
        setString(context, "PREF_REMARK", remark);
    }

    @Override
    public boolean getBool(Context context, String key, boolean defValue) {
        // A key that was never written yields defValue; this is how each typed getter supplies its
        // default.
        return SharedPrefsUtils.getBoolean(context, storageName, key, defValue);
    }

    @Override
    public int getInt(Context context, String key, int defValue) {
        return SharedPrefsUtils.getInt(context, storageName, key, defValue);
    }

    @Override
    public long getLong(Context context, String key, long defValue) {
        return SharedPrefsUtils.getLong(context, storageName, key, defValue);
    }

    @Override
    public String getString(Context context, String key, String defValue) {
        return SharedPrefsUtils.getString(context, storageName, key, defValue);
    }

    /**
     * 保存角色信息（角色id/角色等级/角色名称）
     *
     * @param context
     * @param roleId
     */
    public void setRoleId(Context context, String roleId) {
        setString(context, "PREF_ROLE_ID", roleId);
    }

    /**
     * 保存角色信息（角色id/角色等级/角色名称）
     *
     * @param context
     * @param roleLevel
     */
    public void setRoleLevel(Context context, String roleLevel) {
        setString(context, "PREF_ROLE_LEVEL", roleLevel);
    }

    /**
     * 保存角色信息（角色id/角色等级/角色名称）
     *
     * @param context
     * @param RolesName
     */
    public void setRoleName(Context context, String RolesName) {
        setString(context, "PREF_ROLE_NAME", RolesName);
    }

    /**
     * 获取productId
     *
     * @param context
     */
    public String getProductId(Context context) {
        return getString(context, "PREF_PRODUCTID", "");
    }

    /**
     * 获取备注信息
     *
     * @param context
     */
    public String getRemark(Context context) {
        return getString(context, "PREF_REMARK", "");
    }

    /**
     * 获取角色信息RoleId
     *
     * @param context
     */
    public String getRoleId(Context context) {
        return getString(context, "PREF_ROLE_ID", "");
    }

    /**
     * 获取角色信息RoleLevel
     *
     * @param context
     */
    public String getRoleLevel(Context context) {
        return getString(context, "PREF_ROLE_LEVEL", "");
    }

    /**
     * 获取角色信息RolesName
     *
     * @param context
     */
    public String getRoleName(Context context) {
        return getString(context, "PREF_ROLE_NAME", "");
    }

    /**
     * 获取SRTL
     *
     * @param context
     */
    public String getSrtl(Context context) {
        return getString(context, "PREF_SRTL", "");
    }

    /**
     * 获取serverId
     *
     * @param context
     */
    public String getServerCode(Context context) {
        return getString(context, "PREF_SERVER_CODE", "");
    }


    /**
     * 三方页面版本号
     *
     * @param context
     * @return
     */
    public String getThirdPageVersion(Context context) {
        return getString(context, "PREF_THIRDPAGE_VERSION", "");
    }

    /**
     * 获取三方支付状态
     *
     * @param context
     * @return false：关闭第三方
     */
    public boolean getThirdPaymentStatus(Context context) {
        // Defaults to false, so third-party payment reads as closed until
        // setThirdPaymentStatus(context, true) has run.
        return getBool(context, "PREF_THRIDPAYMENT_STATUS", false);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        // Writes go to the same storageName that the reads use, so a value set here is what the
        // matching getter returns.
        SharedPrefsUtils.putBoolean(context, storageName, key, value);
    }

    @Override
    public void setBundle(Context context, Bundle value) {
        // Unlike the other setters it takes no key; SharedPrefsUtils.putBundle decides how the
        // Bundle's entries become stored keys.
        SharedPrefsUtils.putBundle(context, storageName, value);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        SharedPrefsUtils.putInt(context, storageName, key, value);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        SharedPrefsUtils.putLong(context, storageName, key, value);
    }

    @Override
    public void setString(Context context, String key, String value) {
        SharedPrefsUtils.putString(context, storageName, key, value);
    }

    /**
     * 获取三方页面地址
     *
     * @return 三方页面url
     */
    public String getThirdUrl(Context context) {
        return getString(context, "PREF_THIRD_URL", "");
    }

    /**
     * 获取转接页面地址
     *
     * @return
     */
    public String getTransferPage(Context context) {
        return getString(context, "PREF_TRANSFER_PAGE", "");
    }

    /**
     * transfer page version
     *
     * @param context
     * @return
     */
    public String getTransferPageVersion(Context context) {
        return getString(context, "PREF_TRANSFER_PAGE_VERSION", "");
    }


    public boolean getUpgradeBill(Context context) {
        // false when setUpgradeBill has never been called.
        return getBool(context, "PREF_UPGRADE_BILL", false);
    }


    /**
     * 是否来自预注册
     *
     * @param context
     * @return 默认false
     */
    public boolean getFromPreRegister(Context context) {
        // A stored false and a missing key both return false here; hasFromPreRegister tells the
        // two cases apart.
        return getBool(context, "PREF_IS_FROM_PRE_REGISTER", false);
    }

    /**
     * 获取是否领取预注册奖励
     *
     * @param context
     * @return true：领取过
     */
    public boolean getPreRegisterReward(Context context) {
        return getBool(context, "PREF_IS_GET_PRE_REGISTER_REWEARD", false);
    }

    /**
     * 保存三方支付的数据
     * @param context
     * @param srtl
     * @param des dev_name
     * @param thirdPageVersion
     * @param transferPageVersion
     * @param isDirectThird
     * @param transferPage
     * @param thirdUrl
     * @param storeOpen
     * @param linkOutMode
     */
    public void saveAll(Context context, String srtl, String des, String thirdPageVersion, String transferPageVersion, String isDirectThird
        , String transferPage, String thirdUrl, int storeOpen, int linkOutMode) {
        // Writes the same nine keys that clearAll resets, each with its own setter call. No key is
        // written twice, so the order of these calls does not change the stored result.
        setSrtl(context, srtl);
        setDeveloperName(context, des);
        setThirdPageVersion(context, thirdPageVersion);
        setTransferPageVersion(context, transferPageVersion);
        setDirectThird(context, isDirectThird);
        setTransferPage(context, transferPage);
        setThirdUrl(context, thirdUrl);
        setStoreOpen(context, storeOpen);

        // linkOutMode is stored as given; nothing here checks it against the default 1 or any
        // other range.
        setLinkOutMode(context, linkOutMode);
    }


    /**
     * 获取三方单号
     *
     * @param context
     * @return
     */
    public String getCpOrderId(Context context) {
        return getString(context, "PREF_CP_ORDERID", "");
    }

    /**
     * 获取三方签名
     *
     * @param context
     * @return
     */
    public String getCpSign(Context context) {
        return getString(context, "PREF_CP_SIGN", "");
    }

    /**
     * 获取dev_name
     *
     * @param context
     */
    public String getDeveloperName(Context context) {
        return getString(context, "PREF_DEVELOPER_NAME", "");
    }

    /**
     * 获取是否是首次购买
     *
     * @param context
     * @return 是否是首次购买，默认true
     */
    public boolean getFirstPurchase(Context context) {
        // Defaults to true, so when nothing is stored the purchase counts as a first purchase
        // until setFirstPurchase(context, false) is called.
        return getBool(context, "PREF_FIRST_PURCHASE", true);
    }

    public void setFromPreRegister(Context context, boolean isFrom) {
        setBool(context, "PREF_IS_FROM_PRE_REGISTER", isFrom);
    }

    /**
     * 是否是首次购买
     *
     * @param context
     * @param flag
     */
    public void setFirstPurchase(Context context, boolean flag) {
        setBool(context, "PREF_FIRST_PURCHASE", flag);
    }

    public void setUpgradeBill(Context context, boolean isOpen) {
        setBool(context, "PREF_UPGRADE_BILL", isOpen);
    }

    /**
     * 保存三方支付的转接页面
     *
     * @param context
     * @param conversionPage 三方支付的转接页面
     */
    public void setTransferPage(Context context, String conversionPage) {
        setString(context, "PREF_TRANSFER_PAGE", conversionPage);
    }

    public void setDeveloperName(Context context, String developerName) {
        setString(context, "PREF_DEVELOPER_NAME", developerName);
    }

    /**
     * 获取是否为第三方下单 default ""
     *
     * @param context
     */
    public String getDirectThird(Context context) {
        return getString(context, "PREF_IS_DIRECT_THIRD", "");
    }

    /**
     * 获取商店是否打开
     *
     * @param context
     * @return 默认0
     */
    public int getStoreOpen(Context context) {
        // 0 when never set or after clearAll.
        return getInt(context, "PREF_IS_STORE_OPEN", 0);
    }

    /**
     * 打开链接的模式
     *
     * @param context
     * @return 默认1
     */
    public int getLinkOutMode(Context context) {
        // 1 when never set or after clearAll.
        return getInt(context, "PREF_LINK_OUT_MODE", 1);
    }

    /**
     * 获取是否已请求开启手机商店
     *
     * @param context
     * @return 默认false
     */
    public boolean getMobileOpenRequested(Context context) {
        // false until setMobileOpenRequested(context, true) has stored a value.
        return getBool(context, "PREF_MOBILE_OPEN_REQUESTED_IN_ADD_SERVER", false);
    }

    public StorePurchaseData getPrePurchaseData(Context context) {
        // With an empty default, a missing key and a stored empty string take the same path and
        // both yield null.
        String prePurchaseDataJson = getString(context, "PRE_STORE_PURCHASE_DATA", "");
        if (StringUtils.isNotEmpty(prePurchaseDataJson)) {
            Gson gson = GsonProvider.getGson();
            try {
                // Parses with a Gson from GsonProvider.getGson(), the same source
                // savePrePurchaseData uses to serialize.
                StorePurchaseData prePurchaseData = gson.fromJson(prePurchaseDataJson, StorePurchaseData.class);
                return prePurchaseData;
            } catch (JsonSyntaxException e) {
                // Malformed JSON is logged and swallowed, and control falls through to return
                // null, so callers see corrupt data the same way as no data.
                e.printStackTrace();
                LogHelper.e(TAG, "getPrePurchaseData parse json error!");
            }

        }
        // Reached for an empty string or a parse failure, so callers must handle null.
        return null;
    }

    /**
     * 保存SRTL
     *
     * @param context
     * @param srtl
     */
    public void setSrtl(Context context, String srtl) {
        setString(context, "PREF_SRTL", srtl);
    }

    /**
     * 保存 server id
     *
     * @param context
     * @param serverId
     */
    public void setServerCode(Context context, String serverId) {
        setString(context, "PREF_SERVER_CODE", serverId);
    }

    /**
     * 保存三方页面版本号
     *
     * @param context
     * @param thirdPageVersion
     */
    public void setThirdPageVersion(Context context, String thirdPageVersion) {
        setString(context, "PREF_THIRDPAGE_VERSION", thirdPageVersion);
    }

    /**
     * 保存三方页面地址
     *
     * @param context
     * @param thirdUrl 三方页面Url
     */
    public void setThirdUrl(Context context, String thirdUrl) {
        setString(context, "PREF_THIRD_URL", thirdUrl);
    }


    /**
     * 设置转接页面版本号
     *
     * @param context
     * @param version 版本号
     */
    public void setTransferPageVersion(Context context, String version) {
        setString(context, "PREF_TRANSFER_PAGE_VERSION", version);
    }

    /**
     * 设置打开链接的模式
     *
     * @param context
     * @param direct
     */
    public void setLinkOutMode(Context context, int direct) {
        setInt(context, "PREF_LINK_OUT_MODE", direct);
    }

    /**
     * 保存是否已请求开启手机商店
     *
     * @param context
     * @param result
     */
    public void setMobileOpenRequested(Context context, boolean result) {
        setBool(context, "PREF_MOBILE_OPEN_REQUESTED_IN_ADD_SERVER", result);
    }

    public void saveProductInfo(Context context, String key, String productInfo) {
        // The caller chooses the key, and it shares storageName with the fixed PREF_ keys. A
        // clashing key overwrites that setting: saveProductInfo(ctx, "PREF_PRODUCTID", info)
        // replaces what setProductId stored.
        setString(context, key, productInfo);
    }

    public String getProductInfo(Context context, String key) {
        // Returns "" for a key that was never saved.
        return getString(context, key, "");
    }

    public boolean hasFromPreRegister(Context context) {
        // Tests whether the key exists, not its value, so this is true even when false was stored,
        // and it becomes true after any call to setFromPreRegister.
        return SharedPrefsUtils.contains(context, storageName, "PREF_IS_FROM_PRE_REGISTER");
    }

    public void savePrePurchaseData(Context context, StorePurchaseData prePurchaseData) {
        // Does nothing when either argument is null, which leaves any earlier stored JSON in
        // place.
        if (context != null && prePurchaseData != null) {
            // The whole object is stored as one JSON string, which getPrePurchaseData parses back
            // with Gson.
            SharedPrefsUtils.putString(context, storageName, "PRE_STORE_PURCHASE_DATA", GsonProvider.getGson().toJson(prePurchaseData));
        }
    }

}
