/*
 * Collects, as compile-time string constants, the keys under which SDK settings are stored and
 * read, so every store and caller names the same entry. Each value is the exact text of its
 * constant name, and a new key must use a string no other constant uses, or two settings would
 * share one stored entry.
 */
package com.lanrato.riversdk.settings

/**
 * Keys of the SDK settings values.
 */
interface SettingsKeys {

    /**
     * The constants live in the named companion, so callers reach them through the interface name
     * without any instance.
     */
    companion object SettingsKeyTable {
        const val RIVERSDK_PREREGISTER_PRODUCTID = "RIVERSDK_PREREGISTER_PRODUCTID"

        const val RIVERSDK_LEVELUP_GIFT_PRODUCTID = "RIVERSDK_LEVELUP_GIFT_PRODUCTID"

        const val RIVERSDK_BRAND_TLD = "RIVERSDK_BRAND_TLD"

        const val RIVERSDK_BRAND_SLD = "RIVERSDK_BRAND_SLD"

        /**
         * The block and allow lists of URL paths for event reporting are separate keys; how they
         * combine is left to whoever reads these settings.
         */
        const val RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS = "RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS"

        const val RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS = "RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS"

        const val RIVERSDK_SHOW_NOTIFICATION_DIALOG = "RIVERSDK_SHOW_NOTIFICATION_DIALOG"

        const val RIVERSDK_COLLECT_PPACTION = "RIVERSDK_COLLECT_PPACTION"

        const val RIVERSDK_SECURITY_LEVEL = "RIVERSDK_SECURITY_LEVEL"

        /**
         * A product cache switch plus two expiry values, one for MEMO and one for FILE; their
         * units are fixed by whoever writes them.
         */
        const val RIVERSDK_OPEN_PRODUCT_CACHE = "RIVERSDK_OPEN_PRODUCT_CACHE"

        const val RIVERSDK_PRODUCT_CACHE_MEMO_EXPIRED_TIME = "RIVERSDK_PRODUCT_CACHE_MEMO_EXPIRED_TIME"

        const val RIVERSDK_PRODUCT_CACHE_FILE_EXPIRED_TIME = "RIVERSDK_PRODUCT_CACHE_FILE_EXPIRED_TIME"

        const val RIVERSDK_SDK_USE_PARAMS_ENCRYPT = "RIVERSDK_SDK_USE_PARAMS_ENCRYPT"

        const val RIVERSDK_SDK_IAA_CONFIG = "RIVERSDK_SDK_IAA_CONFIG"

        const val RIVERSDK_SDK_FP_CONFIG = "RIVERSDK_SDK_FP_CONFIG"

        const val RIVERSDK_SDK_HTTPS_IP_DIRECT_TEST = "RIVERSDK_SDK_HTTPS_IP_DIRECT_TEST"

        const val RIVERSDK_SDK_NETWORK_LATENCY_REPORT = "RIVERSDK_SDK_NETWORK_LATENCY_REPORT"

        const val RIVERSDK_SDK_NETWORK_LATENCY_STATISTIC = "RIVERSDK_SDK_NETWORK_LATENCY_STATISTIC"

        const val RIVERSDK_GOOGLE_LOGIN_LIB = "RIVERSDK_GOOGLE_LOGIN_LIB"

        const val RIVERSDK_GOOGLE_NEW_SERVER_CLIENT_ID = "RIVERSDK_GOOGLE_NEW_SERVER_CLIENT_ID"

        const val RIVERSDK_PGS_SIGNIN_MAX_FAIL_COUNT = "RIVERSDK_PGS_SIGNIN_MAX_FAIL_COUNT"

        const val RIVERSDK_ENABLE_THIRD_BUTTON_REQUEST = "RIVERSDK_ENABLE_THIRD_BUTTON_REQUEST"

        const val RIVERSDK_THIRD_BUTTON_CACHE_TIMEOUT = "RIVERSDK_THIRD_BUTTON_CACHE_TIMEOUT"

        const val RIVERSDK_ENABLE_SELECT_REQUEST = "RIVERSDK_ENABLE_SELECT_REQUEST"

        /**
         * The Twitter and Facebook keys carry no RIVERSDK_ prefix, so lookups must use the string
         * exactly as written here.
         */
        const val TWITTER_CONSUMER_KEY = "TWITTER_CONSUMER_KEY"

        const val TWITTER_CONSUMER_SECRET = "TWITTER_CONSUMER_SECRET"

        const val TWITTER_LOGIN_TYPE = "TWITTER_LOGIN_TYPE"

        const val TWITTER_SHARE_TYPE = "TWITTER_SHARE_TYPE"

        const val FACEBOOK_LOGIN_TYPE = "FACEBOOK_LOGIN_TYPE"

        const val RIVERSDK_USER_MODE = "RIVERSDK_USER_MODE"

        const val RIVERSDK_PURCHASE_MODE = "RIVERSDK_PURCHASE_MODE"

        const val RIVERSDK_APP_LANGUAGE = "RIVERSDK_APP_LANGUAGE"

        const val RIVERSDK_THIRD_LOGIN_LIST = "RIVERSDK_THIRD_LOGIN_LIST"

        const val RIVERSDK_THIRD_SHARE_LIST = "RIVERSDK_THIRD_SHARE_LIST"

        const val RIVERSDK_AREA_CODE_LIST = "RIVERSDK_AREA_CODE_LIST"

        const val RIVERSDK_SHOW_WELCOME_DIALOG = "RIVERSDK_SHOW_WELCOME_DIALOG"

        const val RIVERSDK_SHOW_PRE_LOGIN_VIEW = "RIVERSDK_SHOW_PRE_LOGIN_VIEW"

        const val RIVERSDK_OPEN_LOGIN_CACHE = "RIVERSDK_OPEN_LOGIN_CACHE"

        const val RIVERSDK_KOREA_AGE_LEVEL = "RIVERSDK_KOREA_AGE_LEVEL"

        const val RIVERSDK_BRAND = "RIVERSDK_BRAND"

        const val RIVERSDK_USERCENTER_TAG = "RIVERSDK_USERCENTER_TAG"

        /**
         * The following flags are written without blank lines between them but are stored and read
         * the same way as the keys above.
         */
        const val RIVERSDK_ALLOW_CLOSE_LOGIN_VIEW = "RIVERSDK_ALLOW_CLOSE_LOGIN_VIEW"
        const val RIVERSDK_SHOW_SDK_LOGIN_CLOSE_BTN = "RIVERSDK_SHOW_SDK_LOGIN_CLOSE_BTN"
        const val RIVERSDK_SHOW_SDK_LOGO = "RIVERSDK_SHOW_SDK_LOGO"
        const val RIVERSDK_SHOW_BILLING_ERROR_DIALOG = "RIVERSDK_SHOW_BILLING_ERROR_DIALOG"
        const val RIVERSDK_OPEN_SDK_UPDATE = "RIVERSDK_OPEN_SDK_UPDATE"
        const val RIVERSDK_OPEN_WEB_PRELOAD = "RIVERSDK_OPEN_WEB_PRELOAD"
        /**
         * Two lists of product ids, for play points and for gift cards, each stored under its own
         * key.
         */
        const val RIVERSDK_PLAYPOINTS_PRODUCTIDS = "RIVERSDK_PLAYPOINTS_PRODUCTIDS"
        const val RIVERSDK_GIFTCARD_PRODUCTIDS = "RIVERSDK_GIFTCARD_PRODUCTIDS"
    }
}
