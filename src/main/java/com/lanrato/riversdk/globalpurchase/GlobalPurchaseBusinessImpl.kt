/*
 * Runs the purchase flow for the global build. It decides whether a purchase goes to the
 * platform's in-app billing, to a third-party payment selection page, or to an external content
 * link (ECL) transit page. startPurchaseFlow reads the third-party payment settings cached by
 * helper and builds an EnrichmentPageConfig from them. On the gated path it waits for
 * ExternalContentLinkGate.checkAvailable and only routes inside that callback. Every availability
 * result is also sent back through getThirdPaymentStatus. That call refreshes or clears the helper
 * cache, so the refreshed settings only shape later purchases, never the one in progress.
 */
package com.lanrato.riversdk.globalpurchase

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.config.UrlConfig
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.ShowViewCallback
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseOrder
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.core.view.DotLoadingDialog
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.billing.StorePurchaseResult
import com.lanrato.riversdk.global.purchase.manager.sync.EnrichmentPageConfig
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.purchase3.AnalyticsReporter
import com.lanrato.riversdk.purchase3.AsyncModeUtils
import com.lanrato.riversdk.purchase3.BasePurchaseBusiness
import com.lanrato.riversdk.purchase3.BillingGateResult
import com.lanrato.riversdk.purchase3.ExternalContentLinkGate
import com.lanrato.riversdk.purchase3.PurchaseGate
import com.lanrato.riversdk.callback.ResponseCallback
import com.lanrato.riversdk.util.ActivityChecker
import com.lanrato.riversdk.util.StringUtils
import com.lanrato.riversdk.webparams.GlobalWebParamsWrapper
import com.lanrato.riversdk.webparams.PageLauncher
import org.json.JSONObject

/**
 * Puts the global purchase routing on top of BasePurchaseBusiness. Order, delivery and status
 * requests are forwarded to a StorePurchaseDelegate, and the third-party payment settings are kept
 * in helper.
 */
class GlobalPurchaseBusinessImpl: BasePurchaseBusiness() {

    /**
     * Log tag for warning and info lines. The debug traces pass the full class name as a literal
     * instead.
     */
    private val _tag = "GlobalPurchaseBusiImpl"

    init {
        // The delegate shares the base class's helper, so its results and this class's cache reads
        // and writes go through the same store.
        delegate = StorePurchaseDelegate(helper)
    }

