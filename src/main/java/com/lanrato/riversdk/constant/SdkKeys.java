/*
 * Holds the SDK's key names as public static final String fields set to literals. These are
 * compile-time constants, which javac copies into every class that reads them, so a changed value
 * reaches only callers that are recompiled. The class has no state and no methods. Values mix
 * camelCase, snake_case and upper-case forms, and some names share or nearly share a value, so
 * referencing the constant avoids mismatched spellings.
 */
package com.lanrato.riversdk.constant;

/**
 * SDK内部用到的KEY
 */
public class SdkKeys {

    // 播放积分数据
    public static final String COLLECT_PP_ACTION = "collectPPAction";
    /**
     * Both product id list keys are plural camelCase, while PRE_REGISTER_PRODUCT_ID is singular. A
     * lookup with the other form finds nothing, because String keys compare exactly.
     */
    public static final String GIFT_CARD_PRODUCT_IDS = "giftCardProductIds";
    public static final String PLAY_POINTS_PRODUCT_IDS = "playPointsProductIds";
    public static final String PRE_REGISTER_PRODUCT_ID = "preRegisterProductId";

    // 网络请求
    public static final String DATA = "data";
    /**
     * CODE and MSG, like DATA, are short lower-case values. A lookup with "Code" or "message"
     * would miss them, since map and JSON key matching is case-sensitive.
     */
    public static final String CODE = "code";
    public static final String MSG = "msg";
    /**
     * TIMESTAMP ("TIMESTAMP") and _TIMESTAMP ("_timestamp") are two distinct keys. Likewise SIGN
     * ("sign") and _SIGN ("_sign"): the leading underscore is part of the value, so neither member
     * of a pair can stand in for the other.
     */
    public static final String TIMESTAMP = "TIMESTAMP";
    public static final String _TIMESTAMP = "_timestamp";
    public static final String SIGN = "sign";
    public static final String _SIGN = "_sign";

    // 商品ID
    public static final String PRODUCT_ID = "productId";
    /**
     * AREA, NEED_COMPLETE, VERSION, UPDATE and DOWNLOAD_URL each hold their own name in upper
     * case. VERSION_KEY holds lower-case "version", so the two version constants address different
     * entries.
     */
    public static final String AREA = "AREA";
    public static final String NEED_COMPLETE = "NEED_COMPLETE";
    public static final String VERSION = "VERSION";
    public static final String VERSION_KEY = "version";
    public static final String UPDATE = "UPDATE";
    public static final String DOWNLOAD_URL = "DOWNLOAD_URL";

    /**
     * REQUEST_ID and the IP and domain keys below are camelCase. REQUEST_IP ends in upper-case
     * "IP" and INNER_IP in "IP", so "requestIp" or "innerIp" would not match.
     */
    public static final String REQUEST_ID = "requestId";
    public static final String REMARK = "REMARK";
    public static final String IP = "ip";
    public static final String DOMAIN = "domain";
    public static final String INNER_IP = "innerIP";
    public static final String INNER_DOMAIN = "innerDomain";
    public static final String REQUEST_IP = "requestIP";

    public static final String DEVICE = "device";

    // 日志部分
    public static final String LOG_ID = "logId";

    /**
     * ID holds "ID", the same value as ITEM_ID further down, so data stored under either constant
     * is found through the other.
     */
    public static final String ID = "ID";
    public static final String PID = "PID";

    /**
     * Most keys in this block are camelCase. ISLOGOUT and USER_TYPE hold upper-case values
     * instead, and ISLOGOUT has no underscore in its name or its value.
     */
    public static final String OPEN_WEB_PRELOAD = "openWebPreload";
    public static final String OPEN_PRODUCT_CACHE = "openProductCache";
    public static final String IP_REQUEST_SCHEME = "ipRequestScheme";
    public static final String RESERVE_IP = "reserveIP";
    public static final String RESERVE_DOMAIN = "reserveDomain";
    public static final String HTTPS_IP_DIRECT_TEST = "httpsIPDirectTest";
    public static final String ISLOGOUT = "ISLOGOUT";
    public static final String USER_TYPE = "USER_TYPE";
    public static final String SDK_ORDER_ID = "sdkOrderId";
    public static final String IS_CONTINUE = "isContinue";
    public static final String MERCHANT_NAME = "merchantName";
    public static final String EXT_RESERVED = "extReserved";
    public static final String SHOW_SDK_LOGO = "showSDKLogo";
    public static final String THIRD_LOGIN_LIST = "thirdLoginList";
    public static final String IS_DIRECT_THIRD = "isDirectThird";

