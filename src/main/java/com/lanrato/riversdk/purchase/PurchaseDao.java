/*
 * Stores purchase-flow state (role, server, product, third-party page parameters, pre-registration
 * flags and a pending store purchase) as key-value entries, reading and writing through
 * SharedPrefsUtils. The PreferenceAccess overrides send every typed read and write to the storage
 * named by storageName. Each named accessor pairs one PreconditionsPref key with its own default.
 * Cached product info uses the product id itself as the key. The pending purchase is held as a
 * Gson JSON string that getPrePurchaseData turns back into an object.
 */
package com.lanrato.riversdk.purchase;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.preference.PreferenceAccess;
import com.lanrato.riversdk.utils.GsonProvider;
import com.lanrato.riversdk.utils.SharedPrefsUtils;
import com.lanrato.riversdk.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class PurchaseDao implements PreferenceAccess {
    public static final String TAG = "PurchaseDao";
    /**
     * Static and not final, so every instance, and every typed accessor below, reads and writes
     * whichever storage name this holds at call time.
     */
    protected static String storageName = "RIVERSDK_PURCHASE_SP_STORAGE";

    /**
     * In each typed getter the last argument is handed to SharedPrefsUtils as the fallback value
     * for that key.
     */
    @Override
    public boolean getBool(Context context, String preName, boolean value) {
        return SharedPrefsUtils.getBoolean(context, storageName, preName, value);
    }

    @Override
    public int getInt(Context context, String preName, int value) {
        return SharedPrefsUtils.getInt(context, storageName, preName, value);
    }

    @Override
    public long getLong(Context context, String preName, long value) {
        return SharedPrefsUtils.getLong(context, storageName, preName, value);
    }

    @Override
    public String getString(Context context, String preName, String value) {
        return SharedPrefsUtils.getString(context, storageName, preName, value);
    }

    @Override
    public void setBool(Context context, String preName, boolean value) {
        SharedPrefsUtils.putBoolean(context, storageName, preName, value);
    }

    @Override
    public void setBundle(Context context, Bundle bundle) {
        SharedPrefsUtils.putBundle(context, storageName, bundle);
    }

    @Override
    public void setInt(Context context, String preName, int value) {
        SharedPrefsUtils.putInt(context, storageName, preName, value);
    }

    @Override
    public void setLong(Context context, String preName, long value) {
        SharedPrefsUtils.putLong(context, storageName, preName, value);
    }

    @Override
    public void setString(Context context, String preName, String value) {
        SharedPrefsUtils.putString(context, storageName, preName, value);
    }


    public void setFirstPurchase(Context context, boolean isFirst) {
        setBool(context, PreconditionsPref.PREF_FIRST_PURCHASE, isFirst);
    }

    public boolean getFirstPurchase(Context context) {
        // Defaults to true, so a device with nothing stored reads as a first purchase until
        // setFirstPurchase(context, false) is called.
        return getBool(context, PreconditionsPref.PREF_FIRST_PURCHASE, true);
    }

    public void setRemark(Context context, String remark) {
        setString(context, PreconditionsPref.PREF_REMARK, remark);
    }

    public String getRemark(Context context) {
        return getString(context, PreconditionsPref.PREF_REMARK, "");
    }

    public void setUpgradeBill(Context context, boolean upgradeBill) {
        setBool(context, PreconditionsPref.PREF_UPGRADE_BILL, upgradeBill);
    }

    public boolean getUpgradeBill(Context context) {
        return getBool(context, PreconditionsPref.PREF_UPGRADE_BILL, false);
    }

    public void setRoleId(Context context, String roleId) {
        setString(context, PreconditionsPref.PREF_ROLE_ID, roleId);
    }

    public String getRoleId(Context context) {
        return getString(context, PreconditionsPref.PREF_ROLE_ID, "");
    }

    public void setRoleLevel(Context context, String roleLevle) {
        setString(context, PreconditionsPref.PREF_ROLE_LEVEL, roleLevle);
    }

    public String getRoleLevel(Context context) {
        return getString(context, PreconditionsPref.PREF_ROLE_LEVEL, "");
    }

    public void setRoleName(Context context, String roleName) {
        setString(context, PreconditionsPref.PREF_ROLE_NAME, roleName);
    }

    public String getRoleName(Context context) {
        return getString(context, PreconditionsPref.PREF_ROLE_NAME, "");
    }

    public void setServerCode(Context context, String serverId) {
        setString(context, PreconditionsPref.PREF_SERVER_CODE, serverId);
    }

    public String getServerCode(Context context) {
        return getString(context, PreconditionsPref.PREF_SERVER_CODE, "");
    }

    public void setFromPreRegister(Context context, boolean isFromPreRegister) {
        setBool(context, PreconditionsPref.PREF_IS_FROM_PRE_REGISTER, isFromPreRegister);
    }

    /**
     * Checks only whether the key exists, not its value: after setFromPreRegister(context, false)
     * this returns true, while getFromPreRegister returns false.
     */
    public boolean isFromPreRegister(Context context) {
        return SharedPrefsUtils.contains(context, storageName, PreconditionsPref.PREF_IS_FROM_PRE_REGISTER);
    }

    /**
     * Resets the same five keys that saveThirdPartyParams writes. It stores "" rather than
     * removing them, and because every matching getter also defaults to "", callers cannot tell a
     * cleared key from one never set.
     */
    public void clearThirdPartyData(Context context) {
        setSrtl(context, "");
        setThirdPageVersion(context, "");
        setDirectThird(context, "");
        setTransferPage(context, "");
        setThirdUrl(context, "");
    }

    /**
     * A null context leaves the stored purchase untouched. An empty string is what
     * getPrePurchaseData treats as no data, so it returns null afterwards.
     */
    public void clearPrePurchaseData(Context context){
        if (context != null){
            SharedPrefsUtils.saveString(
                    context,
                    PreconditionsPref.PRE_STORE_PURCHASE_DATA,
                    ""
            );
        }
    }

    public String getSrtl(Context context) {
        return getString(context, PreconditionsPref.PREF_SRTL, "");
    }

    public void setSrtl(Context context, String srtl) {
        setString(context, PreconditionsPref.PREF_SRTL, srtl);
    }

    public void setThirdPageVersion(Context context, String thirdPageVersion) {
        setString(context, PreconditionsPref.PREF_THIRDPAGE_VERSION, thirdPageVersion);
    }

    public String getThirdPageVersion(Context context) {
        return getString(context, PreconditionsPref.PREF_THIRDPAGE_VERSION, "");
    }

    public void setTransferPage(Context context, String transferPage) {
        setString(context, PreconditionsPref.PREF_TRANSFER_PAGE, transferPage);
    }

    public String getTransferPage(Context context) {
        return getString(context, PreconditionsPref.PREF_TRANSFER_PAGE, "");
    }

    public void setProductId(Context context, String productId) {
        setString(context, PreconditionsPref.PREF_PRODUCTID, productId);
    }

    public String getProductId(Context context) {
        return getString(context, PreconditionsPref.PREF_PRODUCTID, "");
    }

    public void setThirdUrl(Context context, String thirdUrl) {
        setString(context, PreconditionsPref.PREF_THIRD_URL, thirdUrl);
    }

    public String getThirdUrl(Context context) {
        return getString(context, PreconditionsPref.PREF_THIRD_URL, "");
    }

    public void setDirectThird(Context context, String isDirectThird) {
        setString(context, PreconditionsPref.PREF_IS_DIRECT_THIRD, isDirectThird);
    }

    public String getDirectThird(Context context) {
        return getString(context, PreconditionsPref.PREF_IS_DIRECT_THIRD, "");
    }

    public void setCpSign(Context context, String sign) {
        setString(context, PreconditionsPref.PREF_CP_SIGN, sign);
    }

    public String getCpSign(Context context) {
        return getString(context, PreconditionsPref.PREF_CP_SIGN, "");
    }

    public void setCpOrderId(Context context, String orderId) {
        setString(context, PreconditionsPref.PREF_CP_ORDERID, orderId);
    }

    public String getCpOrderId(Context context) {
        return getString(context, PreconditionsPref.PREF_CP_ORDERID, "");
    }

    /**
     * Makes five separate writes, one per key, in the order shown.
     */
    public void saveThirdPartyParams(Context context,
                                     String srtl, String thirdPageVersion, String isDirectThird,
                                     String transferPage, String url) {
        setSrtl(context, srtl);
        setThirdPageVersion(context, thirdPageVersion);
        setDirectThird(context, isDirectThird);
        setTransferPage(context, transferPage);
        setThirdUrl(context, url);
    }




    public void setMobileOpenRequestedInAddServer(Context context , boolean set){
        setBool(context ,
                PreconditionsPref.PREF_MOBILE_OPEN_REQUESTED_IN_ADD_SERVER ,
                set);
    }

    public boolean getMobileOpenRequestedInAddServer(Context context ){
        return getBool(context  ,
                PreconditionsPref.PREF_MOBILE_OPEN_REQUESTED_IN_ADD_SERVER,
                false);
    }

    public void setThirdPaymentStatus(Context context, boolean isThirdPayment) {
        setBool(context, PreconditionsPref.PREF_THRIDPAYMENT_STATUS, isThirdPayment);
    }

    public boolean getThirdPaymentStatus(Context context) {
        return getBool(context, PreconditionsPref.PREF_THRIDPAYMENT_STATUS, false);
    }


    //标记已领取预注册奖励
    public void setPreRegisterRewardGot(Context context) {
        setBool(context, PreconditionsPref.PREF_IS_GET_PRE_REGISTER_REWEARD, true);
    }

    //是否已领取预注册奖励
    public boolean isPreRegisterRewardGot(Context context) {
        return getBool(context, PreconditionsPref.PREF_IS_GET_PRE_REGISTER_REWEARD, false);
    }

    //是否从预注册过来
    public boolean getFromPreRegister(Context context) {
        // Reads the stored boolean itself, defaulting to false, unlike isFromPreRegister, which
        // only tests whether the key is present.
        return getBool(context, PreconditionsPref.PREF_IS_FROM_PRE_REGISTER, false);
    }

    /**
     * 缓存单个产品信息（分一个商品一个key存储）
     *
     * @param context 存储时携带的Context
     * @param productId 商品Id信息
     * @param productInfo 商品json信息
     *
     */
    public void putProductInfo(Context context, String productId, String productInfo){
        // The product id is the key itself, so ids must not match any PreconditionsPref name. A
        // product id of "PREF_REMARK", for example, would overwrite the remark.
        setString(context, productId, productInfo);
    }

    /**
     * 获取缓存的商品信息
     *
     * @param context 存储时携带的Context
     * @param productId 获取商品的key(存储时使用）
     * @return 所需要获取的商品Json信息
     *
     */
    public String getProductInfo(Context context, String productId){
        // Returns "" when nothing is cached for this id.
        return getString(context, productId, "");

    }

    public void savePrePurchaseData(Context context, StorePurchaseData prePurchaseData) {
        // A null context or null data writes nothing, so any earlier saved purchase stays in
        // place.
        if (context != null && prePurchaseData != null) {
            SharedPrefsUtils.saveString(
                    context,
                    PreconditionsPref.PRE_STORE_PURCHASE_DATA,
                    GsonProvider.getGson().toJson(prePurchaseData)
            );
        }
    }

    public StorePurchaseData getPrePurchaseData(Context context) {
        String json = getString(
                context,
                PreconditionsPref.PRE_STORE_PURCHASE_DATA,
                ""
        );

        StorePurchaseData storePurchaseData = null;
        // An empty or missing entry returns null without calling Gson.
        if (StringUtils.isNotEmpty(json)) {
            Gson gson = GsonProvider.getGson();
            try {
                storePurchaseData = gson.fromJson(json, StorePurchaseData.class);
            }catch (JsonSyntaxException e){
                e.printStackTrace();
                LogHelper.e(TAG, "getPrePurchaseData parse json error!");
            }
        }
        return storePurchaseData;
    }

}

