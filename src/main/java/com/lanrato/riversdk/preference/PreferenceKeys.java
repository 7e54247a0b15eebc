/*
 * Defines the string keys for stored preference entries: language, logon and account state, hosts,
 * purchase and order data, role details, popup timing and report status. Every field of an
 * interface is implicitly public static final, and each one here is a compile-time String
 * constant. javac therefore copies the value into each class that uses it, and a changed value
 * takes effect only in classes recompiled afterwards. Most keys start with "PREF_" but not all of
 * them do, and the string often differs from the constant name.
 */
package com.lanrato.riversdk.preference;

public interface PreferenceKeys {
    /**
     * Underscores in the key strings don't follow the constant names: this key is
     * "PREF_APPLANGUAGE" while the next one is "PREF_APP_LOCALE". Derive nothing from the name
     * when searching stored data.
     */
    public static final String APP_LANGUAGE = "PREF_APPLANGUAGE";

    public static final String APP_LOCALE = "PREF_APP_LOCALE";

    public static final String FIRST_LOGON_FLAG = "PREF_FIRST_LOGON_FLAG";

    public static final String AUTO_LOGON_FLAG = "PREF_AUTO_LOGON_FLAG";

    public static final String DEEPLINK_FLAG = "PREF_DEEPLINK_FLAG";

    public static final String DEEPLINK_URL = "PREF_DEEPLINK_URL";

    /**
     * The key string is spelled THRID, and the string is what gets stored, so reads must use this
     * exact value. The same applies to the payment status key and the REWEARD key below.
     */
    public static final String THIRD_PLATFORM = "PREF_THRID_PLATFORM";

    public static final String LOG_STATUS = "PREF_LOG_STATUS";

    public static final String FCM_TOKEN = "PREF_FCM_TOKEN";

    public static final String USER_ID = "PREF_USERID";

    public static final String LAST_SHOW_PERMISSION_DIALOG_COUNT = "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT";

    public static final String LAST_SHOW_PERMISSION_DIALOG_TIME = "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME";

    public static final String FIRST_USER_ID = "PREF_FIRST_USERID";

    public static final String FIRST_LOGIN_ACCOUNT = "PREF_FIRST_LOGINACCOUNT";

    public static final String LOGIN_ACCOUNT = "PREF_LOGINACCOUNT";

    //save all login account
    public static final String ACCOUNTS = "PREF_ACCOUNTS";

    public static final String POPUP_SCORE_CONFIG = "PREF_POPUP_SCORE_CONFIG";

    public static final String LOGON_STATUS = "PREF_LOGON_STATUS";

    public static final String REVIEW_CONFIG = "PREF_REVIEW_CONFIG";

    public static final String REVIEW_CONFIG_VERSION = "PREF_REVIEW_CONFIG_VERSION";

    public static final String BINDING_USER = "PREF_BINDINGUSER";

    public static final String USER_TYPE = "PREF_USERTYPE";

    public static final String RESOURCE_VERSION = "PREF_RESOURCE_VERSION";

    public static final String RESOURCE_LIST = "PREF_RESOURCE_LIST";

    public static final String HTML_LIST = "PREF_HTML_LIST";

    public static final String FIRST_LOGIN_WEB_FLAG = "PREF_FIRST_LOGIN_WEB_FLAG";


    public static final String MAIN_HOST = "PREF_MAIN_HOST";

    public static final String BACKSTOP_HOST = "PREF_BACKSTOP_HOST";

    /**
     * A deprecated constant still compiles for callers, with a warning, and keeps its key string;
     * BRAND_HOST further down works the same way.
     */
    @Deprecated
    public static final String API_HOSTS = "PREF_API_HOSTS";

    public static final String AUTH_LOGIN= "PREF_AUTH_LOGIN";

    public static final String APPS = "PREF_APPS";

    public static final String IS_BIND = "PREF_ISBIND";

    public static final String SCREEN_ORIENTATION = "PREF_SCREEN_ORIENTATION";

    public static final String GPID = "PREF_GPID";

    public static final String PRODUCT_ID = "PREF_PRODUCTID";

    public static final String CP_SIGN = "PREF_CP_SIGN";

    public static final String DMM_GAMES_ID = "PREF_DMM_GAMESID";

    public static final String DMM_GAMES_ID_SIGNATURE = "PREF_DMM_GAMESID_SIGNATURE";

    public static final String CP_ORDER_ID = "PREF_CP_ORDERID";

    public static final String ORDER_ID = "PREF_ORDERID";

    public static final String REMARK = "PREF_REMARK";