    public static final String THIRD_SHARE_LIST = "thirdShareList";
    /**
     * IS_BINDING, BAN_REASON and BAN_START_DATE are upper-case among camelCase neighbours. PART
     * and PARTS differ only by a trailing "s".
     */
    public static final String IS_BINDING = "IS_BINDING";
    public static final String GAME_BUTTON = "gameButton";
    public static final String FLOAT_LAYER = "floatLayer";
    public static final String BAN_REASON = "BAN_REASON";
    public static final String BAN_START_DATE = "BAN_START_DATE";
    public static final String IS_ALLOWED = "isAllowed";
    public static final String PART = "part";
    public static final String PARTS = "parts";

    /**
     * AGREEMENT_URLS and RULE_STYLE are upper-case, whereas the four that follow are camelCase.
     * RULE_STYLE_KEY, defined later as "ruleStyle", is a different key from RULE_STYLE.
     */
    public static final String AGREEMENT_URLS = "AGREEMENT_URLS";
    public static final String RULE_STYLE = "RULE_STYLE";
    public static final String SDK_ENABLE_SELECT_REQUEST = "sdkEnableSelectRequest";
    public static final String PACKAGE_INTEGRITY = "packageIntegrity";
    public static final String APP_OWNER = "appOwner";
    public static final String DEVICE_LEGALITY = "deviceLegality";

    /**
     * ERROR_CODE_KEY is snake_case "error_code". ERROR_CODE ("ERROR_CODE") and ERROR_CODE_V2,
     * defined elsewhere in this class, are separate upper-case keys. RESULT is lower-case
     * "result", distinct from RESULT_STATUS ("RESULT").
     */
    public static final String ERROR_CODE_KEY = "error_code";
    public static final String RESULT = "result";

    /**
     * BTN_ID and TOKEN are camelCase or lower-case, while SID and UID are upper-case, so each must
     * be read with its own spelling.
     */
    public static final String BTN_ID = "btnId";
    public static final String SID = "SID";
    public static final String UID = "UID";
    public static final String TOKEN = "token";

    /**
     * From here the IS_BIND_*, *_NAME and *_ACCOUNT constants each hold their own name as an
     * upper-case value. NEW_SERVER_CLIENT_ID ("newServerClientId") and URL ("url") are the
     * exceptions in this block.
     */
    public static final String NEW_SERVER_CLIENT_ID = "newServerClientId";
    public static final String LINE_NAME = "LINE_NAME";
    public static final String IS_BIND_LINE = "IS_BIND_LINE";
    public static final String FB_NAME = "FB_NAME";
    public static final String EMAIL ="EMAIL";
    public static final String FB_ACCOUNT = "FB_ACCOUNT";
    public static final String IS_BIND_FB = "IS_BIND_FB";
    public static final String GP_NAME = "GP_NAME";
    public static final String IS_BIND_GP = "IS_BIND_GP";
    public static final String HUAWEI_NAME = "HUAWEI_NAME";
    public static final String HUAWEI_ACCOUNT = "HUAWEI_ACCOUNT";
    public static final String IS_BIND_HW = "IS_BIND_HW";
    public static final String LINE_ACCOUNT = "LINE_ACCOUNT";
    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    public static final String ERROR_CODE_V2 = "ERROR_CODE_V2";
    public static final String URL = "url";

    public static final String THIRD_PAGE_VERSION = "thirdPageVersion";
    public static final String APP_LANGUAGE = "appLanguage";
    public static final String FORWARD_LINK = "FORWARD_LINK";
    public static final String ACCOUNT_BAN = "ACCOUNT_BAN";

