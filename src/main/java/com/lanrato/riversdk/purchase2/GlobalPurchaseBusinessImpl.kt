/*
 * Runs the Global purchase flow on top of BasePurchaseBusiness. purchase() may ask the server for
 * third-party payment status, runs beforePurchase, then either starts Google billing directly or
 * opens a web page where the user picks a recharge method. getThirdPaymentStatus writes a status
 * flag and five page parameters into purchaseDao from its response callback, and
 * showChooseRechargeModeDialog later reads those five values back to build an
 * EnrichmentPageConfig, so purchaseDao is the state the two share. Order creation, delivery,
 * deliver parameters and deliver URLs are passed straight to the PurchaseNetworkHelper built in
 * init, with listeners wrapped in the base class's adapters.
 */
package com.lanrato.riversdk.purchase2

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.network.ResponseCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseOrder
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.callback2.PurchaseListener
import com.lanrato.riversdk.v2.BasePurchaseBusiness
import com.lanrato.riversdk.v2.PurchaseErrorHandler
import com.lanrato.riversdk.v2.RussiaPackageChecker
import com.lanrato.riversdk.deliver.DeliverResult
import com.lanrato.riversdk.webnav.GlobalWebParamsWrapper
import com.lanrato.riversdk.webnav.WebNavigator
import org.json.JSONObject

/**
 * Global（国际版）平台支付业务实现类
 *
 * 继承BasePurchaseBusiness，实现Global平台特定的支付流程：
 * - 第三方支付状态检查（通过API获取）
 * - 充值方式选择（常规充值 vs 第三方支付）
 * - 联系客服功能
 * - Enrichment Page处理
 */
class GlobalPurchaseBusinessImpl : BasePurchaseBusiness() {
    /**
     * Used by part of the logging; several log calls below pass the literal class name instead, so
     * filtering on this value does not catch them.
     */
    private val TAG: String = "GlobalPurchaseBusiImpl"

    /**
     * 初始化Global支付业务实现
     *
     * 使用purchaseDao创建PurchaseNetworkHelper实例。
     */
    init {
        val ignored = PurchaseNetworkHelper.Companion
        // Built on the purchaseDao inherited from the base class; every network call in this class
        // goes through this one instance, covering the status request, order id, delivery, deliver
        // params and deliver URLs.
        networkHelper = PurchaseNetworkHelper(purchaseDao)
    }