    public static final String CLIPBOARDED_FLAG = "PREF_CLIPBOARDED_FLAG";

    public static final String PURCHASE_TYPE = "PREF_PURCHASE_TYPE";

    public static final String DMA_AGREEMENT_STATE = "PREF_DMA_AGREEMENT_STATE";

    public static final String DMA_TYPE_STATE = "PREF_DMA_TYPE_STATE";

    public static final String THIRD_PAYMENT_STATUS = "PREF_THRIDPAYMENT_STATUS";

    public final static String SRTL = "PREF_SRTL";

    public static final String PRE_UID = "PREF_PRE_UID";

    public static final String THIRD_PAGE_VERSION = "PREF_THIRDPAGE_VERSION";

    public static final String CUSTOM_USER_ID = "PREF_CUSTOM_USERID";

    public static final String USER_NAME = "PREF_USERNAME";

    public static final String PASSWORD = "PREF_PWD";

    public static final String ROLE_ID = "PREF_ROLE_ID";

    public static final String ROLE_NAME = "PREF_ROLE_NAME";

    public static final String ROLE_LEVEL = "PREF_ROLE_LEVEL";

    public static final String SERVER_CODE = "PREF_SERVER_CODE";


    /**
     * This key and the four after it leave out the prefix their constant names carry, so the
     * stored strings read as generic login, upload and game token keys.
     */
    public static final String RAKUTEN_LOGIN_TOKEN = "PREF_LOGIN_TOKEN";

    public static final String RAKUTEN_UPLOAD_ID = "PREF_UPLOAD_ID";

    public static final String RAKUTEN_UPLOAD_TOKEN = "PREF_UPLOAD_TOKEN";

    public static final String RAKUTEN_GAME_TOKEN = "PREF_GAME_TOKEN";

    public static final String RAKUTEN_UPLOAD_FINISHED_PARTS = "PREF_UPLOAD_FINISHED_PARTS";

    public static final String CUR_USER_TYPE = "PREF_CUR_USERTYPE";

    /**
     * This key and the next start with "PRE_" instead of "PREF_", so any lookup or cleanup that
     * picks keys by the "PREF_" prefix would miss them.
     */
    public static final String PRE_STORE_PURCHASE_DATA = "PRE_STORE_PURCHASE_DATA";

    public static final String PRE_STORE_AREA = "PRE_STORE_AREA";

    public static final String IS_FROM_PRE_REGISTER = "PREF_IS_FROM_PRE_REGISTER";

    public static final String FIRST_PURCHASE = "PREF_FIRST_PURCHASE";

    public static final String CONDITION_EVENT = "PREF_CONDITION_EVENT";

    public static final String IS_GET_PRE_REGISTER_REWARD = "PREF_IS_GET_PRE_REGISTER_REWEARD";

    @Deprecated
    public static final String BRAND_HOST = "PREF_BRAND_HOST";

    public static final String BRAND_TLD = "PREF_BRAND_TLD";

    public static final String BRAND_SLD = "PREF_BRAND_SLD";

    public static final String IS_DIRECT_THIRD = "PREF_IS_DIRECT_THIRD";

    public static final String TRANSFER_PAGE = "PREF_TRANSFER_PAGE";

    public static final String THIRD_URL = "PREF_THIRD_URL";

    public static final String NOTIFICATION_DATA = "PREF_NOTIFICATION_DATA";

    public static final String MOBILE_OPEN_REQUESTED_IN_ADD_SERVER = "PREF_MOBILE_OPEN_REQUESTED_IN_ADD_SERVER";

    public static final String UPGRADE_BILL = "PREF_UPGRADE_BILL";


    public static final String AUTOLOGIN_V2= "PREF_AUTOLOGIN_V2";
    //the last popup time
    public static final String LAST_POPUP_TIME = "PREF_LAST_POPUP_TIME";
    //the time of login success
    public static final String LOGIN_TIMESTAMP = "PREF_LOGIN_TIMESTAMP";
    public static final String HIDE_DAYS = "PREF_HIDE_DAYS";
    public static final String WINDOW_SHOW_NUM_IN_DAY = "PREF_WINDOW_SHOW_NUM_IN_DAY";
    public static final String CUSTOM_DIALOG_RULE = "PREF_CUSTOM_DIALOG_RULE";
    //last time to report device's information time
    public static final String LAST_TIME_REPORT_DEVICE_INFORMATION = "LAST_TIME_REPORT_DEVICE_INFORMATION";

    //firebase report status cache
    public static final String FIREBASE_REPORT_STATUS = "PREF_FIREBASE_REPORT_STATUS";
}
