/*
 * Holds string constants naming data keys, so code reading or writing these fields shares one
 * spelling instead of repeating literals. The values mix lower-case, upper snake-case and
 * camelCase, and several pairs differ only by case or an "is" prefix. This means the constant, not
 * the word it looks like, decides which key is matched. A few values are repeated under two
 * constant names.
 */
package com.lanrato.riversdk.constants;

/**
 * Only static final String fields with literal values, so each is a compile-time constant copied
 * into the code that references it; changing a value means recompiling those callers.
 */
public class SdkKeys {

    /**
     * These lower-case keys have upper-case twins further down, such as RESULT_UPPER holding
     * "RESULT". Under case-sensitive matching "result" and "RESULT" are different keys, so pick
     * the constant whose casing matches the data.
     */
    public static final String RESULT = "result";
    public static final String CODE = "code";
    public static final String DATA = "data";
    public static final String ERROR_CODE = "error_code";
    public static final String MSG = "msg";
    /**
     * From here to AREA the values are upper snake-case and mostly equal their constant names.
     * IS_LAST ("ISLAST") and IS_LOGOUT ("ISLOGOUT") have no underscore in the value, so a key
     * typed from the constant name would not match them.
     */
    public static final String LOGIN_ACCOUNT = "LOGIN_ACCOUNT";
    public static final String ID = "ID";
    public static final String UID = "UID";
    public static final String SID = "SID";
    public static final String PID = "PID";
    public static final String EMAIL = "EMAIL";
    public static final String TIMESTAMP = "TIMESTAMP";
    public static final String IS_BINDING = "IS_BINDING";
    public static final String IS_UPGRADE = "IS_UPGRADE";
    public static final String UPGRADE_NAME = "UPGRADE_NAME";
    public static final String RESULT_UPPER = "RESULT";
    public static final String BINDING_USER = "BINDING_USER";
    public static final String USER_TYPE = "USER_TYPE";
    public static final String LOGIN_UNIQUEID = "LOGIN_UNIQUEID";
    /**
     * ORDER_ID and PRODUCT_ID use camelCase values inside this upper-case block.
     */
    public static final String ORDER_ID = "orderId";
    public static final String PRODUCT_ID = "productId";
    public static final String IS_LAST = "ISLAST";
    /**
     * Binding keys come in threes per provider: an IS_BIND_ flag, a _NAME key and an _ACCOUNT key,
     * for GP, FB, TW, LINE, NAVER, HW and VK. The HW flag pairs with HUAWEI_NAME and
     * HUAWEI_ACCOUNT, whose prefix differs from the flag's.
     */
    public static final String IS_BIND_GP = "IS_BIND_GP";
    public static final String GP_NAME = "GP_NAME";
    public static final String GP_ACCOUNT = "GP_ACCOUNT";
    public static final String IS_BIND_FB = "IS_BIND_FB";
    public static final String FB_NAME = "FB_NAME";
    public static final String FB_ACCOUNT = "FB_ACCOUNT";
    public static final String IS_BIND_TW = "IS_BIND_TW";
    public static final String TW_NAME = "TW_NAME";
    public static final String TW_ACCOUNT = "TW_ACCOUNT";
    public static final String IS_BIND_LINE = "IS_BIND_LINE";
    public static final String LINE_NAME = "LINE_NAME";
    public static final String LINE_ACCOUNT = "LINE_ACCOUNT";
    public static final String IS_BIND_NAVER = "IS_BIND_NAVER";
    public static final String NAVER_NAME = "NAVER_NAME";
    public static final String NAVER_ACCOUNT = "NAVER_ACCOUNT";
    public static final String IS_BIND_HW = "IS_BIND_HW";
    public static final String HUAWEI_NAME = "HUAWEI_NAME";
    public static final String HUAWEI_ACCOUNT = "HUAWEI_ACCOUNT";
    public static final String IS_BIND_VK = "IS_BIND_VK";
    public static final String VK_NAME = "VK_NAME";
    public static final String VK_ACCOUNT = "VK_ACCOUNT";
    /**
     * PGS, EMAIL, PHONE and THIRD have only an IS_BIND_ flag, with no matching name or account
     * key.
     */
    public static final String IS_BIND_PGS = "IS_BIND_PGS";
    public static final String IS_BIND_EMAIL = "IS_BIND_EMAIL";
    public static final String IS_BIND_PHONE = "IS_BIND_PHONE";
    public static final String IS_BIND_THIRD = "IS_BIND_THIRD";
    public static final String FIRST_PLAY = "FIRST_PLAY";
    public static final String IS_LOGOUT = "ISLOGOUT";
    public static final String GAME_TOKEN = "GAME_TOKEN";
    public static final String LOGIN_TOKEN = "LOGIN_TOKEN";
    public static final String AREA = "AREA";

