/*
 * Builds the string parameters that the SDK's web pages receive: shared device, role and login
 * fields; purchase-page fields; and signed fields for the completion and direct-login pages. Each
 * builder fills an Android Bundle of strings. The caller then gets it back as a map, either
 * through RequestEntity.obtain or as a LinkedHashMap copy, or flattened into a URL by
 * WebViewUtil.parseMap2URLString, with the "url" entry holding the base address. Builders chain: a
 * page URL built from the public parameters is often nested as the "forward" value of a
 * direct-login or completion bundle. Every call reads the UserInformation and SDKInformation
 * singletons afresh, so results reflect the login and role current at call time.
 */
package com.lanrato.riversdk.webparams

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.attribution.AppListHelper
import com.lanrato.riversdk.brand.PlatBindStore.BrandConfig
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.config.UrlConfig
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.monitor.flow.FlowTrackManager
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.crypto.Digests
import com.lanrato.riversdk.globalpurchase.EnrichmentPageTarget
import com.lanrato.riversdk.global.purchase.manager.sync.EnrichmentPageConfig
import com.lanrato.riversdk.purchase2.PurchaseDao
import com.lanrato.riversdk.url.UrlRewriter
import com.lanrato.riversdk.util.ActivityChecker
import com.lanrato.riversdk.util.StringUtils
import com.lanrato.riversdk.validation.UrlChecker
import java.util.Locale

/**
 * Holds only companion functions and constants; it keeps no state of its own between calls.
 */
