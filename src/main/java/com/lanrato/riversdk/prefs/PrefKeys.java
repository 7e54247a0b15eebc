/*
 * Holds the string keys under which settings and state are saved in preference storage, so callers
 * pass these constants instead of writing the text themselves. The string value, not the constant
 * name, is what reaches storage. A constant can be renamed freely, but changing its text leaves
 * anything already stored under the old text unread. Most values are the constant's name with a
 * "PREF_" prefix, and the few that differ are noted where they occur.
 */
package com.lanrato.riversdk.prefs;

/**
 * 偏好存储时指定的key
 */
public interface PrefKeys {

    String CP_SIGN = "PREF_CP_SIGN";

    /**
     * Deprecated yet still declared, so existing references keep compiling, and the key text is
     * left as it is.
     */
    @Deprecated
    String BRAND_HOST = "PREF_BRAND_HOST";

    String PRODUCTID = "PREF_PRODUCTID";

    String MAIN_HOST = "PREF_MAIN_HOST";

    String ORDERID = "PREF_ORDERID";

    String BACKSTOP_HOST = "PREF_BACKSTOP_HOST";

    String REMARK = "PREF_REMARK";

    String BRAND_TLD = "PREF_BRAND_TLD";

    String PURCHASE_TYPE = "PREF_PURCHASE_TYPE";

    String BRAND_SLD = "PREF_BRAND_SLD";

    /**
     * 第三方支付开关
     */
    String THIRDPAYMENT_STATUS = "PREF_THRIDPAYMENT_STATUS";

    String DMM_GAMESID = "PREF_DMM_GAMESID";
    /**
     * 应用商店开启标识
     */
    String IS_STORE_OPEN = "PREF_IS_STORE_OPEN";
    String DMM_GAMESID_SIGNATURE = "PREF_DMM_GAMESID_SIGNATURE";
    /**
     * 支付跳转的第三方页面
     */
    String THIRD_URL = "PREF_THIRD_URL";
    /**
     * 是否从剪切板获取了游戏链接
     */
    String CLIPBOARDED_FLAG = "PREF_CLIPBOARDED_FLAG";
    /**
     * 支付跳转模式
     */
    String LINK_OUT_MODE = "PREF_LINK_OUT_MODE";
    String DMA_AGREEMENT_STATE = "PREF_DMA_AGREEMENT_STATE";
    String SRTL = "PREF_SRTL";
    String DMA_TYPE_STATE = "PREF_DMA_TYPE_STATE";
    /**
     * 第三方页面版本号
     */
    String THIRDPAGE_VERSION = "PREF_THIRDPAGE_VERSION";
    String PRE_UID = "PREF_PRE_UID";
    String IS_DIRECT_THIRD = "PREF_IS_DIRECT_THIRD";
    String TRANSFER_PAGE = "PREF_TRANSFER_PAGE";
    String DEVELOPER_NAME = "PREF_DEVELOPER_NAME";
    String TRANSFER_PAGE_VERSION = "PREF_TRANSFER_PAGE_VERSION";
    /**
     * 是否已请求过接口的标志
     */
    String MOBILE_OPEN_REQUESTED_IN_ADD_SERVER = "PREF_MOBILE_OPEN_REQUESTED_IN_ADD_SERVER";
    String UPGRADE_BILL = "PREF_UPGRADE_BILL";
    String FIRST_PURCHASE = "PREF_FIRST_PURCHASE";
    /**
     * The stored text differs in spelling from the constant name, so lookups must go through this
     * constant rather than a string rebuilt from the name.
     */
    String IS_GET_PRE_REGISTER_REWARD = "PREF_IS_GET_PRE_REGISTER_REWEARD";
    String IS_FROM_PRE_REGISTER = "PREF_IS_FROM_PRE_REGISTER";
    /**
     * This key and the next use the prefix "PRE_" rather than "PREF_", and each value matches its
     * constant name exactly.
     */
    String PRE_STORE_PURCHASE_DATA = "PRE_STORE_PURCHASE_DATA";
    String PRE_STORE_AREA = "PRE_STORE_AREA";
    /**
     * 国际化
     */
    String APP_LOCALE = "PREF_APP_LOCALE";
    String APPLANGUAGE = "PREF_APPLANGUAGE";
    String FIRST_LOGON_FLAG = "PREF_FIRST_LOGON_FLAG";
    String DEEPLINK_FLAG = "PREF_DEEPLINK_FLAG";
    String USERID = "PREF_USERID";
    /**
     * 获取DeeplinkUrl
     */
    String DEEPLINK_URL = "PREF_DEEPLINK_URL";
    /**
     * 记录用户第一次登录的UserId
     */
    String FIRST_USERID = "PREF_FIRST_USERID";
    String THRID_PLATFORM = "PREF_THRID_PLATFORM";
    /**
     * 记录用户第一次登录的账号
     */
    String FIRST_LOGINACCOUNT = "PREF_FIRST_LOGINACCOUNT";
    String LOG_STATUS = "PREF_LOG_STATUS";
    String LOGINACCOUNT = "PREF_LOGINACCOUNT";
    String FCM_TOKEN = "PREF_FCM_TOKEN";
    String USERNAME = "PREF_USERNAME";
    /**
     * 权限引导弹窗，上次弹去的时间
     * */
    public static final String LAST_SHOW_PERMISSION_DIALOG_TIME = "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME";
    String PWD = "PREF_PWD";
    /**
     * Interface fields are implicitly public, static and final, so the explicit modifiers here and
     * on similar keys change nothing.
     */
    public static final String LAST_SHOW_PERMISSION_DIALOG_COUNT = "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT";
    String ISBIND = "PREF_ISBIND";
    /**
     * 消息推送（Notification）
     */
    String NOTIFICATION_DATA = "PREF_NOTIFICATION_DATA";
    String CUR_USERTYPE = "PREF_CUR_USERTYPE";
    String CONDITION_EVENT = "PREF_CONDITION_EVENT";
    String USERTYPE = "PREF_USERTYPE";
    String RESOURCE_VERSION = "PREF_RESOURCE_VERSION";
    String BINDINGUSER = "PREF_BINDINGUSER";
    String RESOURCE_LIST = "PREF_RESOURCE_LIST";
    public static final String AUTO_LOGON_FLAG = "PREF_AUTO_LOGON_FLAG";
    String HTML_LIST = "PREF_HTML_LIST";
    public static final String LOGON_STATUS = "PREF_LOGON_STATUS";
    public static final String FIRST_LOGIN_WEB_FLAG = "PREF_FIRST_LOGIN_WEB_FLAG";
    String ACCOUNTS = "PREF_ACCOUNTS";