    public static final String UPDATE = "UPDATE";
    public static final String SHOW_TOAST = "SHOW_TOAST";
    public static final String DOWNLOAD_URL = "DOWNLOAD_URL";
    /**
     * VERSION_UPPER and VERSION hold "VERSION" and "version", which differ only by case.
     */
    public static final String VERSION_UPPER = "VERSION";
    public static final String VERSION = "version";
    public static final String ZA_STATE = "ZA_STATE";
    /**
     * ERROR_CODE_UPPER ("ERROR_CODE") is a separate key from ERROR_CODE ("error_code") and from
     * ERROR_CODE_V2.
     */
    public static final String ERROR_CODE_UPPER = "ERROR_CODE";
    public static final String ERROR_CODE_V2 = "ERROR_CODE_V2";
    public static final String ANDROID_TERMS_STATE = "ANDROID_TERMS_STATE";
    /**
     * SIGN, REQUEST_ID, MERCHANT_NAME and EXT_RESERVED switch to camelCase values among the
     * upper-case keys around them.
     */
    public static final String SIGN = "sign";
    public static final String REQUEST_ID = "requestId";
    public static final String MERCHANT_NAME = "merchantName";
    public static final String EXT_RESERVED = "extReserved";
    /**
     * RULE_STYLE_UPPER ("RULE_STYLE") and RULE_STYLE ("ruleStyle") further down differ in case and
     * underscores, so they name separate keys.
     */
    public static final String RULE_STYLE_UPPER = "RULE_STYLE";
    public static final String PROTOCOL_POPUP_SWITCH = "PROTOCOL_POPUP_SWITCH";
    public static final String PROTOCOL_POPUP = "PROTOCOL_POPUP";
    public static final String CUSTOM_DIALOG = "CUSTOM_DIALOG";
    /**
     * The value reads "isOldAggreed", which is spelled differently from the constant name.
     * Reference the constant rather than retyping the key.
     */
    public static final String IS_OLD_AGREED = "isOldAggreed";
    public static final String TOKEN_V = "token_v";
    public static final String NEED_COMPLETE = "NEED_COMPLETE";
    public static final String REMARK = "REMARK";
    public static final String MONEY = "money";
    public static final String CP_ORDER_ID = "cpOrderId";
    public static final String CO_ORDER_ID = "coOrderId";
    public static final String SDK_ORDER_ID = "sdkOrderId";
    public static final String ACCOUNT_BAN = "ACCOUNT_BAN";
    public static final String BAN_START_DATE = "BAN_START_DATE";
    public static final String BAN_REASON = "BAN_REASON";
    public static final String NEED_POPUP = "NEED_POPUP";
    public static final String POPUP_BTN_URL = "POPUP_BTN_URL";
    public static final String POPUP_BTN_TEXT = "POPUP_BTN_TEXT";
    public static final String TOKEN_U = "token_u";
    public static final String TOKEN_D = "token_d";
    public static final String TOKEN_Z = "token_z";

    /**
     * The values of this group switch back to lower snake-case for the first four keys. The entry
     * keys that follow are upper snake-case.
     */
    public static final String DEVICE = "device";
    public static final String SDK_STATE = "sdk_state";
    public static final String SDK_ICON = "sdk_icon";
    public static final String FUNCTION_LISTS = "function_lists";
    /**
     * Holds "ID", the same value as ID above, so both constants address one key. Changing one
     * without the other would split them.
     */
    public static final String FUNCTION_LIST_ID = "ID";
    public static final String ACTIVITY_ID = "ACTIVITY_ID";
    public static final String GAME_ID = "GAME_ID";
    public static final String FUNCTION_CONFIG_ID = "FUNCTION_CONFIG_ID";
    public static final String FUNCTION_TYPE = "FUNCTION_TYPE";
    public static final String FUNCTION_NAME = "FUNCTION_NAME";
    public static final String FORWARD_LINK = "FORWARD_LINK";
    public static final String ANDROID_STATE = "ANDROID_STATE";
    public static final String FUNCTION_ICON = "FUNCTION_ICON";
    public static final String FUNCTION_OPEN = "FUNCTION_OPEN";
    public static final String ROLE_LEVEL_LIMIT = "ROLE_LEVEL_LIMIT";
    public static final String SHOW_RED_POINT = "SHOW_RED_POINT";
    public static final String SHOW_RED_TIME = "SHOW_RED_TIME";
    public static final String HAS_RED_POINT = "HAS_RED_POINT";