    /**
     * Builds the FAQ page URL with no extra parameters and opens it in the SDK web view. A null
     * activity is passed through unchanged to both calls.
     */
    override fun contactCS(activity: Activity?) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "contactCS activity=${activity}")
        val webUrl = PageLauncher.getPageUrl(activity, WebViewUtil.WebType.FAQ, null)
        WebViewUtil.openWebView(activity, webUrl)
    }

    override fun startPurchaseFlow(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        sdkCallback: SDKCallback?
    ) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "purchase activity=$activity purchaseInfo=$purchaseInfo callback=$sdkCallback")
        // Stores the purchase arguments on the base class before any routing, so later steps and
        // callbacks work with this activity and purchase.
        setPurchaseArgs(activity, purchaseInfo)
        val platform = SDKInformation.getInstance().publishPlatform
        val enableSelectRequest = SDKInformation.getInstance().getRiverSDKSettings(activity).enableSelectRequest

        // Is 1 only when channelSource is exactly "0" and enableSelectRequest is anything other
        // than "0". For example, channelSource "0" with enableSelectRequest "1" gives 1, while
        // channelSource "1" gives 0 whatever the setting.
        val isMobileOpen2 = run {
            val channelOpen = purchaseInfo.channelSource == "0"
            val mobileOpen = enableSelectRequest != "0"
            if (channelOpen && mobileOpen) 1 else 0
        }
        LogHelper.i(
            _tag,
            "isMobileOpen2: channelSource=" +
                    "${purchaseInfo.channelSource}, enableSelectRequest=" +
                    "$enableSelectRequest"
        )

        // 获取第三方支付状态相关状态，用于判断之后的流程
        val srtl = helper.getSrtl(activity)
        // These values come from the cache filled by an earlier getThirdPaymentStatus success. A
        // query started later in this method finishes asynchronously and does not change this
        // pageConfig.
        val developerName = helper.getDeveloperName(activity)
        val thirdPageVersion = helper.getThirdPageVersion(activity)
        val transferPageVersion = helper.getTransferPageVersion(activity)
        val isDirectThird = helper.getDirectThird(activity)
        val transferPage = helper.getTransferPage(activity)
        val thirdUrl = helper.getThirdUrl(activity)
        val linkOutMode = helper.getLinkOutMode(activity)
        val isStoreOpen = helper.getStoreOpen(activity)
        val pageConfig = EnrichmentPageConfig(
            srtl = srtl,
            developerName = developerName,
            thirdPageVersion = thirdPageVersion,
            transferPageVersion = transferPageVersion,
            isDirectThird = isDirectThird,
            transferPage = transferPage,
            thirdUrl = thirdUrl,
            linkOutMode = linkOutMode,
            isStoreOpen = isStoreOpen
        )

        // Is true only after a successful status query and false after resetThirdPaymentCache. It
        // is read before any new query, so this purchase is routed on the previous result.
        val currThirdPaymentStatus = helper.getThirdPaymentStatus(activity)
        // For non-Google platforms the status is refreshed in the background when isMobileOpen2 is
        // set, and routing happens at once from cached state. publishPlatform must be non-null
        // here because of the !! below.
        if (!isGooglePlatform(platform)) {
            if (isMobileOpen2 != 0) {
                queryThirdPaymentStatus(activity, purchaseInfo)
            }
            // 非 Google 端：走原有逻辑
            routeLegacyThirdPayment(
                activity, purchaseInfo, platform!!, sdkCallback, currThirdPaymentStatus, pageConfig
            )
            // Ends the non-Google path here so that the Google-only gate below never runs for it.
            return
        }

        // Google 端：满足条件时先 checkAvailable，结果决定走哪条链路
        if (isMobileOpen2 != 0 && isStoreOpen == 1 && pageConfig.thirdUrl.isNotEmpty()) {
            // Routing is deferred until the asynchronous availability check returns, so this
            // method returns before any page or billing flow opens.
            purchaseWithEclGate(
                activity, purchaseInfo, platform!!, sdkCallback, pageConfig, currThirdPaymentStatus, isStoreOpen
            )
        } else {
            // Without the gate, availability is still checked and reported when isMobileOpen2 is
            // set, but it does not affect this purchase.
            if (isMobileOpen2 != 0) {
                reportEclAvailabilityInBackground(activity, purchaseInfo, platform!!)
            }
            routeLegacyThirdPayment(
                activity, purchaseInfo, platform!!, sdkCallback, currThirdPaymentStatus, pageConfig)
        }
    }

    /**
     * Builds the extra data attached to a registered purchase view. It holds the linkOutMode after
     * AsyncModeUtils.resolveLinkOutMode and the raw isStoreOpen, both stored as strings.
     */
    private fun closePageExt(linkOutMode: Int, isStoreOpen: Int): Map<String, Any> {
        LogHelper.d("GlobalPurchaseBusinessImpl", "closePageExt linkOutMode=${linkOutMode} isStoreOpen=${isStoreOpen}")
        val pageExt = hashMapOf<String, Any>()
        val response = AsyncModeUtils.resolveLinkOutMode(linkOutMode)
        pageExt["linkOutMode"] = response.toString()
        pageExt["isStoreOpen"] = isStoreOpen.toString()
        return pageExt
    }

    /**
     * Shows a loading dialog, marks the purchase with the v2 pay type, and asks
     * ExternalContentLinkGate whether ECL is available with a PurchaseGate for this order. All
     * further routing happens in the callback.
     */
    private fun purchaseWithEclGate(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        platform: PlatformInfo.Platform,
        sdkCallback: SDKCallback?,
        pageConfig: EnrichmentPageConfig,
        currThirdPaymentStatus: Boolean,
        isStoreOpen: Int,
    ) {

        LogHelper.d("GlobalPurchaseBusinessImpl", "purchaseWithEclGate activity=${activity} purchaseInfo=${purchaseInfo} platform=${platform} callback=${sdkCallback} config=${pageConfig} currThirdPaymentStatus=${if (currThirdPaymentStatus) 1 else 0} isStoreOpen=${isStoreOpen}")

        // Activity 有效时才展示 loading，检查结果回调里第一时间关闭
        val loadingDialog = if (ActivityChecker.isActivityValid(activity)) {
            // Showing a dialog needs a live Activity. When the activity is invalid, loadingDialog
            // stays null and the safe call in the callback skips hiding it.
            DotLoadingDialog(activity).apply { showDialog() }
        } else {
            null
        }
        //v2 支付方式
        purchaseInfo.switchPayType = "2_1"
        //v2-end
        ExternalContentLinkGate.checkAvailable(
            activity = activity,
            platform = platform,
            disposeOnSuccess = false,
            ctx = PurchaseGate(
                purchaseInfo = purchaseInfo,
                isStoreOpen = isStoreOpen,
                linkOutMode = AsyncModeUtils.resolveLinkOutMode(pageConfig.linkOutMode)
            )
        ) { gateResult ->
            LogHelper.d("GlobalPurchaseBusinessImpl", "purchaseWithEclGate\$lambda\$1 this\$0=$this \$loadingDialog=$loadingDialog \$activity=$activity \$purchaseInfo=$purchaseInfo \$platform=$platform \$callback=$sdkCallback \$config=$pageConfig \$currThirdPaymentStatus=${if (currThirdPaymentStatus) 1 else 0} \$isStoreOpen=$isStoreOpen gateResult=$gateResult")
            // Logs the gate's enabled flag and its status, error and other codes, together with
            // its message.
            LogHelper.i(
                _tag,
                "purchaseWithEclGate checkAvailable enabled=${gateResult.enabled} " +
                        "statusCode=${gateResult.statusCode} errorCode=${gateResult.errorCode} otherCode=${gateResult.otherCode} msg=${gateResult.msg}"
            )
            // The dialog is hidden before any branch runs, so it never stays on screen over the
            // next page or after an abort.
            try {
                loadingDialog?.hideDialog()
            } catch (e: Exception) {
                // Activity 销毁后关闭 dialog 可能抛异常，记录后继续
                LogHelper.w(_tag, "purchaseWithEclGate dismiss loading error: ${e.message}")
            }
            // Reports availability as 1 or 0 and refreshes the cached settings. This runs even
            // when the host is destroyed, because it happens before the validity check.
            getThirdPaymentStatus(activity, purchaseInfo, if (gateResult.enabled) 1 else 0)
            //检查是异步的，回调时 Activity 可能已销毁：释放 ECL 并按宿主销毁结束购买
            if (!ActivityChecker.isActivityValid(activity)) {
                // The purchase is stopped and the ECL reference for this platform is released,
                // since no transit page will open to release it on close.
                LogHelper.w(_tag, "purchaseWithEclGate host destroyed after check, abort + dispose ECL")
                ExternalContentLinkGate.dispose(platform)
                // The abort is reported with the error code and message from
                // BillingGateResult.hostDestroyed(20100). The PURCHASE_STEP ext marks it as the
                // availability-check step, and the caller's sdkCallback receives it.
                val hostDestroyed = BillingGateResult.hostDestroyed(20100)
                reportPurchaseStatusWithExt(
                    purchaseInfo,
                    hostDestroyed.errorCode,
                    hostDestroyed.msg,
                    hashMapOf<String, Any>("PURCHASE_STEP" to "check_ecl_available"),
                    sdkCallback
                )
                // Leaves only the lambda. checkAvailable's caller returned long before.
                return@checkAvailable
            }
            // Reached only with a live activity. It passes along the gate result plus the same
            // config and cached status that were read before the check.
            routeExternalContentLink(
                activity, purchaseInfo, platform, sdkCallback, gateResult, pageConfig, currThirdPaymentStatus, isStoreOpen
            )
        }
    }

    /**
     * Checks availability with onlyMobile = true and no PurchaseGate, only to report the result.
     * The purchase has already been routed synchronously by the caller, so the result never
     * changes its path.
     */
    private fun reportEclAvailabilityInBackground(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        platform: PlatformInfo.Platform,
    ) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "reportEclAvailabilityInBackground activity=${activity} purchaseInfo=${purchaseInfo} platform=${platform}")
        ExternalContentLinkGate.checkAvailable(
            activity = activity,
            platform = platform,
            disposeOnSuccess = true,
            ctx = null
        ) { gateResult ->
            LogHelper.d("GlobalPurchaseBusinessImpl", "reportEclAvailabilityInBackground\$lambda\$0 this\$0=$this \$activity=$activity \$purchaseInfo=$purchaseInfo gateResult=$gateResult")
            // Logs the enabled flag, status code and other code of the background check.
            LogHelper.i(
                _tag,
                "reportEclAvailabilityInBackground enabled=${gateResult.enabled} " +
                        "statusCode=${gateResult.statusCode} otherCode=${gateResult.otherCode}"
            )
            // Sends 1 or 0 as reportIsStoreOpen, which also refreshes or clears the cached
            // third-party settings.
            getThirdPaymentStatus(activity, purchaseInfo, if (gateResult.enabled) 1 else 0)
        }
    }

    /**
     * Lets EnrichmentPageTargetResolver pick the page target from the config, then hands both to
     * openEnrichmentPage. purchaseInfo may be null here.
     */
    private fun showChooseRechargeModeDialog(
        activity: Activity,
        purchaseInfo: PurchaseInfo?,
        callback: SDKCallback?,
        config: EnrichmentPageConfig,
    ) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "showChooseRechargeModeDialog activity=${activity} purchaseInfo=${purchaseInfo} callback=${callback} config=${config}")
        val pageTarget = EnrichmentPageTargetResolver.resolve(config)
        openEnrichmentPage(activity, purchaseInfo, callback, config, pageTarget)
    }

    /**
     * 按原有逻辑分发：isNonGooglePlatform，或非俄罗斯包、无第三方支付状态且平台在 storePlatforms 内时走平台 IAP；
     * 否则打开第三方选择页。
     */
    private fun routeLegacyThirdPayment(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        platform: PlatformInfo.Platform,
        sdkCallback: SDKCallback?,
        currThirdPaymentStatus: Boolean,
        pageConfig: EnrichmentPageConfig,
    ) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "routeLegacyThirdPayment activity=${activity} purchaseInfo=${purchaseInfo} platform=${platform} callback=${sdkCallback} currThirdPaymentStatus=${if (currThirdPaymentStatus) 1 else 0} config=${pageConfig}")
        // Checked on every call, so both the non-Google path and the ECL fallback apply the same
        // Russia-package rule.
        val isRussiaPck = AsyncModeUtils.isRussiaPck(activity)
        LogHelper.i(
            _tag,
            "purchase platform:$platform isRussiaPck:$isRussiaPck currThirdPaymentStatus:$currThirdPaymentStatus"
        )
        // For example, when isNonGooglePlatform is false, the package is not a Russia package, the
        // cached status is false and the platform is in storePlatforms, the purchase goes to
        // in-app billing. The same case with a cached status of true opens the selection page
        // instead.
        if (isNonGooglePlatform(purchaseInfo) || (!isRussiaPck && !currThirdPaymentStatus && BasePurchaseBusiness.storePlatforms.contains(platform))) {
            fallbackToPlatformIap(activity, purchaseInfo, platform, )
        } else {
            openThirdPartySelectPage(activity, purchaseInfo, sdkCallback, pageConfig)
        }
    }

    /**
     * Records the purchase with the monitor under the "google" label, then starts the base class's
     * store purchase through openPurchase.
     */
    private fun fallbackToPlatformIap(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        platform: PlatformInfo.Platform,
    ) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "fallbackToPlatformIap activity=${activity} purchaseInfo=${purchaseInfo} platform=${platform}")
        RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "google")
        openPurchase(activity, purchaseInfo,)
    }

    /**
     * Marks the purchase with pay type "2_0", opens the enrichment page, and reports an open_page
     * event with the resolved linkOutMode. The event is sent after the page is launched or the
     * browser is tried.
     */
    private fun openThirdPartySelectPage(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        callback: SDKCallback?,
        config: EnrichmentPageConfig,
    ) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "openThirdPartySelectPage activity=${activity} purchaseInfo=${purchaseInfo} callback=${callback} config=${config}")
        //v2 支付方式
        purchaseInfo.switchPayType = "2_0"
        showChooseRechargeModeDialog(activity, purchaseInfo, callback, config)
        AnalyticsReporter.reportPage(purchaseInfo, "open_page", AsyncModeUtils.resolveLinkOutMode(config.linkOutMode))
    }

    /**
     * Acts on the ECL gate result. If enabled, it opens the transit page. If not, or if the
     * parameters do not match, it falls back to legacy routing. Callers in this class reach it
     * only after startPurchaseFlow has checked isStoreOpen == 1 and a non-empty thirdUrl.
     */
    private fun routeExternalContentLink(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        platform: PlatformInfo.Platform,
        sdkCallback: SDKCallback?,
        gate: BillingGateResult,
        pageConfig: EnrichmentPageConfig,
        currThirdPaymentStatus: Boolean,
        isStoreOpen: Int
    ) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "routeExternalContentLink activity=${activity} purchaseInfo=${purchaseInfo} platform=${platform} callback=${sdkCallback} gateResult=${gate} config=${pageConfig} currThirdPaymentStatus=${if (currThirdPaymentStatus) 1 else 0} isStoreOpen=${isStoreOpen}")
        val transitPage: String = pageConfig.thirdUrl
        // thirdUrl is checked again here because this method takes its inputs as parameters.
        if (isStoreOpen == 1 && transitPage.isNotEmpty()) { //isStoreOpen=1 且 thirdUrl 非空
            when {
                gate.enabled -> {
                    //ECL 可用：Activity 仍有效时打开中转页，否则结束购买并释放 ECL
                    if (!ActivityChecker.isActivityValid(activity)) {
                        // Activity validity is checked again right before the page launch. When it
                        // fails here, the abort report goes out with no callback.
                        LogHelper.w(_tag, "routeExternalContentLink host destroyed before transit page, abort + dispose ECL")
                        val hostDestroyed = BillingGateResult.hostDestroyed(20100)
                        reportPurchaseStatusWithExt(
                            purchaseInfo,
                            hostDestroyed.errorCode,
                            hostDestroyed.msg,
                            hashMapOf<String, Any>("PURCHASE_STEP" to "check_ecl_available"),
                            null
                        )
                        // Released after the report, because no transit page will exist to release
                        // the ECL reference through its close callback.
                        ExternalContentLinkGate.dispose(platform)
                        return
                    }
                    openExternalContentLinkTransitPage(activity, purchaseInfo, sdkCallback, pageConfig, isStoreOpen)
                }
                else -> {
                    //ECL 不可用：走原有分发
                    routeLegacyThirdPayment(activity, purchaseInfo, platform, sdkCallback, currThirdPaymentStatus , pageConfig)
                }
            }
        } else {
            // 参数不满足时释放 ECL 并走原有分发
            LogHelper.w(_tag, "routeExternalContentLink unexpected param gate (unreachable), fallback to legacy")
            // Because the ECL path is not used here, its reference is released before legacy
            // routing. Otherwise only the transit page's close callback would release it.
            ExternalContentLinkGate.dispose(platform)

            routeLegacyThirdPayment(activity, purchaseInfo, platform, sdkCallback, currThirdPaymentStatus, pageConfig)
        }
    }

    /**
     * Registers a purchase view whose close reports code 20070 with a prefixed close message and
     * releases ECL through ThirdPaymentCloseCallback. It then launches the transit page tied to
     * that view through closeTag and reports open_page.
     */
    private fun openExternalContentLinkTransitPage(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        callback: SDKCallback?,
        config: EnrichmentPageConfig,
        isStoreOpen: Int,
    ) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "openExternalContentLinkTransitPage activity=${activity} purchaseInfo=${purchaseInfo} callback=${callback} config=${config} isStoreOpen=${isStoreOpen}")
        // The platform is read again here rather than passed in, and that is the one the close
        // callback will release.
        val platform = SDKInformation.getInstance().publishPlatform
        // closeTag links the page launched below to this registration. The registration has to
        // come first so the tag exists when the page opens.
        val closeTag = registerPurchaseView(
            purchaseInfo,
            20070,
            "[10300]" + ResourceUtils.getString(activity, "r1_thrid_payment_close"),
            callback,
            ThirdPaymentCloseCallback(platform),
            closePageExt(config.linkOutMode, isStoreOpen),
        )

        var targetPage: String? = config.transferPage
        // An invalid cached transferPage falls back to UrlConfig's default transfer page. The !!
        // below expects that default to be non-null.
        if (!StringUtils.isValid(targetPage)) {
            targetPage = UrlConfig.ConfigDefaults.getDefaultTransferPage()
        }
        val target = GlobalWebParamsWrapper.buildEclTransitPageUrl(
            targetPage!!, config, purchaseInfo, isStoreOpen
        )
        PageLauncher.launchPage(activity, target, purchaseInfo, closeTag, config)
        AnalyticsReporter.reportPage(purchaseInfo, "open_page", AsyncModeUtils.resolveLinkOutMode(config.linkOutMode))
    }

    /**
     * Refreshes the cached third-party settings without reporting any ECL result, which is why
     * reportIsStoreOpen is null.
     */
    override fun queryThirdPaymentStatus(activity: Activity?, purchaseInfo: PurchaseInfo?) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getThirdPaymentStatus activity=${activity} purchaseInfo=${purchaseInfo}")
        getThirdPaymentStatus(activity, purchaseInfo, null)
    }

    /**
     * 查询第三方支付状态
     * @param activity Activity
     * @param purchaseInfo PurchaseInfo
     * @param reportIsStoreOpen ECL 检查结果：1=可用 / 0=不可用 / null=未检查
     */
    private fun getThirdPaymentStatus(activity: Activity?, purchaseInfo: PurchaseInfo?, reportIsStoreOpen: Int?) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getThirdPaymentStatus activity=${activity} purchaseInfo=${purchaseInfo} reportIsStoreOpen=${reportIsStoreOpen}")
        // Nothing is queried and the cache is left untouched, because both the helper and the
        // delegate need an Activity.
        if (activity == null) {
            LogHelper.w(_tag, "Activity is null, cannot get third payment status")
            return
        }
        // All three outcomes write the helper cache. Failure, error and a null body clear it;
        // success overwrites it. Only onError also sends an analytics error.
        delegate.queryThirdPaymentStatus(activity, purchaseInfo, reportIsStoreOpen, object : ResponseCallback<JSONObject> {
            override fun onFailure(statusCode: Int, errorMsg: String) {
                LogHelper.w(_tag, "getThirdPaymentStatus failed: statusCode=$statusCode, errorMsg=$errorMsg")
                resetThirdPaymentCache(activity, purchaseInfo)
            }

            override fun onError(statusCode: Int, msg: String) {
                LogHelper.e(_tag, "getThirdPaymentStatus error: statusCode=$statusCode, msg=$msg")
                resetThirdPaymentCache(activity, purchaseInfo)
                AnalyticsReporter.reportError(purchaseInfo, statusCode, msg)
            }

            override fun onSuccess(statusCode: Int, data: JSONObject?) {
                if (data == null) {
                    LogHelper.w(_tag, "Third payment response data is null, reset third payment cache")
                    resetThirdPaymentCache(activity, purchaseInfo)
                    return
                }

                // 保存第三方支付状态
                helper.setThirdPaymentStatus(activity, true)

                // 解析并保存字段
                val srtl = data.optString("srtl", "")
                val developerName = data.optString("developerName", "")
                val thirdPageVersion = data.optString("thirdPageVersion", "")
                val transferPageVersion = data.optString("transferPageVersion", "")
                val isDirectThird = data.optString("isDirectThird", "")
                val transferPage = data.optString("transferPage", "")
                val thirdUrl = data.optString("thirdUrl", "")
                // Missing fields fall back to defaults. For example, a body of only
                // {"isStoreOpen":1} saves empty strings, isStoreOpen 1 and linkOutMode 1.
                val isStoreOpen = data.optInt("isStoreOpen", 0)
                val linkOutMode = data.optInt("linkOutMode",1)

                // 保存所有字段
                helper.saveAll(
                    activity,
                    srtl,
                    developerName,
                    thirdPageVersion,
                    transferPageVersion,
                    isDirectThird,
                    transferPage,
                    thirdUrl,
                    isStoreOpen,
                    linkOutMode
                )

                LogHelper.i(_tag, "Third payment status set successfully: srtl=$srtl isStoreOpen=$isStoreOpen linkOutMode=$linkOutMode thirdUrl=$thirdUrl isDirectThird=$isDirectThird")
            }
        })
    }

    /**
     * Opens the selection page straight from the cached settings. Unlike openThirdPartySelectPage,
     * it sets no switchPayType and reports no open_page event.
     */
    override fun showRechargeModeDialog(
        activity: Activity,
        purchaseInfo: PurchaseInfo?,
        callback: SDKCallback?
    ) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "showChooseRechargeModeDialog activity=${activity} purchaseInfo=${purchaseInfo} callback=${callback}")
        val srtl = helper.getSrtl(activity)
        val developerName = helper.getDeveloperName(activity)
        val thirdPageVersion = helper.getThirdPageVersion(activity)
        val transferPageVersion = helper.getTransferPageVersion(activity)
        val isDirectThird = helper.getDirectThird(activity)
        val transferPage = helper.getTransferPage(activity)
        val thirdUrl = helper.getThirdUrl(activity)
        val linkOutMode = helper.getLinkOutMode(activity)
        val isStoreOpen = helper.getStoreOpen(activity)
        showChooseRechargeModeDialog(
            activity, purchaseInfo, callback, EnrichmentPageConfig(
                srtl = srtl,
                developerName = developerName,
                thirdPageVersion = thirdPageVersion,
                transferPageVersion = transferPageVersion,
                isDirectThird = isDirectThird,
                transferPage = transferPage,
                thirdUrl = thirdUrl,
                linkOutMode = linkOutMode,
                isStoreOpen = isStoreOpen
            )
        )
    }

    /**
     * @param pageConfig 页面展示
     */
    private fun openEnrichmentPage(
        activity: Activity,
        purchaseInfo: PurchaseInfo?,
        callback: SDKCallback?,
        pageConfig: EnrichmentPageConfig,
        pageTarget: EnrichmentPageTarget,
    ) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "openEnrichmentPage activity=${activity} purchaseInfo=${purchaseInfo} callback=${callback} pageConfig=${pageConfig} pageTarget=${pageTarget}")
        // The URL is built once and used for both the browser launch and the WebView fallback.
        val target = GlobalWebParamsWrapper.buildEnrichmentPageUrl(pageTarget, pageConfig, purchaseInfo)

        // linkOutMode = 2 优先尝试外部浏览器；失败降级到大 WebView
        if (pageTarget.shouldOpenInExternalBrowser && PageLauncher.canLaunchInBrowser(pageConfig)) {
            if (PageLauncher.launchInBrowser(activity, target)) {
                if (pageTarget.isDirectPage) {
                    AnalyticsReporter.reportPage(purchaseInfo, "direct_page", AsyncModeUtils.resolveLinkOutMode(pageConfig.linkOutMode))
                }
                // 浏览器打开成功时不注册页面，直接上报状态后退出
                reportPurchaseStatus(purchaseInfo,
                        20070,
                        ResourceUtils.getString(activity, "r1_thrid_payment_close"),
                        callback)
                return   // 成功不调 registerPurchaseView
            }
            // A failed browser launch falls through to the registered WebView path below.
            LogHelper.w(_tag, "openEnrichmentPage linkOutMode=2 browser launch failed, fallback to WebView")
        }

        // Registered with no ShowViewCallback, so closing this page releases no ECL reference. Its
        // extra data carries the config's linkOutMode and isStoreOpen.
        val closeTag = registerPurchaseView(
            purchaseInfo,
            20070,
            ResourceUtils.getString(activity, "r1_thrid_payment_close"),
            callback,
            null,
            closePageExt(pageConfig.linkOutMode, pageConfig.isStoreOpen),
        )
        PageLauncher.launchPage(activity, target, purchaseInfo, closeTag, pageConfig)
        // direct_page is reported only for direct targets and after the launch, the same as on the
        // browser path.
        if (pageTarget.isDirectPage) {
            AnalyticsReporter.reportPage(purchaseInfo, "direct_page", AsyncModeUtils.resolveLinkOutMode(pageConfig.linkOutMode))
        }
    }

    override fun getSDKOrderId(
        activity: Activity?,
        purchaseInfo: PurchaseInfo?,
        productDetails: PurchaseProductDetails?,
        ext: Bundle?,
        listener: ResultCallback<PurchaseOrder>?
    ) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getSDKOrderId activity=${activity} purchaseInfo=${purchaseInfo} productDetails=${productDetails} ext=${ext} listener=${listener}")
        // OrderCallback wraps the listener together with the purchase and product details, so the
        // result reaches the listener through that wrapper.
        delegate.requestSDKOrderId(activity, purchaseInfo, productDetails, ext, OrderCallback(purchaseInfo, productDetails, listener))
    }

    override fun deliver(
        activity: Activity?,
        purchaseInfo: PurchaseInfo?,
        storePurchaseData: StorePurchaseData?,
        ext: Bundle?,
        listener: ResultCallback<StorePurchaseResult>?
    ) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "deliver activity=${activity} purchaseInfo=${purchaseInfo} storePurchaseData=${storePurchaseData} ext=${ext} listener=${listener}")
        // The delivery result reaches the listener through a PurchaseDataCallback wrapper.
        delegate.deliver(activity, purchaseInfo, storePurchaseData, ext, PurchaseDataCallback(listener))
    }

    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo?,
        storePurchaseData: StorePurchaseData?,
        ext: Bundle?,
    ): Map<String, String> {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getDeliverParams purchaseInfo=${purchaseInfo} storePurchaseData=${storePurchaseData} ext=${ext}")
        // Returns whatever map the delegate builds; nothing is added here.
        return delegate.getDeliverParams(purchaseInfo, storePurchaseData, ext)
    }

    override fun getDeliverParams(
        orderInfo: PurchaseOrder?,
        storePurchaseData: StorePurchaseData
    ): Map<String, String> {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getDeliverParams orderInfo=${orderInfo} storePurchaseData=${storePurchaseData}")
        // Converts the order into a PurchaseInfo and reuses the three-argument overload with no
        // ext bundle.
        val purchaseInfo = toPurchaseInfo(orderInfo)
        return getDeliverParams(purchaseInfo, storePurchaseData, null)
    }

    override fun getDeliverURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getDeliverURL platform=$platform")
        return delegate.getDeliverURL(platform)
    }

    override fun getPlatformChannel(platform: PlatformInfo.Platform?, channelSource: String?) : String {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getDeliverURL platform=$platform channelSource=$channelSource")
        // Forwards to the delegate's two-argument getDeliverURL with the channel source.
        return delegate.getDeliverURL(platform, channelSource)
    }

    override fun getPurchaseViewClassPath(): String {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getPurchaseViewClassPath")
        // Returns the fixed fully qualified class name of the global purchase view.
        return "com.lanrato.riversdk.global.purchase.view.GlobalPurchaseView"
    }

    /**
     * Marks third-party payment as unavailable and clears the saved fields. The next
     * startPurchaseFlow then sees currThirdPaymentStatus false and the cleared values.
     */
    private fun resetThirdPaymentCache(activity: Activity?, purchaseInfo: PurchaseInfo?) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "resetThirdPaymentCache activity=${activity} purchaseInfo=${purchaseInfo}")
        helper.setThirdPaymentStatus(activity, false)
        helper.clearAll(activity)
    }


    /**
     * 中转页关闭时释放该平台的 ECL 引用。
     * @param heldPlatform 打开中转页时读取的 publishPlatform
     */
    class ThirdPaymentCloseCallback(
        private val heldPlatform: PlatformInfo.Platform?,
    ) : ShowViewCallback() {
        /**
         * Nothing happens when the view is shown. The ECL reference is released only on dismiss.
         */
        override fun onViewShow() {
        }

        override fun onViewDismiss() {
            // Requires heldPlatform to be non-null, because the !! throws otherwise.
            ExternalContentLinkGate.dispose(heldPlatform!!)
        }
    }
}
