/*
 * Reads each settings key through one CloudSettingsStore and copies it into a RiverSDKSettings
 * field, and builds the Twitter and Facebook configs. Scalar settings pass through as raw strings,
 * while three list settings are split from comma-separated text. Every read goes to the shared
 * store with the caller's context, so results match what the store holds at call time. Nothing is
 * cached here.
 */
package com.lanrato.riversdk.settings

import android.content.Context
import com.lanrato.riversdk.core.cloudsettings.RiverSDKSettings
import com.lanrato.riversdk.settings.SettingsKeys.SettingsKeyTable as K

/**
 * Builds the SDK settings from the cloud settings stored on the device. Absent keys read as
 * empty; SDKInformation fills them with its defaults.
 */
object SdkSettingsLoader {
    /**
     * One store instance serves every read in this object. The context is passed on each call
     * rather than held.
     */
    private val store = CloudSettingsStore()

    /**
     * Reads one key straight from the store with the caller's own fallback, rather than the
     * empty-string fallback that loadSettings uses.
     */
    fun getString(context: Context?, key: String, defaultValue: String): String {
        return store.getString(context, key, defaultValue)
    }

    /**
     * Null only when the stored text is empty. Otherwise items are trimmed and blanks dropped: "
     * a, ,b " gives [a, b], and "," gives an empty list rather than null.
     */
    private fun list(context: Context?, key: String): List<String>? {
        val value = store.getString(context, key, "")
        return if (value.isEmpty()) null else value.split(",").map { it.trim() }.filter { it.isNotEmpty() }
    }

    fun loadSettings(context: Context?): RiverSDKSettings {
        // Shorthand reader for every scalar field, with "" as the fallback passed to the store.
        val s = { key: String -> store.getString(context, key, "") }
        // Only the three list fields go through list(). Every other field keeps the raw text, so
        // flags and numbers such as the cache expiry times are still strings at this point.
        return RiverSDKSettings(
            allowCloseLoginView = s(K.RIVERSDK_ALLOW_CLOSE_LOGIN_VIEW),
            showSDKLoginCloseBtn = s(K.RIVERSDK_SHOW_SDK_LOGIN_CLOSE_BTN),
            showSDKLogo = s(K.RIVERSDK_SHOW_SDK_LOGO),
            showBillingErrorDialog = s(K.RIVERSDK_SHOW_BILLING_ERROR_DIALOG),
            openSDKUpdate = s(K.RIVERSDK_OPEN_SDK_UPDATE),
            showNotificationDialog = s(K.RIVERSDK_SHOW_NOTIFICATION_DIALOG),
            openWebPreload = s(K.RIVERSDK_OPEN_WEB_PRELOAD),
            userMode = s(K.RIVERSDK_USER_MODE),
            appLanguage = s(K.RIVERSDK_APP_LANGUAGE),
            thirdLoginList = list(context, K.RIVERSDK_THIRD_LOGIN_LIST),
            thirdShareList = list(context, K.RIVERSDK_THIRD_SHARE_LIST),
            phoneAreaCodeList = list(context, K.RIVERSDK_AREA_CODE_LIST),
            showPreLoginView = s(K.RIVERSDK_SHOW_PRE_LOGIN_VIEW),
            showWelcomeDialog = s(K.RIVERSDK_SHOW_WELCOME_DIALOG),
            playPointsProductIds = s(K.RIVERSDK_PLAYPOINTS_PRODUCTIDS),
            giftCardProductIds = s(K.RIVERSDK_GIFTCARD_PRODUCTIDS),
            levelupGiftProductIds = s(K.RIVERSDK_LEVELUP_GIFT_PRODUCTID),
            preRegisterProductId = s(K.RIVERSDK_PREREGISTER_PRODUCTID),
            koreaAgeLevel = s(K.RIVERSDK_KOREA_AGE_LEVEL),
            brandTLD = s(K.RIVERSDK_BRAND_TLD),
            brandSLD = s(K.RIVERSDK_BRAND_SLD),
            userCenterTag = s(K.RIVERSDK_USERCENTER_TAG),
            reportEventBlockUrlPaths = s(K.RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS),
            reportEventAllowUrlPaths = s(K.RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS),
            collectPPAction = s(K.RIVERSDK_COLLECT_PPACTION),
            securityLevel = s(K.RIVERSDK_SECURITY_LEVEL),
            purchaseMode = s(K.RIVERSDK_PURCHASE_MODE),
            openProductCache = s(K.RIVERSDK_OPEN_PRODUCT_CACHE),
            productMemoCacheExpiredTime = s(K.RIVERSDK_PRODUCT_CACHE_MEMO_EXPIRED_TIME),
            productFileCacheExpiredTime = s(K.RIVERSDK_PRODUCT_CACHE_FILE_EXPIRED_TIME),
            sdkUseParamsEncrypt = s(K.RIVERSDK_SDK_USE_PARAMS_ENCRYPT),
            sdkIAAConfig = s(K.RIVERSDK_SDK_IAA_CONFIG),
            sdkFpConfig = s(K.RIVERSDK_SDK_FP_CONFIG),
            httpsIPDirectTest = s(K.RIVERSDK_SDK_HTTPS_IP_DIRECT_TEST),
            sdkNetworkLatencyReport = s(K.RIVERSDK_SDK_NETWORK_LATENCY_REPORT),
            sdkNetworkLatencyStatistic = s(K.RIVERSDK_SDK_NETWORK_LATENCY_STATISTIC),
            googleLoginLib = s(K.RIVERSDK_GOOGLE_LOGIN_LIB),
            googleNewServerClientId = s(K.RIVERSDK_GOOGLE_NEW_SERVER_CLIENT_ID),
            pgsSignInMaxFailCount = s(K.RIVERSDK_PGS_SIGNIN_MAX_FAIL_COUNT),
            enableThirdButton = s(K.RIVERSDK_ENABLE_THIRD_BUTTON_REQUEST),
            thirdButtonCacheTimeout = s(K.RIVERSDK_THIRD_BUTTON_CACHE_TIMEOUT),
            enableSelectRequest = s(K.RIVERSDK_ENABLE_SELECT_REQUEST)
        )
    }

    fun loadTwitterConfig(context: Context?): TwitterConfig {
        val config = TwitterConfig()
        config.consumerKey = store.getString(context, K.TWITTER_CONSUMER_KEY, "")
        config.consumerSecret = store.getString(context, K.TWITTER_CONSUMER_SECRET, "")
        // A missing or non-numeric share type falls back to 0: "1" gives 1, while "abc" gives null
        // from toIntOrNull and so 0.
        config.twitterShareType = store.getString(context, K.TWITTER_SHARE_TYPE, "0").toIntOrNull() ?: 0
        return config
    }

    fun loadFacebookConfig(context: Context?): FacebookConfig {
        return FacebookConfig()
    }
}