    String SCREEN_ORIENTATION = "PREF_SCREEN_ORIENTATION";
    String LOGIN_TOKEN = "PREF_LOGIN_TOKEN";
    String REVIEW_CONFIG_VERSION = "PREF_REVIEW_CONFIG_VERSION";
    String GAME_TOKEN = "PREF_GAME_TOKEN";
    String REVIEW_CONFIG = "PREF_REVIEW_CONFIG";
    String AUTH_LOGIN = "PREF_AUTH_LOGIN";
    String POPUP_SCORE_CONFIG = "PREF_POPUP_SCORE_CONFIG";
    String AUTOLOGIN_V2 = "PREF_AUTOLOGIN_V2";
    String UPLOAD_ID = "PREF_UPLOAD_ID";
    String LOGIN_TIMESTAMP = "PREF_LOGIN_TIMESTAMP";
    String UPLOAD_TOKEN = "PREF_UPLOAD_TOKEN";
    String SERVER_CODE = "PREF_SERVER_CODE";
    String UPLOAD_FINISHED_PARTS = "PREF_UPLOAD_FINISHED_PARTS";
    String ROLE_ID = "PREF_ROLE_ID";
    /**
     * firebase是否已上报状态
     */
    String FIREBASE_REPORT_STATUS = "PREF_FIREBASE_REPORT_STATUS";
    String ROLE_NAME = "PREF_ROLE_NAME";
    /**
     * 记录上次弹出的时间
     */
    String LAST_POPUP_TIME = "PREF_LAST_POPUP_TIME";
    String ROLE_LEVEL = "PREF_ROLE_LEVEL";
    String HIDE_DAYS = "PREF_HIDE_DAYS";
    String GPID = "PREF_GPID";
    String WINDOW_SHOW_NUM_IN_DAY = "PREF_WINDOW_SHOW_NUM_IN_DAY";

    //userid
    String CUSTOM_USERID = "PREF_CUSTOM_USERID";
    /**
     * 记录弹窗规则的ID
     * */
    public static final String CUSTOM_DIALOG_RULE = "PREF_CUSTOM_DIALOG_RULE";
    /**
     * 应用列表APPS
     */
    public static final String APPS = "PREF_APPS";

    /**
     *  上次上报设备信息的时间
     */
    public static final String REPORT_DEVICE_INFO_TIME = "LAST_TIME_REPORT_DEVICE_INFORMATION";

    /**
     * 这个字段已经废弃
     */
    @Deprecated
    String API_HOSTS = "PREF_API_HOSTS";

    /**
     * cp传入的orderId
     */
    String CP_ORDERID = "PREF_CP_ORDERID";
}