    /**
     * 联系客服
     *
     * 使用内置浏览器WebView打开Global平台的FAQ（常见问题）页面。
     *
     * @param activity Android Activity对象，用于打开WebView
     */
    override fun contactCS(activity: Activity?) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "contactCS activity=$activity")
        // The third argument is passed as null, and the activity and the built URL go to
        // showWebView as they are.
        val url: String? = WebNavigator.buildWebViewUrl(activity, WebViewUtil.WebType.FAQ, null)
        WebViewUtil.showWebView(activity, url)
    }

    /**
     * 获取第三方支付状态
     *
     * <p>调用API获取用户的第三方支付状态，决定是否启用第三方支付充值方式。
     *
     * <p><b>处理流程：</b>
     * <ol>
     *   <li>调用{@link PurchaseNetworkHelper#getThirdPaymentStatus(Activity, PurchaseInfo, ResponseCallback)}发起API请求</li>
     *   <li>解析返回数据中的第三方支付参数</li>
     *   <li>通过purchaseDao保存支付状态和第三方支付参数</li>
     * </ol>
     *
     * <p><b>保存的第三方支付参数：</b>srtl、thirdPageVersion、isDirectThird、transferPage、thirdUrl
     *
     * <p><b>注意事项：</b>
     * <ul>
     *   <li>该方法在purchase()方法中被调用</li>
     *   <li>请求失败或返回数据为空时会清除已保存的支付参数</li>
     * </ul>
     *
     * @param activity Android Activity对象
     * @param purchaseInfo 支付信息对象
     *
     * @see #purchase(Activity, PurchaseInfo, SDKCallback)
     */
    override fun getThirdPaymentStatus(activity: Activity?, purchaseInfo: PurchaseInfo?) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl", "getThirdPaymentStatus activity=" + activity +
                    " purchaseInfo=" + purchaseInfo
        )
        
        // With no activity, nothing is requested and the stored flag and parameters stay as they
        // were, so purchase() then decides on whatever purchaseDao already holds.
        if(activity == null) {
            LogHelper.w(TAG, "Activity is null, cannot get third payment status")
            return
        }

        // 调用网络API获取第三方支付状态
        networkHelper.getThirdPaymentStatus(
            activity, purchaseInfo,
            /**
             * 第三方支付状态请求回调
             * 
             * <p>处理API响应，保存支付状态和支付参数。
             */
            object : ResponseCallback<JSONObject?> {
                /**
                 * API请求成功回调
                 * 
                 * <p>解析第三方支付参数，保存支付状态。
                 * 
                 * @param statusCode 状态码
                 * @param data 响应数据（包含第三方支付参数）
                 */
                override fun onSuccess(statusCode: Int, data: JSONObject?) {
                    if(data != null) {
                        // Any non-null body counts as enabled, even if none of the fields below
                        // are present; in that case optString yields empty strings, and those are
                        // what get saved.
                        purchaseDao.setThirdPaymentStatus(activity, true)
                        
                        // Each of the five fields defaults to an empty string rather than null, so
                        // purchaseDao receives non-null values on this path.
                        val srtl = data.optString("srtl", "")
                        
                        // 获取第三方支付页面版本
                        val thirdPageVersion = data.optString("thirdPageVersion", "")
                        
                        // 获取是否直接使用第三方支付
                        val isDirectThird = data.optString("isDirectThird", "")
                        
                        val transferPage = data.optString("transferPage", "")
                        
                        // 获取第三方支付URL
                        val thirdUrl = data.optString("thirdUrl", "")
                        
                        // 保存第三方支付参数
                        purchaseDao.saveThirdPartyParams(
                            activity,
                            srtl,
                            thirdPageVersion,
                            isDirectThird,
                            transferPage,
                            thirdUrl
                        )
                        
                        LogHelper.i(TAG, "Third payment status set successfully: srtl=$srtl, isDirectThird=$isDirectThird")
                    } else {
                        LogHelper.w(TAG, "Third payment response data is null")
                        // A success with no body is handled like a failure: the flag is turned off
                        // and the saved parameters are cleared, so a later
                        // showChooseRechargeModeDialog reads cleared values rather than those of
                        // an earlier response.
                        purchaseDao.setThirdPaymentStatus(activity, false)
                        purchaseDao.clearThirdPartyData(activity)
                    }
                }

                /**
                 * API请求失败回调
                 * 
                 * <p>记录失败信息，清除已保存的支付参数。
                 * 
                 * @param statusCode 状态码
                 * @param errorMsg 错误信息
                 */
                override fun onFailure(statusCode: Int, errorMsg: String) {
                    LogHelper.w(TAG, "getThirdPaymentStatus failed: statusCode=$statusCode, errorMsg=$errorMsg")
                    // Applies the same reset as the empty-body case, so the flag and the saved
                    // parameters stay consistent with each other.
                    purchaseDao.setThirdPaymentStatus(activity, false)
                    purchaseDao.clearThirdPartyData(activity)
                }

                /**
                 * API请求错误回调
                 * 
                 * <p>记录错误信息，并交给PurchaseErrorHandler处理。
                 * 
                 * @param statusCode 状态码
                 * @param msg 错误信息
                 * 
                 * @see PurchaseErrorHandler#handleError
                 */
                override fun onError(statusCode: Int, msg: String) {
                    LogHelper.e(TAG, "getThirdPaymentStatus error: statusCode=$statusCode, msg=$msg")
                    // Unlike onFailure, this path leaves the stored flag and parameters untouched
                    // and only forwards the code and message, with purchaseInfo, to
                    // PurchaseErrorHandler.
                    PurchaseErrorHandler.handleError(purchaseInfo, statusCode, msg)
                }
            })
    }


    /**
     * 发起支付（Global版本特有逻辑）
     *
     * <p><b>处理流程：</b>
     * <ol>
     *   <li>检查enableSelectRequest配置</li>
     *   <li>如果channelSource为"0"且enableSelectRequest不为"0"，调用getThirdPaymentStatus获取第三方支付状态，否则跳过</li>
     *   <li>调用beforePurchase</li>
     *   <li>检查是否为俄罗斯包、第三方支付状态及平台支持</li>
     *   <li>如果需要选择充值方式，显示选择页面</li>
     *   <li>否则直接发起谷歌支付</li>
     * </ol>
     *
     * @param activity Android Activity对象，用于展示支付界面
     * @param purchaseInfo 支付信息对象，包含商品ID、订单ID等支付参数
     * @param callback SDK回调接口，用于接收支付结果
     *
     * @see #getThirdPaymentStatus(Activity, PurchaseInfo)
     * @see #showChooseRechargeModeDialog(Activity, PurchaseInfo, SDKCallback)
     * @see RussiaPackageChecker#isRussiaPackage(Context)
     */
    override fun purchase(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        callback: SDKCallback?
    ) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl", "purchase activity=" + activity +
                    " purchaseInfo=" + purchaseInfo + " callback=" + callback
        )

        // 获取Settings配置
        val settings = SDKInformation.getInstance().getRiverSDKSettings(activity)
        // This value is compared as a string below, and only the exact value "0" disables the
        // status request; a null or any other value keeps it on.
        val enableSelectRequest = settings.enableSelectRequest
        
        // 只有在启用第三方支付渠道时，才获取第三方支付状态
        // 如果 channelSource != "0" 或者 enableSelectRequest == "0"，可以跳过第三方支付状态检查
        if (purchaseInfo.channelSource == "0" && enableSelectRequest != "0") {
            // Example: channelSource "0" with enableSelectRequest "1" sends the request, while
            // channelSource "2" skips it whatever the setting. The status is written to
            // purchaseDao only inside the response callback, and nothing in this method waits on
            // that callback before the read further down.
            getThirdPaymentStatus(activity, purchaseInfo)
        } else {
            LogHelper.i(TAG, "Skip isMobileOpen2: channelSource=" + purchaseInfo.channelSource + ", enableSelectRequest=$enableSelectRequest")
        }
        
        // This is called on both routes, before the payment route is chosen.
        beforePurchase(
            activity,
            purchaseInfo
        )

        val platformType = SDKInformation.getInstance().getPlatform()
        // This reads the flag as purchaseDao holds it at this moment, which is the value written
        // by the latest completed status callback, possibly from an earlier purchase.
        val thirdPaymentStatus = purchaseDao.getThirdPaymentStatus(activity)
        val isRussiaPack = RussiaPackageChecker.isRussiaPackage(activity)

        // 非俄罗斯包、未开启第三方支付且平台受支持时直接走谷歌支付，否则展示充值方式选择页面
        if (shouldUseGooglePay(purchaseInfo) || (!isRussiaPack && !thirdPaymentStatus
                        && BasePurchaseBusiness.supportedPlatforms.contains(platformType))
        ) {
            // Reached when shouldUseGooglePay is true, or when the package is not the Russian one,
            // the stored flag is false and the platform is in supportedPlatforms. For example, a
            // Russian package with shouldUseGooglePay false goes to the selection page even when
            // the flag is off.
            RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "google")
            purchaseByGoogle(activity, purchaseInfo)
        } else {
            LogHelper.i(TAG, "purchase platform:$platformType isRussiaPck:$isRussiaPack")
            // This branch is also taken when the flag is on or the platform is not in
            // supportedPlatforms; the caller's callback is passed on to the selection page.
            showChooseRechargeModeDialog(activity, purchaseInfo, callback)
            RiverDataMonitor.getInstance()
                .trackConcretePurchase(purchaseInfo, "purchase_select", "open_page")
        }
    }

    /**
     * 显示充值方式选择页面
     *
     * <p>从purchaseDao获取第三方支付参数，构建EnrichmentPageConfig并解析
     * EnrichmentPageTarget，然后打开Enrichment Page供用户选择充值方式。
     *
     * <p><b>处理流程：</b>
     * <ol>
     *   <li>从purchaseDao读取第三方支付参数</li>
     *   <li>构建EnrichmentPageConfig配置对象</li>
     *   <li>调用EnrichmentPageResolver.resolve()解析支付页面目标</li>
     *   <li>调用openEnrichmentPage打开Enrichment Page</li>
     * </ol>
     *
     * <p>参数由getThirdPaymentStatus方法在支付状态检查时保存。
     *
     * @param activity Android Activity对象，用于展示页面
     * @param purchaseInfo 支付信息对象，包含商品ID、订单ID等
     * @param callback SDK回调接口，用于接收支付结果
     *
     * @see #getThirdPaymentStatus(Activity, PurchaseInfo)
     * @see EnrichmentPageResolver#resolve(EnrichmentPageConfig)
     * @see #openEnrichmentPage
     */
    override fun showChooseRechargeModeDialog(
        activity: Activity,
        purchaseInfo: PurchaseInfo?,
        callback: SDKCallback?
    ) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl", "showChooseRechargeModeDialog activity=" + activity +
                    " purchaseInfo=" + purchaseInfo + " callback=" + callback
        )

        // 读取已保存的第三方支付参数
        val srtl = purchaseDao.getSRTLFlag(activity)
        // Together with srtl above, these getters mirror the five values saved in
        // getThirdPaymentStatus; after a failed or empty status response they return whatever
        // clearThirdPartyData left behind.
        val thirdPageVersion = purchaseDao.getThirdPageVersion(activity)
        val isDirectThird = purchaseDao.getIsDirectThird(activity)
        val transferPage = purchaseDao.getTransferPage(activity)
        val thirdUrl = purchaseDao.getThirdUrl(activity)
        
        // 构建EnrichmentPageConfig配置对象
        val enrichmentPageConfig = EnrichmentPageConfig(
            srtl, thirdPageVersion,
            isDirectThird, transferPage, thirdUrl
        )

        // 解析EnrichmentPageTarget，确定支付页面打开方式
        val pageTarget: EnrichmentPageTarget =
            EnrichmentPageResolver.resolve(enrichmentPageConfig)
        
        // 打开Enrichment Page
        openEnrichmentPage(
            activity, purchaseInfo, callback,
            enrichmentPageConfig, pageTarget
        )
    }

    /**
     * 打开Enrichment Page
     *
     * 处理流程：
     * 1. 调用registerCallback登记回调，关闭时返回错误码20070
     * 2. 调用GlobalWebParamsWrapper构建Enrichment Page URL
     * 3. 调用WebNavigator.openForwardPurchaseWebView打开页面
     * 4. 如果页面目标需要，记录direct_page追踪数据
     *
     * @param activity Android Activity对象，用于显示页面
     * @param purchaseInfo 支付信息对象，包含商品ID、订单ID等
     * @param parentCallback SDK回调接口，用于接收支付结果
     * @param pageConfig Enrichment Page配置对象，包含第三方支付参数
     * @param pageTarget Enrichment Page目标
     *
     * @see GlobalWebParamsWrapper#buildEnrichmentPageUrl(EnrichmentPageTarget, EnrichmentPageConfig, PurchaseInfo)
     * @see com.lanrato.riversdk.webnav.WebNavigator.openForwardPurchaseWebView
     */
    private fun openEnrichmentPage(
        activity: Activity,
        purchaseInfo: PurchaseInfo?,
        parentCallback: SDKCallback?,
        pageConfig: EnrichmentPageConfig?,
        pageTarget: EnrichmentPageTarget
    ) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl",
            "openEnrichmentPage activity=" + activity + " purchaseInfo=" + purchaseInfo + " callback=" + parentCallback + " pageConfig=" + pageConfig + " pageTarget=" + pageTarget
        )

        // parentCallback is handed to registerCallback together with code 20070 and the localized
        // text of the r1_thrid_payment_close string resource, and only the returned callback is
        // passed on to the web view.
        val callback = registerCallback(
            purchaseInfo,
            20070, ResourceUtils.getString(
                activity,
                "r1_thrid_payment_close"
            ), parentCallback
        )

        // 构建Enrichment Page URL
        val url = GlobalWebParamsWrapper.Companion.buildEnrichmentPageUrl(
            pageTarget,
            pageConfig,
            purchaseInfo
        )
        
        // The web view receives the registered callback, not parentCallback, along with the URL
        // built from pageTarget and pageConfig.
        WebNavigator.openForwardPurchaseWebView(activity, url, purchaseInfo, callback)

        // This runs inside showChooseRechargeModeDialog, so when it fires, this direct_page event
        // comes before the open_page event that purchase() tracks after that call returns.
        if (pageTarget.shouldTrackDirect2()) {
            RiverDataMonitor.getInstance()
                .trackConcretePurchase(purchaseInfo, "purchase_select", "direct_page")
        }
    }

    /**
     * 获取SDK订单ID
     *
     * @param activity Android Activity对象，用于发送网络请求
     * @param purchaseInfo 支付信息对象，包含商家订单ID等
     * @param productDetails 商品详情对象，包含商品价格、货币代码等
     * @param ext 扩展参数Bundle对象，可为null
     * @param listener 支付监听器，用于接收订单结果
     */
    override fun getSDKOrderId(
        activity: Activity?,
        purchaseInfo: PurchaseInfo?,
        productDetails: PurchaseProductDetails?,
        ext: Bundle?,
        listener: PurchaseListener<PurchaseOrder?>?
    ) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl", "getSDKOrderId activity=" + activity +
                    " purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails +
                    " ext=" + ext + " listener=" + listener
        )
        // The adapter keeps purchaseInfo and productDetails alongside the caller's listener; a
        // null listener is passed into it unchanged.
        networkHelper.getSDKOrderId(
            activity, purchaseInfo, productDetails, ext,
            BasePurchaseBusiness.PurchaseListenerAdapter(
                purchaseInfo,
                productDetails,
                listener
            )
        )
    }

    /**
     * 订单发货
     *
     * @param activity Android Activity对象
     * @param purchaseInfo 支付信息对象，包含商家订单ID等
     * @param storePurchaseData 商店购买数据对象
     * @param ext 扩展参数Bundle对象，可为null
     * @param listener 监听器，用于接收发货结果
     */
    override fun deliver(
        activity: Activity?,
        purchaseInfo: PurchaseInfo?,
        storePurchaseData: StorePurchaseData?,
        ext: Bundle?,
        listener: PurchaseListener<DeliverResult?>?
    ) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl", "deliver activity=" + activity +
                    " purchaseInfo=" + purchaseInfo + " storePurchaseData=" + storePurchaseData +
                    " ext=" + ext + " listener=" + listener
        )
        // Unlike getSDKOrderId, the adapter here receives only the listener, not purchaseInfo or
        // the store data.
        networkHelper.deliver(
            activity,
            purchaseInfo,
            storePurchaseData,
            ext,
            BasePurchaseBusiness.DeliverListenerAdapter(listener)
        )
    }

    // 构建发货请求参数
    override fun getDeliverParams3(
        purchaseInfo: PurchaseInfo?,
        storePurchaseData: StorePurchaseData?,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl", "getDeliverParams purchaseInfo=" + purchaseInfo +
                    " storePurchaseData=" + storePurchaseData + " ext=" + ext
        )
        // Delegates entirely to networkHelper; ext may be null and is forwarded as is.
        val params: Map<String, String> =
            networkHelper.getDeliverParams(purchaseInfo, storePurchaseData, ext)
        return params
    }

    // 由订单信息转换出支付信息后，构建发货请求参数
    public override fun getDeliverParams2(
        orderInfo: PurchaseOrder?,
        storePurchaseData: StorePurchaseData
    ): Map<String, String> {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl",
            "getDeliverParams orderInfo=" + orderInfo + " storePurchaseData=" + storePurchaseData
        )
        // The order is converted with toPurchaseInfo first, and ext is fixed to null, so delivery
        // params built from an order never carry ext entries.
        return getDeliverParams3(
            toPurchaseInfo(
                orderInfo
            ),
            storePurchaseData, null
        )
    }

    // 获取发货URL
    override fun getDeliverURL3(platform: PlatformInfo.Platform?): String {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getDeliverURL platform=$platform")
        val url: String = networkHelper.getDeliverURL(platform)
        return url
    }

    // 按平台和渠道来源获取发货URL
    override fun getDeliverURL2(platform: PlatformInfo.Platform?, channelSource: String?): String {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl", "getDeliverURL platform=" + platform +
                    " channelSource=" + channelSource
        )
        // Same lookup as getDeliverURL3, with channelSource passed as a second argument.
        val url: String = networkHelper.getDeliverURL(platform, channelSource)
        return url
    }

    override fun getPurchaseViewClassPath(): String? {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getPurchaseViewClassPath")
        // Returned as a fully qualified class name string rather than a class reference, so
        // renaming or moving that view class is not caught at compile time.
        return "com.lanrato.riversdk.global.purchase.view.GlobalPurchaseView"
    }
}