    /**
     * TOKEN_V and TOKEN_D, like TOKEN_Z and TOKEN_U further down, are lower-case with an
     * underscore and one letter. They differ from both TOKEN ("token") and LOGIN_TOKEN
     * ("LOGIN_TOKEN").
     */
    public static final String TOKEN_V = "token_v";
    public static final String TOKEN_D = "token_d";

    public static final String ORDER_ID = "orderId";
    public static final String MONEY = "money";
    public static final String CO_ORDER_ID = "coOrderId";
    public static final String CP_ORDER_ID = "cpOrderId";
    /**
     * Upper-case keys such as REGISTER_TIME and LOGIN_TOKEN sit beside the camelCase order keys
     * above them. The two styles can coexist because every lookup compares the exact string.
     */
    public static final String REGISTER_TIME = "REGISTER_TIME";
    public static final String LOGIN_TOKEN ="LOGIN_TOKEN";
    public static final String ANDROID_TERMS_STATE ="ANDROID_TERMS_STATE";
    public static final String ZA_STATE = "ZA_STATE";
    public static final String TOKEN_Z = "token_z";
    public static final String ERROR_CODE ="ERROR_CODE";
    public static final String GP_ACCOUNT = "GP_ACCOUNT";
    public static final String IS_BIND_VK = "IS_BIND_VK";
    public static final String VK_NAME = "VK_NAME";
    public static final String VK_ACCOUNT = "VK_ACCOUNT";
    public static final String IS_BIND_PGS = "IS_BIND_PGS";
    public static final String IS_BIND_NAVER = "IS_BIND_NAVER";

    public static final String NAVER_NAME = "NAVER_NAME";
    public static final String NAVER_ACCOUNT = "NAVER_ACCOUNT";

    /**
     * FUNCTION_LISTS is snake_case, unlike the FUNCTION_* keys further down, which are upper-case
     * with underscores.
     */
    public static final String FUNCTION_LISTS = "function_lists";
    public static final String SHOW_WELCOME_DIALOG = "showWelcomeDialog";
    public static final String SERVER_TOKEN = "serverToken";
    public static final String ACTIVITY_ID = "ACTIVITY_ID";
    public static final String GAME_ID = "GAME_ID";
    public static final String IS_UPGRADE = "IS_UPGRADE";
    public static final String UPGRADE_NAME = "UPGRADE_NAME";
    public static final String LOGIN_UNIQUEID = "LOGIN_UNIQUEID";
    public static final String IS_SHOW = "isShow";
    public static final String USER_MODE = "userMode";
    public static final String PURCHASE_MODE = "purchaseMode";

    public static final String SDK_FP_CONFIG = "sdkFpConfig";
    /**
     * SDK_POPUP_CONFIG and SDK_POPUP both hold "sdkPopup", so either constant reads and writes the
     * same entry.
     */
    public static final String SDK_POPUP_CONFIG = "sdkPopup"; // pop界面

    public static final String PROTOCOL_POPUP = "PROTOCOL_POPUP"; // 协议弹窗
    public static final String PROTOCOL_POPUP_SWITCH = "PROTOCOL_POPUP_SWITCH"; // 协议弹窗开关
    public static final String CUSTOM_DIALOG = "CUSTOM_DIALOG";
    /**
     * This constant is only the key name under which a value is looked up. Its own value is the
     * literal shown.
     */
    public static final String TW_CONSUMER_SECRET = "twConsumerSecret";
    public static final String IS_TRIGGER = "isTrigger";
    public static final String APP_SCORE = "appScore"; // 评价积分
    public static final String SDK_POPUP = "sdkPopup"; // pop界面
    public static final String THIRD_URL = "thirdUrl";
    /**
     * RULE_STYLE_KEY ("ruleStyle") and RULE_STYLE ("RULE_STYLE") are different keys that differ in
     * case and underscore.
     */
    public static final String RULE_STYLE_KEY = "ruleStyle";
    public static final String TOKEN_U = "token_u";
    public static final String IS_INVALID_IN_NEW_VERSION = "isInvalidInNewVersion";