    /**
     * From here on most values are camelCase. URL, CONFIG, DOMAIN and IP hold short lower-case
     * words.
     */
    public static final String WEB_VIEW_TOKEN = "WEB_VIEW_TOKEN";
    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    public static final String UPLOAD_ID = "uploadId";
    public static final String IS_ALLOWED = "isAllowed";
    public static final String TOKEN = "token";
    public static final String PARTS = "parts";
    public static final String PART = "part";
    public static final String URL = "url";
    public static final String CONFIG = "config";
    public static final String UPLOAD_RELATE_ID = "uploadRelateId";
    public static final String RESERVE_DOMAIN = "reserveDomain";
    public static final String RESERVE_IP = "reserveIP";
    public static final String INNER_DOMAIN = "innerDomain";
    public static final String INNER_IP = "innerIP";
    public static final String REQUEST_IP = "requestIP";
    public static final String DOMAIN = "domain";
    public static final String IP = "ip";
    public static final String IS_INVALID_IN_NEW_VERSION = "isInvalidInNewVersion";
    public static final String IP_REQUEST_SCHEME = "ipRequestScheme";
    /**
     * SDK_POPUP_CONFIG and SDK_POPUP below both hold "sdkPopup", so either constant reads or
     * writes the same field.
     */
    public static final String SDK_POPUP_CONFIG = "sdkPopup";
    public static final String APP_SCORE = "appScore";
    public static final String RIVER_SDK = "riverSdk";
    public static final String SDK_LOG = "SDK_LOG";
    public static final String GAME_BUTTON = "gameButton";

    public static final String FLOAT_LAYER = "floatLayer";
    public static final String IS_SHOW = "isShow";
    /**
     * IS_SHOW_RED_DOT ("isShowRedDot") and SHOW_RED_DOT ("showRedDot") differ by the "is" prefix
     * and are distinct keys. So are the upper-case SHOW_RED_POINT and HAS_RED_POINT above.
     */
    public static final String IS_SHOW_RED_DOT = "isShowRedDot";
    public static final String POPUP_SCORE = "popupScore";
    public static final String DEEP_LINK_POPUP = "deepLinkPopup";
    public static final String SDK_POPUP = "sdkPopup";
    public static final String CHECKED = "checked";
    public static final String DAYS = "days";
    public static final String POPUP_IDS = "popupIds";
    public static final String POPUP_EVENT = "popupEvent";
    public static final String POPUP_EVENT_VALUE = "popupEventValue";
    public static final String TCA_ACTION_ID = "tcaActionId";
    public static final String DEEP_LINK_ID = "deepLinkId";
    public static final String AD_LIST = "adList";
    public static final String CAN_CONVERT_TO_FLOAT = "canConvertToFloat";
    public static final String SHOW_RED_DOT = "showRedDot";

    public static final String LOG_ID = "logId";
    public static final String DEVICE_LEGALITY = "deviceLegality";
    public static final String PACKAGE_INTEGRITY = "packageIntegrity";
    public static final String APP_OWNER = "appOwner";
    public static final String TCA = "tca";
    public static final String TA_LIST = "taList";
    public static final String RULE_STYLE = "ruleStyle";
    public static final String IS_CONTINUE = "isContinue";
    public static final String IS_TRIGGER = "isTrigger";
    public static final String TW_CONSUMER_SECRET = "twConsumerSecret";
    public static final String TW_CONSUMER_KEY = "twConsumerKey";
    public static final String IS_TWITTER_SHARE_BY_SYSTEM = "isTwitterShareBySystem";

