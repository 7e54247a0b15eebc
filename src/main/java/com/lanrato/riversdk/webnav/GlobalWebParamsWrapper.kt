/*
 * Assembles the query parameters that the SDK's web pages are opened with: recharge and store
 * pages, the direct-login wrapper, the user center, FAQ, notifications, the float menu and profile
 * completion. There are three base builders. buildBaseParams produces login parameters with a
 * signature, buildPurchaseParams produces order parameters, and getPublicParams produces device,
 * role and account parameters. All three read the UserInformation and SDKInformation singletons at
 * call time, so each result reflects the current login and role state. Public methods add
 * page-specific keys to a fresh Bundle and convert it to a map. Several of them first flatten one
 * page into a URL string and then pass it as the forward value to getDirLoginParamsMap or
 * getCompleteInfoParamsMap. loginAccount must already be non-null before any path that reaches
 * getPublicParams or getDirLoginParamsMap, since both dereference it with !!.
 */
package com.lanrato.riversdk.webnav

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.apps.AppListHelper
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.config.ServerConfig
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.monitor.flow.FlowTrackManager
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.purchase.PurchaseDao
import com.lanrato.riversdk.purchase2.EnrichmentPageConfig
import com.lanrato.riversdk.purchase2.EnrichmentPageTarget
import com.lanrato.riversdk.settings.SdkSettingsHelper
import com.lanrato.riversdk.sign.SignUtils
import com.lanrato.riversdk.urls.UrlPaths
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.utils.TimeUtils
import com.lanrato.riversdk.validator.UrlValidator

/**
 * All members live in the companion object and are called statically; no instance state exists.
 */