/**
 * Key names for PurchaseDao. Each value equals its field name, and renaming a value would leave
 * data stored under the old key unread.
 */
class PreconditionsPref {

    static final String PREF_FIRST_PURCHASE = "PREF_FIRST_PURCHASE";
    static final String PREF_REMARK = "PREF_REMARK";
    static final String PREF_UPGRADE_BILL = "PREF_UPGRADE_BILL";
    static final String PREF_ROLE_ID = "PREF_ROLE_ID";
    static final String PREF_ROLE_LEVEL = "PREF_ROLE_LEVEL";
    static final String PREF_ROLE_NAME = "PREF_ROLE_NAME";
    static final String PREF_SERVER_CODE = "PREF_SERVER_CODE";
    static final String PREF_SRTL = "PREF_SRTL";
    static final String PREF_TRANSFER_PAGE = "PREF_TRANSFER_PAGE";
    static final String PREF_THIRDPAGE_VERSION = "PREF_THIRDPAGE_VERSION";
    static final String PREF_PRODUCTID = "PREF_PRODUCTID";
    static final String PREF_THIRD_URL = "PREF_THIRD_URL"; // 第三方页面的url
    static final String PREF_CP_SIGN = "PREF_CP_SIGN";
    static final String PREF_CP_ORDERID = "PREF_CP_ORDERID";
    static final String PREF_IS_DIRECT_THIRD = "PREF_IS_DIRECT_THIRD"; // 是否是直接重定向三方数据
    /**
     * Holds the Gson JSON form of StorePurchaseData.
     */
    static final String PRE_STORE_PURCHASE_DATA = "PRE_STORE_PURCHASE_DATA";

    static final String PREF_THRIDPAYMENT_STATUS = "PREF_THRIDPAYMENT_STATUS"; //是否为3方支付


    static final String PREF_MOBILE_OPEN_REQUESTED_IN_ADD_SERVER = "PREF_MOBILE_OPEN_REQUESTED_IN_ADD_SERVER";

    //是否已领取预注册奖励
    static final String PREF_IS_GET_PRE_REGISTER_REWEARD = "PREF_IS_GET_PRE_REGISTER_REWEARD";


    //是否从预注册过来
    static final String PREF_IS_FROM_PRE_REGISTER = "PREF_IS_FROM_PRE_REGISTER";


}