    /**
     * This long run of camelCase keys is broken only by ORIGIN_USER_TYPE and REGISTER_TIME, whose
     * values are upper snake-case.
     */
    public static final String TW_LOGIN_TYPE = "twLoginType";
    public static final String FB_LOGIN_TYPE = "fbLoginType";
    public static final String THIRD_LOGIN_LIST = "thirdLoginList";
    public static final String THIRD_SHARE_LIST = "thirdShareList";
    public static final String PHONE_AREA_CODE_LIST = "phoneAreaCodeList";
    public static final String ALLOW_CLOSE_LOGIN_VIEW = "allowCloseLoginView";
    public static final String SHOW_SDK_LOGIN_CLOSE_BTN = "showSDKLoginCloseBtn";
    public static final String SHOW_SDK_LOGO = "showSDKLogo";
    public static final String SHOW_BILLING_ERROR_DIALOG = "showBillingErrorDialog";
    public static final String OPEN_SDK_UPDATE = "openSDKUpdate";
    public static final String OPEN_WEB_PRELOAD = "openWebPreload";
    public static final String SDK_NETWORK_LATENCY_REPORT = "sdkNetworkLatencyReport";
    public static final String SDK_NETWORK_LATENCY_STATISTIC = "sdkNetworkLatencyStatistic";
    public static final String USER_MODE = "userMode";
    public static final String PURCHASE_MODE = "purchaseMode";
    public static final String APP_LANGUAGE = "appLanguage";
    public static final String OPEN_LOGIN_CACHE = "openLoginCache";
    public static final String SHOW_KOREAN_PRE_LOGIN_VIEW = "showKoreanPreLoginView";
    public static final String SHOW_WELCOME_DIALOG = "showWelcomeDialog";
    public static final String PLAY_POINTS_PRODUCT_IDS = "playPointsProductIds";
    public static final String GIFT_CARD_PRODUCT_IDS = "giftCardProductIds";
    public static final String LEVELUP_GIFT_PRODUCT_IDS = "levelupGiftProductIds";
    public static final String PRE_REGISTER_PRODUCT_ID = "preRegisterProductId";
    public static final String KOREAN_AGE_LEVEL = "koreanAgeLevel";
    public static final String USER_CENTER_TAG = "userCenterTag";
    /**
     * SIGN_SUFFIX and TIMESTAMP_SUFFIX begin with an underscore, so appending one to a key yields
     * a derived key. For example, DATA + SIGN_SUFFIX gives "data_sign" and DATA + TIMESTAMP_SUFFIX
     * gives "data_timestamp".
     */
    public static final String SIGN_SUFFIX = "_sign";

    public static final String TIMESTAMP_SUFFIX = "_timestamp";
    public static final String BRAND_TLD = "brandTLD";
    public static final String BRAND_SLD = "brandSLD";
    public static final String BLOCK_NET_REPORT_URL_PATH_LIST = "blockNetReportUrlPathList";
    public static final String ALLOW_NET_REPORT_URL_PATH_LIST = "allowNetReportUrlPathList";
    public static final String SHOW_NOTIFICATION_DIALOG = "showNotificationDialog";
    public static final String COLLECT_PP_ACTION = "collectPPAction";
    public static final String SDK_SECURITY_LEVEL = "sdkSecurityLevel";
    public static final String SDK_USE_PARAMS_ENCRYPT = "sdkUseParamsEncrypt";
    public static final String IAA_CONFIG = "iaaConfig";
    public static final String SDK_FP_CONFIG = "sdkFpConfig";
    public static final String HTTPS_IP_DIRECT_TEST = "httpsIPDirectTest";
    public static final String GOOGLE_LOGIN_LIB = "googleLoginLib";
    public static final String NEW_SERVER_CLIENT_ID = "newServerClientId";
    public static final String PGS_SIGN_IN_MAX_FAIL_COUNT = "pgsSignInMaxFailCount";
    public static final String ORIGIN_USER_TYPE = "ORIGIN_USER_TYPE";
    public static final String REGISTER_TIME = "REGISTER_TIME";
    public static final String OPEN_PRODUCT_CACHE = "openProductCache";
    public static final String PRODUCT_MEMO_CACHE_EXPIRED_TIME = "productMemoCacheExpiredTime";
    public static final String PRODUCT_FILE_CACHE_EXPIRED_TIME = "productFileCacheExpiredTime";
    public static final String SERVER_TOKEN = "serverToken";


    /**
     * AGREEMENT_URLS is upper snake-case, while the rest of this last group is camelCase.
     */
    public static final String AGREEMENT_URLS = "AGREEMENT_URLS";
    public static final String BTN_ID = "btnId";
    public static final String SRTL = "srtl";
    public static final String THIRD_PAGE_VERSION = "thirdPageVersion";
    public static final String IS_DIRECT_THIRD = "isDirectThird";
    public static final String TRANSFER_PAGE = "transferPage";
    public static final String DEVELOPER_NAME = "developerName";
    public static final String TRANSFER_PAGE_VERSION = "transferPageVersion";

    public static final String THIRD_URL = "thirdUrl";
    public static final String LINK_OUT_MODE = "linkOutMode";
    public static final String SDK_ENABLE_THIRD_BUTTON = "sdkEnableThirdButton";
    public static final String SDK_THIRD_BUTTON_CACHE_TIMEOUT = "sdkThirdButtonCacheTimeout";
    public static final String SDK_ENABLE_SELECT_REQUEST = "sdkEnableSelectRequest";
    public static final String IS_STORE_OPEN = "isStoreOpen";
}
