/*
 * Performs the remaining SDK startup work in one job, with thread priority 10 set in the
 * constructor. execute() prepares the WebView pool, starts guest login and registers the web
 * interceptor, leak tracker and datastore plugin. It then sets the billing-dialog and UI-report
 * filters and brings up the network cache, job scheduler, netty, number pool, purchase migration,
 * float view and GlobalInitHelper. After that it passes the DMA status to Firebase consent mode
 * and initialises AirBridge with the application from the SDK config. The device environment and
 * licensing checks run last, inside a try block whose failures are only logged.
 */
package com.lanrato.riversdk.init

import android.content.Context
import com.lanrato.riversdk.airbridge.AirBridgeManager
import com.lanrato.riversdk.billing.PatternMatcher
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper
import com.lanrato.riversdk.core.jobservice.JobServiceScheduler
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.DeviceEnviromentDetector
import com.lanrato.riversdk.core.monitor.PlayLicensingChecker
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager
import com.lanrato.riversdk.core.net.chunks.NetReqCacheManager
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.datastore.DatastorePlugin
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.global.floatview.business.BusinessFloatViewManager
import com.lanrato.riversdk.global.login.view.dialog.WelcomeDialog
import com.lanrato.riversdk.global.webview.GlobalWebViewInterceptor
import com.lanrato.riversdk.global.webview.view.GlobalSDKWebView
import com.lanrato.riversdk.globalconfig.GlobalContext
import com.lanrato.riversdk.guest.UserGuestLoginManager
import com.lanrato.riversdk.netty.NettyWrapper
import com.lanrato.riversdk.numberpool.NumberPoolManager
import com.lanrato.riversdk.perf.GlobalLeakTracker
import com.lanrato.riversdk.purchase.OldPurchaseMigrateManager
import com.lanrato.riversdk.startup.GlobalInitHelper
import com.lanrato.riversdk.storage.DatastoreProvider

/**
 * 初始化其它SDK需要的一些初始化
 */
class OtherInitTask(context: Context, sdkApi: GlobalSDKApi) : GlobalInitTask(
    "OtherInitTask",
    context,
    sdkApi,
    1,
    false
) {

    init {
        setThreadPriority(10)
    }

    override fun execute() {
        // 初始化WebView池
        val webViewPool = WebViewPool
        // The WebView class is set before init, so GlobalSDKWebView is in place when the pool
        // initialises.
        webViewPool.getInstance().setWebViewClass(GlobalSDKWebView::class.java)
        webViewPool.getInstance().init(getContext())
        val userGuestLoginManager = UserGuestLoginManager.getInstance()
        // Purchase business setup is not run inline; it runs from this callback, whenever the
        // guest login manager invokes it.
        userGuestLoginManager.init(getContext()) {
            // 初始化购买模块
            initPurchaseBusiness()
        }
        // 初始化WebView拦截器
        getSdkApi().initWebInterceptor(getContext(), "global", GlobalWebViewInterceptor::class.java)

        // 初始化性能检测工具
        GlobalLeakTracker.init(getContext())

        // Datastore插件注册
        DatastorePlugin.getInstance().register(getContext(), DatastoreProvider())

        // 是否隐藏支付错误弹窗
        PatternMatcher.setBillingErrorDialogHidden("0" == SDKInformation.getInstance()
            .getRiverSDKSettings(getContext()).getShowBillingErrorDialog()
        )

        // 过滤掉WelcomeDialog的UI展示上报
        RiverDataMonitor.getInstance().addIgnoreUIShowList(setOf(WelcomeDialog::class.java.name))

        // 上报当前webview的展示与操作信息
        WebOperationTrackManager.getInstance().reportExistedOperations()

        // 初始化网络分片缓存
        NetReqCacheManager.init(getContext())
        JobServiceScheduler.getInstance().init(getContext())

        NettyWrapper.init(getContext())
        NumberPoolManager.init()
        OldPurchaseMigrateManager.refresh()
        BusinessFloatViewManager.init(getContext())
        GlobalInitHelper().run(getContext())
        // AirBridge receives the application object from the shared SDK config, while Firebase
        // receives the task context and the user's DMA status.
        val application = GlobalContext.getSdkConfig().getApplication()
        val dmaStatus = UserInformation.getInstance().getDMAStatus()
        FirebaseWrapper.getInstance().setFirebaseConsentMode(getContext(),dmaStatus)
        AirBridgeManager.init(application)
        try {
            // The attestation request uses the current activity and the google_api_key string
            // resource. An exception here also skips the licensing check below, and it is logged
            // as a warning instead of failing the task.
            DeviceEnviromentDetector.requestSafetyNetAttestationResult(RiverSDKApplicationProxy.getCurrentActivity(), ResourceUtils.getString(getContext(), "google_api_key"))
            val packageName: String = getContext().getPackageName()
            // The licensing check is skipped for any package name containing "amazon". For
            // example, com.example.amazon.game skips it and com.example.game runs it.
            if (!packageName.contains("amazon")) {
                PlayLicensingChecker.getInstance(getContext()).checkAccess()
            }
        } catch (e: Exception) {
            LogHelper.w(TAG, "DeviceEnvironmentDetector or PlayLicensingChecker init failed")
            LogHelper.w(TAG, e)
        }
    }

    private fun initPurchaseBusiness(){
        // 初始化全球购买业务
        getSdkApi().getPurchaseBusiness().init(getContext(), null)
    }

    companion object {
        private const val TAG = "OtherInitTask"
    }
}
