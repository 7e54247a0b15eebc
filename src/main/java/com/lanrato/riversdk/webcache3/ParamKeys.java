/*
 * String constants for parameter and field names, grouped as account, session and device keys,
 * purchase keys, and page or feature flags. The class has no methods, and each value is an exact
 * key that must match the receiving side in both case and separator.
 */
package com.lanrato.riversdk.webcache3;

/**
 * 常量定义
 */
public final class ParamKeys {

    /**
     * Top-level container keys. The values are snake or lower case, unlike most camel-case keys
     * below.
     */
    public static final String PARAMS = "params";
    public static final String PURCHASE_INFO = "purchase_info";

    public static final String USER_ID = "userId";
    public static final String SDK_TOKEN = "sdkToken";
    /**
     * Deprecated but still defined, so existing readers of "action" keep resolving.
     */
    @Deprecated
    public static final String ACTION = "action";
    public static final String DEVICE = "device";
    public static final String API_LEVEL = "apiLevel";
    /**
     * The value is spelled exactly as the constant, so renaming either side breaks matching.
     */
    public static final String HYBIRD_PROTOCOL = "hybirdProtocol";
    public static final String GAME_ID = "gameId";
    public static final String PLATFORM_ID = "platformId";
    public static final String VERSION = "version";
    public static final String MTIMESTAMP = "mtimestamp";
    public static final String SIGN = "sign";
    public static final String MTOKEN = "mtoken";
    public static final String LOGIN_UID = "loginUID";
    public static final String UID = "uid";
    public static final String LOGIN_TIMESTAMP = "loginTimestamp";
    public static final String LOGIN_SIGN = "loginSign";
    public static final String SDK_TOKEN_DATA = "sdkTokenData";
    public static final String LOGIN_ACCOUNT = "loginAccount";
    public static final String LOGIN_TOKEN = "loginToken";
    public static final String SERVER_ID = "serverId";
    public static final String ROLE_ID = "roleId";
    public static final String ZONE = "zone";

    public static final String PRODUCT_ID = "productId";
    public static final String CP_ORDER_ID = "cpOrderId";
    public static final String CP_PRODUCT_ID = "cpProductId";
    public static final String CP_SIGN = "cpSign";
    public static final String TAG_CURRENCY = "tagCurrency";
    public static final String TAG_MONEY = "tagMoney";
    public static final String ROLE_NAME = "roleName";
    public static final String ROLE_LEVEL = "roleLevel";
    /**
     * Same value as the literal "fbid" key that SocialShareManager writes into its login result
     * map; that class uses the literal, so changing this constant does not change it.
     */
    public static final String FBID = "fbid";
    public static final String TIME_STAMP = "timeStamp";
    public static final String TOKEN = "token";
    public static final String GAME_CODE = "gameCode";
    public static final String URL = "url";
    public static final String SID = "sid";
    public static final String CID = "cid";
    public static final String SCID = "scid";
    public static final String DEVICE_PLATE = "devicePlate";
    /**
     * is_sdk and if_back use underscores. A camel-case spelling would be a different key.
     */
    public static final String IS_SDK = "is_sdk";
    public static final String IF_BACK = "if_back";
    /**
     * LANGUAGE and LANG are separate keys with separate values, and both can appear in one
     * request.
     */
    public static final String LANGUAGE = "language";
    public static final String LANG = "lang";
    public static final String LOGIN_NAME = "loginName";
    public static final String USER_NAME = "userName";
    public static final String COUNTRY = "country";
    public static final String GPID = "gpid";
    public static final String APPS = "apps";
    public static final String APP_LANGUAGE = "appLanguage";
    public static final String ORIGIN = "origin";
    /**
     * Same meaning as GAME_ID but a different key, "game_id" rather than "gameId". The receiving
     * side decides which one is read.
     */
    public static final String GAME_ID_UNDERSCORE = "game_id";
    /**
     * "role_id", unlike ROLE_ID's "roleId"; the two are not interchangeable.
     */
    public static final String ROLE_ID_SNAKE = "role_id";
    public static final String PACKAGE_NAME = "packageName";
    public static final String PACKAGE_VERSION = "packageVersion";
    public static final String DOMAIN = "domain";
    public static final String FORWARD = "forward";
    public static final String PLAT = "plat";
    public static final String PAY_AGAIN = "payAgain";
    public static final String REVIEW_STATE = "reviewState";
    public static final String INCLUDE_NAME = "includeName";

    public static final String REMARK = "remark";
    public static final String CUSTOM_TAG = "customTag";
    public static final String PRODUCT_DESC = "productDesc";
    public static final String SRTL = "srtl";
    public static final String IS_CLEAR_BG = "isClearBg";
    /**
     * Holds the same "plat" value as PLAT, so both write one key and a map entry from one
     * overwrites the other.
     */
    public static final String PLAT_ALT = "plat";
    public static final String WEB_VIEW_TOKEN = "webViewToken";
    /**
     * Snake case like is_sdk; most flags around it are camel case.
     */
    public static final String IS_LOGIN = "is_login";
    public static final String PAGE_TRIGGER_SOURCE = "pageTriggerSource";
    public static final String THIRD_PAGE_VERSION = "thirdPageVersion";
    public static final String IS_DIRECT_THIRD = "isDirectThird";
    public static final String THIRD_URL = "thirdUrl";
    public static final String ORIGIN_USER_TYPE = "originUserType";
    public static final String SKIN_BRAND = "skinBrand";
    public static final String IS_SUPPORT_SDK_SHARE = "isSupportSdkShare";
    public static final String IS_SUPPORT_VIDEO_COMPRESS = "isSupportVideoCompress";
    public static final String IS_SUPPORT_SDK_DIAGNOSIS = "isSupportSdkDiagnosis";
    /**
     * Note the upper-case SDK inside the value; lookups are case-sensitive.
     */
    public static final String HIDE_SDK_LOGO = "hideSDKLogo";


}