    public static final String IS_OLD_AGGREED = "isOldAggreed"; // 旧版本协议是否授权
    public static final String SHOW_KOREAN_PRE_LOGIN_VIEW = "showKoreanPreLoginView"; // 韩国协议部分
    public static final String OPEN_LOGIN_CACHE = "openLoginCache"; // 是否开启登录部分缓存配置
    public static final String PRODUCT_MEMO_CACHE_EXPIRED_TIME = "productMemoCacheExpiredTime"; // 商品备注缓存时间
    public static final String PRODUCT_FILE_CACHE_EXPIRED_TIME = "productFileCacheExpiredTime"; // 商品缓存文件时间

    /**
     * CONFIG holds the single lower-case word "config".
     */
    public static final String CONFIG = "config";

    public static final String CAN_CONVERT_TO_FLOAT ="canConvertToFloat";
    public static final String RIVER_SDK = "riverSdk";

    public static final String USER_CENTER_TAG = "userCenterTag"; // 用户中心tag
    public static final String TRANSFER_PAGE = "transferPage"; // 是否是中转页
    public static final String GOOGLE_LOGIN_LIB = "googleLoginLib"; // google登录库

    /**
     * The FUNCTION_* values repeat their constant names in upper case, so the key text matches the
     * constant name.
     */
    public static final String FUNCTION_CONFIG_ID = "FUNCTION_CONFIG_ID";
    public static final String FUNCTION_TYPE = "FUNCTION_TYPE";
    public static final String FUNCTION_NAME = "FUNCTION_NAME";
    public static final String FUNCTION_ICON = "FUNCTION_ICON";
    public static final String FUNCTION_OPEN = "FUNCTION_OPEN";

    public static final String HAS_RED_POINT = "HAS_RED_POINT";
    public static final String SHOW_RED_POINT = "SHOW_RED_POINT";
    public static final String BINDING_USER = "BINDING_USER";
    public static final String DAYS = "days";
    public static final String ROLE_LEVEL_LIMIT = "ROLE_LEVEL_LIMIT";

    public static final String POPUP_IDS = "popupIds";
    /**
     * SDK_STATE is snake_case "sdk_state", while ANDROID_STATE is upper-case. IS_LAST holds
     * "ISLAST" with no underscore, so its value does not equal its constant name.
     */
    public static final String SDK_STATE = "sdk_state";
    public static final String ANDROID_STATE = "ANDROID_STATE";
    public static final String FIRST_PLAY = "FIRST_PLAY";
    public static final String IS_LAST = "ISLAST";

    public static final String GAME_TOKEN = "GAME_TOKEN";


    public static final String ORIGIN_USER_TYPE = "ORIGIN_USER_TYPE";
    /**
     * SHOW_RED_DOT is "showRedDot", but THIRD_BUTTON_SHOW_RED_DOT is "isShowRedDot". SHOW_RED_TIME
     * is upper-case, so the three red-dot keys use three different spellings.
     */
    public static final String SHOW_RED_DOT = "showRedDot";
    public static final String THIRD_BUTTON_SHOW_RED_DOT = "isShowRedDot";
    public static final String SHOW_RED_TIME = "SHOW_RED_TIME";


    public static final String IS_BIND_PHONE = "IS_BIND_PHONE";

    public static final String SHOW_TOAST = "SHOW_TOAST";

    public static final String WEB_VIEW_TOKEN = "WEB_VIEW_TOKEN";

    public static final String IS_BIND_EMAIL = "IS_BIND_EMAIL";
    public static final String LOGIN_ACCOUNT = "LOGIN_ACCOUNT";

    /**
     * The two URL path list keys and the two brand keys are camelCase. Their endings "TLD" and
     * "SLD" stay upper-case within the value.
     */
    public static final String ALLOW_NET_REPORT_URL_PATH_LIST = "allowNetReportUrlPathList";
    public static final String BLOCK_NET_REPORT_URL_PATH_LIST = "blockNetReportUrlPathList";
    public static final String BRAND_TLD = "brandTLD";
    public static final String BRAND_SLD = "brandSLD";