class GlobalWebParamsWrapper {
    companion object {
        private const val TAG = "GlobalWebParamsWrapper"

        /**
         * The page type numbering is not contiguous (3 and 8 are absent), so callers must compare
         * against these constants rather than treat them as positions.
         */
        const val PAGE_TYPE_FIRST = 0

        const val PAGE_TYPE_SECOND = 1

        const val PAGE_TYPE_THIRD = 2

        const val PAGE_TYPE_FOURTH: Int = 4

        const val PAGE_TYPE_FIFTH: Int = 5

        const val PAGE_TYPE_SIXTH: Int = 6

        const val PAGE_TYPE_SEVENTH: Int = 7

        const val PAGE_TYPE_NINTH : Int = 9
        private const val PAGE_TRIGGER_SOURCE_IAP = "IAP"
        /**
         * Boolean flags travel as strings; isDirectThird is matched against this exact "1",
         * case-sensitively.
         */
        private const val FLAG_TRUE = "1"

        /**
         * Login parameters for a page at bizPointURL. A forward URL is expanded by
         * ServerConfig.getFullUrl and added only when non-empty; otherwise the bundle has no
         * forward key at all.
         */
        private fun buildBaseParams(bizPointURL: String, forwardURLIn: String?): Bundle {
            var forwardURL: String? = forwardURLIn

            if (StringUtils.isNotEmpty(forwardURL)) {
                forwardURL = ServerConfig.getInstance().getFullUrl(forwardURL)
            }

            val gameId = SDKInformation.getInstance().getGameConfig().getStringData("PRODUCTID")
            val gameCode = SDKInformation.getInstance().getGameConfig().getStringData("GAMECODE")
            val secretKey = SDKInformation.getInstance().getGameConfig().getStringData("SECRETKEY")
            val appLanguage = UserInformation.getInstance().appLanguage
            val serverId = UserInformation.getInstance().serverId
            val timeStamp = TimeUtils.currentTimeStamp()
            val userName = UserInformation.getInstance().loginAccount
            val uid = UserInformation.getInstance().userId
            val token = UserInformation.getInstance().loginToken
            val passportKey = SDKInformation.getInstance().getGameConfig()
                .getStringData("PASSPORTKEY")

            val map = Bundle(16)

            // The signature input is the concatenation uid, token, gameCode, timeStamp, then the
            // game config SECRETKEY value; changing the order or the timestamp changes the sign
            // value.
            val signKey = SignUtils.sign(uid + token + gameCode + timeStamp + secretKey)

            map.putString("url", bizPointURL)
            map.putString("loginName", userName)
            map.putString("loginToken", token)
            map.putString("uid", uid)
            map.putString("sign", signKey)
            map.putString("timeStamp", timeStamp)
            map.putString("zone", appLanguage)
            map.putString("serverId", serverId)
            map.putString("gameId", gameId)
            map.putString("gameCode", gameCode)

            if (StringUtils.isNotEmpty(forwardURL)) {
                map.putString("forward", forwardURL)
            }

            return map
        }

        /**
         * Parameters for the third-party recharge page. getThirdUrl must return non-null here; a
         * result that fails UrlValidator falls back to UrlPaths.storePayUrl.
         */
        fun getRechargeParams(context: Context?, purchaseBundle: Bundle?): Map<String, String?> {
            // 获取商品信息
            val purchaseProfile = purchaseBundle?.getSerializable("purchase_info")

            var purchaseInfo: PurchaseInfo? = null
            // A missing bundle, a missing key or an object of another type leaves purchaseInfo
            // null, so buildPurchaseParams then omits every product field.
            if (purchaseProfile is PurchaseInfo) {
                purchaseInfo = purchaseProfile
            }

            val dao = PurchaseDao()
            val thirdPage = dao.getThirdUrl(context)!!.takeIf { UrlValidator.isValid(it) } ?: UrlPaths.storePayUrl

            val params = buildPurchaseParams(thirdPage, purchaseInfo)
            params.putString("pageTriggerSource", PAGE_TRIGGER_SOURCE_IAP)
            params.putString("isClearBg", FLAG_TRUE)

            params.putString("srtl", dao.getSrtl(context))
            params.putString("thirdPageVersion", dao.getThirdPageVersion(context))
            params.putString("isDirectThird", dao.getDirectThird(context))

            // Every value was stored with putString, so reading each key back with getString
            // yields the stored string; values may still be null.
            return params.keySet().associateWith { params.getString(it) }
        }

        /**
         * Parameters for the store selection page, based on the transfer page URL from PurchaseDao
         * with UrlPaths.storeSelectUrl as the fallback.
         */
        fun getSelectRechargeParams(context: Context?, purchaseBundle: Bundle?): Map<String, String?> {
            // 获取商品信息
            val purchaseProfile = purchaseBundle?.getSerializable("purchase_info")

            var purchaseInfo: PurchaseInfo? = null
            if (purchaseProfile is PurchaseInfo) {
                purchaseInfo = purchaseProfile
            }

            val dao = PurchaseDao()
            var storeSelectUrl = dao.getTransferPage(context)!!
            // A warning is logged only for a non-blank invalid URL; a blank one falls back
            // silently in the next check.
            if (storeSelectUrl.isNotBlank() && !UrlValidator.isValid(storeSelectUrl)) {
                LogHelper.w(TAG, "Ignore invalid transferPage and use default select page: $storeSelectUrl")
            }
            if (!UrlValidator.isValid(storeSelectUrl)) {
                storeSelectUrl = UrlPaths.storeSelectUrl
            }

            val params = buildPurchaseParams(storeSelectUrl, purchaseInfo)

            val isDirectThird = dao.getDirectThird(context)
            val transferUrl = dao.getThirdUrl(context)
            params.putString("pageTriggerSource", PAGE_TRIGGER_SOURCE_IAP)
            params.putString("isClearBg", FLAG_TRUE)
            params.putString("srtl", dao.getSrtl(context))
            params.putString("thirdPageVersion", dao.getThirdPageVersion(context))
            params.putString("isDirectThird", isDirectThird)
            // For example, isDirectThird "0" with a non-empty transfer URL adds thirdUrl, while
            // "1" omits it even when a URL exists.
            if (!FLAG_TRUE.equals(isDirectThird, ignoreCase = false) && transferUrl.isNotEmpty()) {
                params.putString("thirdUrl", transferUrl)
            }

            return params.keySet().associateWith { params.getString(it) }
        }

        /**
         * Mirrors getSelectRechargeParams but takes its values from config rather than
         * PurchaseDao, and returns a finished URL string. thirdUrl is also withheld whenever
         * target.isDirect2 is true.
         */
        internal fun buildEnrichmentPageUrl(
            target: EnrichmentPageTarget,
            config: EnrichmentPageConfig,
            purchaseInfo: PurchaseInfo?
        ): String {
            val params = buildPurchaseParams(target.baseUrl2, purchaseInfo)
            params.putString("pageTriggerSource", PAGE_TRIGGER_SOURCE_IAP)
            params.putString("isClearBg", FLAG_TRUE)
            params.putString("srtl", config.srtl2)
            params.putString("thirdPageVersion", config.thirdPageVersion2)
            params.putString("isDirectThird", config.isDirectThird2)
            if (!target.isDirect2 && !FLAG_TRUE.equals(config.isDirectThird2, ignoreCase = false) && config.thirdUrl2.isNotEmpty()) {
                params.putString("thirdUrl", config.thirdUrl2)
            }

            return WebViewUtil.parseMap2URLString(params.keySet().associateWith { params.getString(it) })
        }

        /**
         * Shared core of the purchase pages. It puts the target url and the flowId from
         * FlowTrackManager.getOrCreatePurchaseFlowId, then copies the order fields, and puts the
         * timestamp last.
         */
        private fun buildPurchaseParams(url: String, purchaseInfo: PurchaseInfo?): Bundle {
            val params = Bundle(24)
            params.putString("url", url)
            params.putString("flowId", FlowTrackManager.getOrCreatePurchaseFlowId())
            // When purchaseInfo is null none of these twelve keys appear; they are not put with
            // null values.
            purchaseInfo?.let {
                params.putString("productId", it.productId)
                params.putString("serverId", it.serverId)
                params.putString("roleId", it.roleId)
                params.putString("roleName", it.roleName)
                params.putString("roleLevel", it.roleLevel)
                params.putString("cpOrderId", it.cpOrderId)
                params.putString("cpSign", it.cpSign)
                params.putString("cpProductId", it.cpProductId)
                params.putString("remark", it.remark)
                params.putString("tagCurrency", it.tagCurrency)
                params.putString("tagMoney", it.tagMoney)
                params.putString("productDesc", it.productDesc)
            }
            params.putString("timeStamp", TimeUtils.currentTimeStamp())
            return params
        }

        /**
         * Wraps forwardUrl in the direct-login page parameters. The sdkToken is taken from the
         * runtime config entry RiverSDK.DeepLink.
         */
        fun getDirLoginParamsMap(forwardUrl: String): Map<String, String> {
            val map = buildBaseParams(UrlPaths.dirLoginUrl, forwardUrl)

            val userInfo = UserInformation.getInstance()
            val userName = userInfo.loginAccount!!
            val uid = userInfo.userId
            val timestamp = userInfo.loginTimeStamp

            // Both forms are sent: an account "MVFN:abc" yields userName "abc" and loginAccount
            // "MVFN:abc".
            map.putString("userName", userName.replace("MVFN:", ""))
            map.putString("userId", uid)
            map.putString("loginUID", uid)
            map.putString("loginTimestamp", timestamp)
            map.putString("loginAccount", userName)

            // 添加sdk中的token
            val sdkToken = SDKInformation.getInstance().getRuntimeConfig()
                .getStringData("RiverSDK.DeepLink")
            map.putString("sdkToken", sdkToken)
            map.putString("hybirdProtocol", FLAG_TRUE)
            return RequestEntity.obtain(map)
        }

        /**
         * Builds a new Bundle on each call, so callers can add or overwrite keys without affecting
         * other callers.
         */
        fun getPublicParams(): Bundle {
            val devicePlate = SDKInformation.getInstance().getPlatform()

            val gameId = SDKInformation.getInstance().getGameConfig().getStringData("PRODUCTID")
            val serverId = UserInformation.getInstance().serverId
            val roleId = UserInformation.getInstance().roleId
            val roleName = UserInformation.getInstance().roleName
            val roleLevel = UserInformation.getInstance().roleLevel
            val appLanguage = UserInformation.getInstance().appLanguage
            val country = SDKInformation.getInstance().getCountry()
            val userName = UserInformation.getInstance().loginAccount!!
            // The value from AppListHelper is sent under the key "apps".
            val caliber = AppListHelper.getInstance().appList
            val gpid = SDKInformation.getInstance().getGpid()
            val uid = UserInformation.getInstance().userId
            val token = UserInformation.getInstance().loginToken
            val loginTimeStamp = UserInformation.getInstance().loginTimeStamp
            val sdkToken = SDKInformation.getInstance().getRuntimeConfig()
                .getStringData("RiverSDK.DeepLink")

            val map = Bundle(24)
            map.putString("devicePlate", devicePlate)
            map.putString("gameId", gameId)
            map.putString("serverId", serverId)
            map.putString("roleId", roleId)
            map.putString("roleName", roleName)
            map.putString("roleLevel", roleLevel)
            map.putString("zone", appLanguage)
            map.putString("country", country)
            map.putString("userName", userName.replace("MVFN:", ""))
            map.putString("apps", caliber)
            map.putString("gpid", gpid)
            map.putString("loginUID", uid)
            map.putString("loginSign", token)
            map.putString("loginTimestamp", loginTimeStamp)
            map.putString("loginAccount", userName)
            map.putString("userId", uid)
            map.putString("sdkToken", sdkToken)
            // The timestamp is taken now; getUserCenterMap refreshes it again after its tracking
            // call.
            map.putString("timeStamp", TimeUtils.currentTimeStamp())
            map.putString("skinBrand", SdkSettingsHelper.getSkinBrand())

            // 适配参数
            map.putString("isSupportVideoCompress", FLAG_TRUE)
            map.putString("isSupportSdkDiagnosis", FLAG_TRUE)
            map.putString("isSupportSdkShare", FLAG_TRUE)
            map.putString("hybirdProtocol", FLAG_TRUE)

            return map
        }

        // 获取全局参数
        fun putPublicParams2URL(url: String): String {
            val basePublicParams = getPublicParams()
            basePublicParams.putString("url", url)
            return WebViewUtil.parseMap2URLString(RequestEntity.obtain(basePublicParams))
        }

        /**
         * putAll runs after url is set, so a "url" entry inside params replaces the url argument.
         */
        fun putParams2URL(url: String, params: Bundle?): String {
            val bundle = Bundle()
            bundle.putString("url", url)
            if (params != null) {
                bundle.putAll(params)
            }
            return WebViewUtil.parseMap2URLString(RequestEntity.obtain(bundle))
        }

        /**
         * Each call reports a user center "open" event before building parameters, so building the
         * map more than once records more than one event.
         */
        fun getUserCenterMap(host: String): Map<String, String> {
            // 打开用户中心时，上报MONI 用户中心open事件给后台
            RiverDataMonitor.getInstance().trackUserCenter("open")

            val publicParams = getPublicParams()
            val customTag = SdkSettingsHelper.getSettings(RiverSDKApplicationProxy.getContext()).userCenterTag
            // customTag is added only when the settings supply a non-empty value.
            if (StringUtils.isNotEmpty(customTag)) {
                publicParams.putString("customTag", customTag)
            }
            publicParams.putString("timeStamp", TimeUtils.currentTimeStamp())
            publicParams.putString("url", host)
            // The user type is sent as its numeric index, e.g. "2", not as a name.
            publicParams.putString("originUserType", curUserTypeIndex.toString())

            return RequestEntity.obtain(publicParams)
        }

        /**
         * Builds the notification page URL from public parameters plus origin, channel and
         * language keys, then nests that URL as the forward value of the direct-login page.
         */
        fun getNotificationFunctionMap(context: Context?, bundle: Bundle?): Map<String, String> {
            // 和点击菜单的url参数增加sdkToken origin字段
            val basePublicParams = getPublicParams()
            basePublicParams.putString("origin", "sdk")
            val sdkToken = SDKInformation.getInstance().getRuntimeConfig().getStringData("RiverSDK.DeepLink")
            basePublicParams.putString("sdkToken", sdkToken)
            basePublicParams.putString("gameCode", SDKInformation.getInstance().getGameConfig().getStringData("GAMECODE"))
            basePublicParams.putString("plat", SDKInformation.getInstance().getPlatform())
            basePublicParams.putString("language", UserInformation.getInstance().appLanguage)
            basePublicParams.putString("appLanguage", UserInformation.getInstance().appLanguage)
            basePublicParams.putString("cid", "sdk")
            basePublicParams.putString("scid", "sdk")

            // A null bundle or a bundle without "url" leaves the url key null.
            basePublicParams.putString("url", bundle?.getString("url"))

            // 菜单WEB页面参数
            val params = RequestEntity.obtain(basePublicParams)
            // 和登录请求参数合并
            val url = WebViewUtil.parseMap2URLString(params)!!
            return getDirLoginParamsMap(url)
        }

        /**
         * Login parameters for the profile completion page, with forwardUrl as the page to
         * continue to.
         */
        fun getCompleteInfoParamsMap(forwardUrl: String): Map<String, String> {
            return RequestEntity.obtain(buildBaseParams(UrlPaths.completionUrl, forwardUrl))
        }

        /**
         * The support list opens directly with public parameters and no login wrapper.
         */
        fun getFAQMapWithoutLogin(): Map<String, String> {
            val basePublicParams = getPublicParams()
            basePublicParams.putString("url", UrlPaths.supportListUrl)
            val params = RequestEntity.obtain(basePublicParams)
            return params
        }

        /**
         * Same support list URL as getFAQMapWithoutLogin, but nested inside the direct-login page.
         */
        fun getFAQMap(): Map<String, String> {
            val basePublicParams = getPublicParams()
            basePublicParams.putString("url", UrlPaths.supportListUrl)
            val url = WebViewUtil.parseMap2URLString(RequestEntity.obtain(basePublicParams))!!
            return getDirLoginParamsMap(url)
        }

        /**
         * Builds the registration profile page and nests it in the completion page parameters. Its
         * token is signed over loginAccount, a fresh timestamp and the game config PASSPORTKEY
         * value, in that order.
         */
        fun getWriterUserInfoMap(context: Context?): Map<String, String> {
            val basePublicParams = getPublicParams()
            val timestamp = TimeUtils.currentTimeStamp()
            val userName = UserInformation.getInstance().loginAccount
            val passportKey = SDKInformation.getInstance().getGameConfig()
                .getStringData("PASSPORTKEY")
            val token = SignUtils.sign(userName + timestamp + passportKey)

            basePublicParams.putString("loginName", userName)
            basePublicParams.putString("token", token)
            // This overwrites the timestamp set by getPublicParams with the one used in the token,
            // so the page receives the same value that was signed.
            basePublicParams.putString("timeStamp", timestamp)
            basePublicParams.putString("url", UrlPaths.registProfileUrl + "?")

            return getCompleteInfoParamsMap(WebViewUtil.parseMap2URLString(RequestEntity.obtain(basePublicParams))!!)
        }

        /**
         * Builds the float menu page parameters the same way as getNotificationFunctionMap: menu
         * keys on top of public parameters, flattened into a URL and wrapped by
         * getDirLoginParamsMap.
         */
        fun getFloatViewMenuMap(context: Context?, bundle: Bundle?): Map<String, String> {
            val basePublicParams = getPublicParams()
            basePublicParams.putString("origin", "sdk")
            val sdkToken = SDKInformation.getInstance().getRuntimeConfig().getStringData("RiverSDK.DeepLink")
            basePublicParams.putString("sdkToken", sdkToken)
            basePublicParams.putString("gameCode", SDKInformation.getInstance().getGameConfig().getStringData("GAMECODE"))
            basePublicParams.putString("plat", SDKInformation.getInstance().getPlatform())
            basePublicParams.putString("language", UserInformation.getInstance().appLanguage)
            basePublicParams.putString("appLanguage", UserInformation.getInstance().appLanguage)
            basePublicParams.putString("cid", "sdk")
            basePublicParams.putString("scid", "sdk")

            basePublicParams.putString("url", bundle?.getString("url"))

            val url = WebViewUtil.parseMap2URLString(RequestEntity.obtain(basePublicParams))!!
            return getDirLoginParamsMap(url)
        }

        /**
         * Read from UserInformation on every access, so it follows user type changes without
         * caching.
         */
        private val curUserTypeIndex: Int
            get() = UserInformation.getInstance().curUserType.index
    }
}