class GlobalWebParamsWrapper {
    companion object {
        private const val TAG = "GlobalWebParamsWrapper"
        const val PAGE_TYPE_GENERAL = 0
        const val PAGE_TYPE_SELECT = 1
        const val PAGE_TYPE_TRANSFER = 2
        const val PAGE_TYPE_ECL = 4
        const val PAGE_TYPE_THIRD = 5
        const val PAGE_TYPE_ENRICHMENT = 6
        const val PAGE_TYPE_CONTENT = 7
        const val PAGE_TYPE_LAST = 9
        private const val TRIGGER_SOURCE_IAP = "IAP"
        /**
         * Compared with the isDirectThird flag to decide whether thirdUrl is passed as its own
         * parameter; any other value, including null, counts as not direct.
         */
        private const val FLAG_TRUE = "1"

        /**
         * obtain public parameters
         *
         * @return bundle
         */
        fun getPublicParams(): Bundle {
            // Sized for the 23 keys below plus one "url" that most callers add afterwards.
            val bundle = Bundle(24)

            bundle.putString("devicePlate", SDKInformation.getInstance().deviceModel)
            bundle.putString("gameId", SDKInformation.getInstance().configMap.getStringData("PRODUCTID"))
            bundle.putString("serverId", UserInformation.getInstance().serverId)
            bundle.putString("roleId", UserInformation.getInstance().roleId)
            bundle.putString("roleName", UserInformation.getInstance().roleName)
            bundle.putString("roleLevel", UserInformation.getInstance().roleLevel)
            bundle.putString("zone", UserInformation.getInstance().appLanguage)
            bundle.putString("country", Locale.getDefault().country)

            // Requires a logged-in account: the !! throws NullPointerException when loginAccount
            // is null, so every caller of getPublicParams needs login state first.
            val loginAccount = UserInformation.getInstance().loginAccount!!
            // userName drops every "MVFN:" occurrence while loginAccount keeps the raw value, e.g.
            // "MVFN:abc" gives userName "abc" and loginAccount "MVFN:abc".
            bundle.putString(
                "userName",
                loginAccount.replace("MVFN:", "")
            )
            bundle.putString("apps", AppListHelper.getInstance().getAppList())
            bundle.putString("gpid", SDKInformation.getInstance().advertisingId)
            bundle.putString("loginUID", UserInformation.getInstance().userId)
            bundle.putString("loginSign", UserInformation.getInstance().loginToken)
            bundle.putString("loginTimestamp", UserInformation.getInstance().loginTimeStamp)
            bundle.putString("loginAccount", loginAccount)
            bundle.putString("userId", UserInformation.getInstance().userId)
            bundle.putString("sdkToken", SDKInformation.getInstance().configBundle.getStringData("RiverSDK.DeepLink"))
            // Callers that need a fresh or signed timestamp overwrite this key later, since a
            // Bundle keeps only the last value per key.
            bundle.putString("timeStamp", ActivityChecker.getTimeStamp())
            bundle.putString("skinBrand", BrandConfig.getSkinBrand())
            bundle.putString("isSupportVideoCompress", "1")//是否支持视频压缩
            bundle.putString("isSupportSdkDiagnosis", "1")//是否支持SDK诊断

            bundle.putString("isSupportSdkShare", "1")//是否支持SDK分享
            bundle.putString("hybirdProtocol", "1") // 支持h5和native通信
            return bundle
        }

        fun getUserCenterMap(host: String): Map<String, String> {
            // The open event is tracked before any parameter is read, so it is recorded even if
            // building the parameters then throws.
            RiverDataMonitor.getInstance().trackUserCenter("open")

            val bundle = getPublicParams()

            val customTag = BrandConfig.getInstance(RiverSDKApplicationProxy.getContext()).getUserCenterTag()
            // The customTag key is left out entirely when the brand tag is null or empty, rather
            // than being sent as an empty value.
            if (StringUtils.isNotEmpty(customTag)) {
                bundle.putString("customTag", customTag) //客户标识
            }
            // Replaces the timeStamp written by getPublicParams with a newly read value.
            bundle.putString("timeStamp", ActivityChecker.getTimeStamp())
            bundle.putString("url", host)
            // Sends the numeric index of the current user type as a decimal string, not the type's
            // name.
            bundle.putString("originUserType", getUserTypeIndex().toString())

            return RequestEntity.obtain(bundle)
        }

        private fun getUserTypeIndex(): Int {
            return UserInformation.getInstance().curUserType.index
        }

        /**
         * 直充充值拉起
         */
        fun getRechargeParams(context: Context?, purchaseBundle: Bundle?): Map<String, String?> {
            // The as? casts give null for a missing bundle, a missing entry or an entry of another
            // type, and each page value then falls back to PurchaseDao.
            val purchaseInfo = purchaseBundle?.getSerializable("purchase_info") as? PurchaseInfo
            val dao = PurchaseDao()
            val pageConfig = purchaseBundle?.getSerializable("pageConfig") as? EnrichmentPageConfig
            // Fallback is per field: a pageConfig whose srtl is null still supplies its other
            // fields, and only srtl comes from the DAO.
            val srtl = pageConfig?.srtl ?: dao.getSrtl(context)
            val thirdPageVersion = pageConfig?.thirdPageVersion ?: dao.getThirdPageVersion(context)
            val isDirectThird = pageConfig?.isDirectThird ?: dao.getDirectThird(context)
            var thirdUrl = pageConfig?.thirdUrl ?: dao.getThirdUrl(context)
            // thirdUrl must be non-null here or the !! throws; a non-null value that fails
            // validation is replaced by the configured default third-page URL.
            if (!UrlChecker.isValidUrl(thirdUrl!!)) {
                thirdUrl = UrlConfig.ConfigDefaults.getDefaultThirdUrl()
            }

            val bundle = buildPurchaseBundle(thirdUrl!!, purchaseInfo)
            bundle.putString("pageTriggerSource", TRIGGER_SOURCE_IAP)
            bundle.putString("isClearBg", "1")
            bundle.putString("srtl", srtl)
            bundle.putString("thirdPageVersion", thirdPageVersion)
            bundle.putString("isDirectThird", isDirectThird)

            // LinkedHashMap keeps the Bundle's key iteration order, and a key whose value was put
            // as null maps to null.
            val params = LinkedHashMap<String, String?>()
            for (key in bundle.keySet()) {
                params[key] = bundle.getString(key)
            }
            return params
        }

        /**
         * 选充充值拉起
         */
        fun getSelectRechargeParams(context: Context?, purchaseBundle: Bundle?): Map<String, String?> {
            val purchaseInfo = purchaseBundle?.getSerializable("purchase_info") as? PurchaseInfo
            val dao = PurchaseDao()
            val pageConfig = purchaseBundle?.getSerializable("pageConfig") as? EnrichmentPageConfig
            // A transferPage set in pageConfig wins over the stored DAO value, just as the
            // third-page fields do above.
            var transferPage = pageConfig?.transferPage ?: dao.getTransferPage(context)

            // The warning is logged only for a non-blank invalid page; a blank page falls back to
            // the default without logging.
            if (!transferPage!!.isBlank() && !UrlChecker.isValidUrl(transferPage)) {
                LogHelper.w(TAG, "Ignore invalid transferPage and use default select page: $transferPage")
            }

            // Any page that fails validation, blank or not, is swapped for the default select-page
            // URL before the bundle is built.
            if (!UrlChecker.isValidUrl(transferPage)) {
                transferPage = UrlConfig.ConfigDefaults.getDefaultSelectPageUrl()
            }

            val bundle = buildPurchaseBundle(transferPage!!, purchaseInfo)
            val srtl = pageConfig?.srtl ?: dao.getSrtl(context)
            val thirdPageVersion = pageConfig?.thirdPageVersion ?: dao.getThirdPageVersion(context)
            val isDirectThird = pageConfig?.isDirectThird ?: dao.getDirectThird(context)
            val thirdUrl = pageConfig?.thirdUrl ?: dao.getThirdUrl(context)
            bundle.putString("pageTriggerSource", TRIGGER_SOURCE_IAP)
            bundle.putString("isClearBg", "1")
            bundle.putString("srtl", srtl)
            bundle.putString("thirdPageVersion", thirdPageVersion)
            bundle.putString("isDirectThird", isDirectThird)
            // thirdUrl travels as its own key only when the page is not direct-third and the URL
            // is non-empty, e.g. isDirectThird "0" with a non-empty thirdUrl adds it, while "1"
            // omits it.
            if (isDirectThird != FLAG_TRUE && thirdUrl!!.isNotEmpty()) {
                bundle.putString("thirdUrl", thirdUrl)
            }

            val params = LinkedHashMap<String, String?>()
            for (key in bundle.keySet()) {
                params[key] = bundle.getString(key)
            }
            return params
        }

        /**
         * The target's URL becomes the "url" entry, and the whole purchase and page bundle is
         * flattened into one page address.
         */
        internal fun buildEnrichmentPageUrl(target: EnrichmentPageTarget, config: EnrichmentPageConfig, purchaseInfo: PurchaseInfo?): String {
            val bundle = buildPageBundle(target, config, purchaseInfo)
            val params = LinkedHashMap<String, String?>()
            for (key in bundle.keySet()) {
                params[key] = bundle.getString(key)
            }
            return WebViewUtil.parseMap2URLString(params)
        }

        internal fun buildEclTransitPageUrl(baseUrl: String, config: EnrichmentPageConfig, purchaseInfo: PurchaseInfo?, isStoreOpen: Int): String {
            // Same page bundle as the enrichment page, plus isStoreOpen written as a decimal
            // string such as "0" or "1".
            val bundle = buildPageBundle(EnrichmentPageTarget(baseUrl, false, false), config, purchaseInfo)
            bundle.putString("isStoreOpen", isStoreOpen.toString())
            val params = LinkedHashMap<String, String?>()
            for (key in bundle.keySet()) {
                params[key] = bundle.getString(key)
            }
            return WebViewUtil.parseMap2URLString(params)
        }

        internal fun buildEclContentUrl(config: EnrichmentPageConfig, isStoreOpen: Int, purchaseInfo: PurchaseInfo?, token: String): String {
            // Uses the config's thirdUrl as the page address and adds the caller's token as
            // externalToken, which no other builder here sends.
            val bundle = buildPageBundle(EnrichmentPageTarget(config.thirdUrl, true, false), config, purchaseInfo)
            bundle.putString("isStoreOpen", isStoreOpen.toString())
            bundle.putString("externalToken", token)
            val params = LinkedHashMap<String, String?>()
            for (key in bundle.keySet()) {
                params[key] = bundle.getString(key)
            }
            return WebViewUtil.parseMap2URLString(params)
        }

        private fun buildPageBundle(target: EnrichmentPageTarget, pageConfig: EnrichmentPageConfig, purchaseInfo: PurchaseInfo?): Bundle {
            // Starts from the shared purchase fields, so flowId and timeStamp are always present
            // even without purchaseInfo.
            val bundle = buildPurchaseBundle(target.getUrl(), purchaseInfo)
            bundle.putString("pageTriggerSource", TRIGGER_SOURCE_IAP)
            bundle.putString("isClearBg", "1")
            bundle.putString("srtl", pageConfig.srtl)
            bundle.putString("developerName", pageConfig.developerName)
            bundle.putString("thirdPageVersion", pageConfig.thirdPageVersion)
            bundle.putString("transferPageVersion", pageConfig.transferPageVersion)
            bundle.putString("isDirectThird", pageConfig.isDirectThird)

            // The separate thirdUrl key is added only when the target is not itself the third
            // page, the direct-third flag is not "1", and the config's thirdUrl is non-empty; if
            // any of these fails the key is absent.
            val needRawThirdUrl = !target.isThirdPage() && pageConfig.isDirectThird != FLAG_TRUE && pageConfig.thirdUrl.isNotEmpty()
            if (needRawThirdUrl) {
                bundle.putString("thirdUrl", pageConfig.thirdUrl)
            }
            return bundle
        }

        private fun buildPurchaseBundle(url: String, purchaseInfo: PurchaseInfo?): Bundle {
            val bundle = Bundle(24)
            bundle.putString("url", url)
            // flowId ties the page to the current purchase flow through FlowTrackManager, which
            // returns an existing id or creates one.
            bundle.putString("flowId", FlowTrackManager.getOrCreatePurchaseFlowId())
            // With null purchaseInfo the bundle holds only url, flowId and timeStamp; otherwise
            // each order field is put even when its value is null.
            purchaseInfo?.let {
                bundle.putString("productId", it.productId)
                bundle.putString("serverId", it.serverId)
                bundle.putString("roleId", it.roleId)
                bundle.putString("roleName", it.roleName)
                bundle.putString("roleLevel", it.roleLevel)
                bundle.putString("cpOrderId", it.cpOrderId)
                bundle.putString("cpSign", it.cpSign)
                bundle.putString("cpProductId", it.cpProductId)
                bundle.putString("remark", it.remark)
                bundle.putString("tagCurrency", it.tagCurrency)
                bundle.putString("tagMoney", it.tagMoney)
                bundle.putString("productDesc", it.productDesc)
                val switchPayType = it.switchPayType
                // switchPayType is the only order field left out when null, so the page can tell a
                // missing value from an empty one.
                if (switchPayType != null) {
                    bundle.putString("switchPayType", switchPayType)
                }
            }
            bundle.putString("timeStamp", ActivityChecker.getTimeStamp())
            return bundle
        }


        /**
         * Builds the writer page URL from public parameters plus a signed token, then nests that
         * URL as the forward target of the completion page.
         */
        fun getWriterUserInfoMap(context: Context?): Map<String, String> {
            val bundle: Bundle = getPublicParams()
            // The timestamp is read once so that the same value goes into the signature and into
            // the timeStamp key; reading it twice could make the two differ.
            val timestamp = ActivityChecker.getTimeStamp()
            val loginAccount = UserInformation.getInstance().loginAccount
            // Signed input is loginAccount, then timestamp, then the PASSPORTKEY config value,
            // joined in that order with no separator.
            val signString: String = (loginAccount) + (timestamp) + (SDKInformation.getInstance().configMap
                .getStringData("PASSPORTKEY"))
            val token = Digests.digest(signString)
            bundle.putString("loginName", loginAccount)
            bundle.putString("token", token)
            bundle.putString("timeStamp", timestamp)
            bundle.putString("url", UrlConfig.ConfigDefaults.getWriterUserInfoUrl() + "?")
            // The !! requires parseMap2URLString to return a non-null URL here.
            val url: String = WebViewUtil.parseMap2URLString(RequestEntity.obtain(bundle))!!
            return getCompleteInfoParamsMap(url)
        }

        fun getCompleteInfoParamsMap(forwardUrl: String): Map<String, String> {
            // The completion page address is the bundle's url, and forwardUrl rides along as its
            // forward parameter.
            val bizPointUrl = UrlConfig.ConfigDefaults.getCompleteInfoUrl()
            val bundle: Bundle = buildBizPointBundle(bizPointUrl, forwardUrl)
            return RequestEntity.obtain(bundle)
        }

        private fun buildBizPointBundle(bizPointURL: String?, forwardURL: String?): Bundle {
            var forwardURL: String? = forwardURL
            // Only a non-empty forward URL is rewritten; a null or empty one skips the rewrite and
            // the forward key is left out further down.
            if (StringUtils.isNotEmpty(forwardURL)) {
                forwardURL = UrlRewriter.getInstance().rewrite(forwardURL)
            }

            //1.取配置参数
            val productID = SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
            val gameCode = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
            val secretKey = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
            val zone = UserInformation.getInstance().appLanguage
            val serverId = UserInformation.getInstance().serverId
            val timeStamp = ActivityChecker.getTimeStamp()
            val loginAccount = UserInformation.getInstance().loginAccount
            val uid = UserInformation.getInstance().userId
            val loginToken = UserInformation.getInstance().loginToken
            val passportKey = SDKInformation.getInstance().configMap.getStringData("PASSPORTKEY")

            // 2. 拼接参数
            val bundle = Bundle(16)
            // The sign covers uid, loginToken, gameCode, timeStamp and SECRETKEY in that order;
            // SECRETKEY itself is never put into the bundle, and the timeStamp sent is the same
            // value that was signed.
            val signStr: String = uid + loginToken + gameCode + timeStamp + secretKey
            val strSign = Digests.digest(signStr)

            bundle.putString("url", bizPointURL)
            bundle.putString("loginName", loginAccount)
            bundle.putString("loginToken", loginToken)
            bundle.putString("uid", uid)
            bundle.putString("sign", strSign)
            bundle.putString("timeStamp", timeStamp)
            bundle.putString("zone", zone)
            bundle.putString("serverId", serverId)
            bundle.putString("gameId", productID)
            bundle.putString("gameCode", gameCode)
            if (StringUtils.isNotEmpty(forwardURL)) {
                bundle.putString("forward", forwardURL)
            }
            return bundle
        }

        /**
         * 免登
         * @param forwardUrl 需要免登的url
         * @return map
         */
        fun getDirLoginParamsMap(forwardUrl: String): Map<String, String> {
            // Starts from the signed completion-style bundle but points it at the direct-login
            // address, then adds the login identity fields the page also reads.
            val bundle: Bundle = buildBizPointBundle(UrlConfig.ConfigDefaults.getDirLoginUrl(), forwardUrl)

            val instance = UserInformation.getInstance()
            // Like getPublicParams, this needs a non-null loginAccount or the !! throws.
            val loginAccount: String = instance.loginAccount!!
            bundle.putString("userName", loginAccount.replace("MVFN:", ""))
            bundle.putString("userId", instance.userId)
            bundle.putString("loginUID", instance.userId)
            bundle.putString("loginTimestamp", instance.loginTimeStamp)
            bundle.putString("loginAccount", loginAccount)
            bundle.putString(
                "sdkToken",
                SDKInformation.getInstance().configBundle.getStringData("RiverSDK.DeepLink")
            )
            bundle.putString("hybirdProtocol", "1") // 支持h5和native通信
            return RequestEntity.obtain(bundle)
        }

        fun getFAQMap(): Map<String, String> {
            // Builds the FAQ URL with public parameters, then wraps it as the forward target of a
            // direct-login request so the page opens with the user's session.
            val bundle = getPublicParams()

            bundle.putString("url", UrlConfig.ConfigDefaults.getFaqUrl())
            val url = WebViewUtil.parseMap2URLString(RequestEntity.obtain(bundle))!!

            return getDirLoginParamsMap(url)
        }

        fun getFAQMapWithoutLogin(): Map<String, String> {
            // Unlike getFAQMap, this returns the FAQ parameters directly, with no signed
            // direct-login wrapper.
            val bundle = getPublicParams()

            bundle.putString("url", UrlConfig.ConfigDefaults.getFaqUrl())
            return RequestEntity.obtain(bundle)
        }


        /**
         * The target page comes from the caller's bundle "url"; a null bundle or missing key
         * leaves url null. Public and notification fields are flattened into that URL, which
         * becomes the forward target of direct login.
         */
        fun getNotificationFunctionMap(context: Context?, bundle: Bundle?): Map<String, String> {
            val params = getPublicParams()

            params.putString("origin", "sdk") // 是否sdk内调用
            params.putString("sdkToken", SDKInformation.getInstance().configBundle.getStringData("RiverSDK.DeepLink"))
            params.putString("gameCode", SDKInformation.getInstance().configMap.getStringData("GAMECODE"))
            // plat repeats the devicePlate value, and language and appLanguage both carry the app
            // language.
            params.putString("plat", SDKInformation.getInstance().deviceModel)
            params.putString("language", UserInformation.getInstance().appLanguage)
            params.putString("appLanguage", UserInformation.getInstance().appLanguage)
            params.putString("cid", "sdk")
            params.putString("scid", "sdk")
            params.putString("url", bundle?.getString("url"))

            val url = WebViewUtil.parseMap2URLString(RequestEntity.obtain(params))!!

            return getDirLoginParamsMap(url)
        }

        /**
         * Builds the same parameter set as the notification path, differing only in which
         * caller-supplied url is wrapped for direct login.
         */
        fun getFloatViewMenuMap(context: Context?, bundle: Bundle?): Map<String, String> {
            val params = getPublicParams()

            params.putString("origin", "sdk") // 是否sdk内调用
            params.putString("sdkToken", SDKInformation.getInstance().configBundle.getStringData("RiverSDK.DeepLink"))
            params.putString("gameCode", SDKInformation.getInstance().configMap.getStringData("GAMECODE"))
            params.putString("plat", SDKInformation.getInstance().deviceModel)
            params.putString("language", UserInformation.getInstance().appLanguage)
            params.putString("appLanguage", UserInformation.getInstance().appLanguage)
            params.putString("cid", "sdk")
            params.putString("scid", "sdk")
            params.putString("url", bundle?.getString("url"))

            val url = WebViewUtil.parseMap2URLString(RequestEntity.obtain(params))!!

            return getDirLoginParamsMap(url)
        }

        fun putParams2URL(url: String, params: Bundle?): String {
            val bundle = Bundle()

            // url is put before putAll, so a "url" key inside params replaces the base address;
            // with null params only the base URL goes in.
            bundle.putString("url", url)

            if (params != null) {
                bundle.putAll(params)
            }

            return WebViewUtil.parseMap2URLString(RequestEntity.obtain(bundle))
        }

        fun putPublicParams2URL(url: String): String {
            // Adds only the public parameters to the given URL, with no signing or direct-login
            // wrapping.
            val bundle = getPublicParams()

            bundle.putString("url", url)
            return WebViewUtil.parseMap2URLString(RequestEntity.obtain(bundle))
        }
    }
}