    public static final String UPLOAD_RELATE_ID = "uploadRelateId";
    public static final String UPLOAD_ID = "uploadId";
    public static final String PHONE_AREA_CODE_LIST = "phoneAreaCodeList";
    /**
     * RESULT_STATUS is upper-case "RESULT", while RESULT is lower-case "result". They are two keys
     * despite the shared word.
     */
    public static final String RESULT_STATUS = "RESULT";

    public static final String POPUP_SCORE = "popupScore";
    public static final String POPUP_EVENT_VALUE = "popupEventValue";
    public static final String POPUP_EVENT = "popupEvent";
    public static final String DEEP_LINK_POPUP = "deepLinkPopup";
    public static final String DEEP_LINK_ID = "deepLinkId";
    /**
     * CHECKED is lower-case "checked", one of the few single-word keys in this class.
     */
    public static final String CHECKED = "checked";

    public static final String SRTL = "srtl";

    public static final String NEED_POPUP = "NEED_POPUP";
    public static final String SDK_ENABLE_THIRD_BUTTON = "sdkEnableThirdButton";
    /**
     * SDK_THIRD_BUTTON_CACHE_TIMEOUT and SDK_ENABLE_THIRD_BUTTON are camelCase, while
     * IS_BIND_THIRD and the POPUP_BTN_* keys are upper-case.
     */
    public static final String SDK_THIRD_BUTTON_CACHE_TIMEOUT = "sdkThirdButtonCacheTimeout";
    public static final String IS_BIND_THIRD = "IS_BIND_THIRD";
    public static final String POPUP_BTN_TEXT = "POPUP_BTN_TEXT";
    public static final String POPUP_BTN_URL = "POPUP_BTN_URL";

    public static final String ALLOW_CLOSE_LOGIN_VIEW = "allowCloseLoginView";

    public static final String SHOW_NOTIFICATION_DIALOG = "showNotificationDialog";

    public static final String TCA_ACTION_ID = "tcaActionId";
    public static final String SDK_ICON = "sdk_icon";

    public static final String TW_CONSUMER_KEY = "twConsumerKey";
    public static final String TW_LOGIN_TYPE = "twLoginType";
    public static final String FB_LOGIN_TYPE = "fbLoginType";
    public static final String IS_TWITTER_SHARE_BY_SYSTEM = "isTwitterShareBySystem";

    public static final String IAA_CONFIG = "iaaConfig";
    public static final String AD_LIST = "adList";

    public static final String OPEN_SDK_UPDATE = "openSDKUpdate";

    public static final String SHOW_BILLING_ERROR_DIALOG = "showBillingErrorDialog";
    public static final String KOREAN_AGE_LEVEL = "koreanAgeLevel";

    public static final String SDK_LOG = "SDK_LOG";
    /**
     * ITEM_ID holds "ID", the same value as ID.
     */
    public static final String ITEM_ID = "ID";
    public static final String TCA = "tca";
    public static final String TA_LIST = "taList";
    public static final String SHOW_SDK_LOGIN_CLOSE_BTN = "showSDKLoginCloseBtn";

    public static final String TW_NAME = "TW_NAME";
    public static final String TW_ACCOUNT = "TW_ACCOUNT";
    public static final String IS_BIND_TW = "IS_BIND_TW";

    /**
     * The SDK_* switches here are camelCase, beginning with lower-case "sdk".
     */
    public static final String SDK_USE_PARAMS_ENCRYPT = "sdkUseParamsEncrypt";
    public static final String SDK_SECURITY_LEVEL = "sdkSecurityLevel";
    public static final String SDK_NETWORK_LATENCY_REPORT = "sdkNetworkLatencyReport";
    public static final String SDK_NETWORK_LATENCY_STATISTIC = "sdkNetworkLatencyStatistic";

    /**
     * A single camelCase key closes the class. Its value keeps "pgs" in lower case at the start.
     */
    public static final String PGS_SIGN_IN_MAX_FAIL_COUNT = "pgsSignInMaxFailCount";
}
