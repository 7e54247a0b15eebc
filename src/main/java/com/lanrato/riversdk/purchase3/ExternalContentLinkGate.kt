/*
 * Checks whether an external content link can be used and, when asked, gets a token, lets the
 * caller build a URI from it and launches that URI through PurchaseInstrumentation. The
 * availability check runs one SDK call under a timeout and ends in exactly one BillingGateResult.
 * A launch chains TokenCallback into launchEcl and then LaunchCallback, and every exit of that
 * chain ends in finishStage. Each outcome is reported through AnalyticsReporter when a
 * PurchaseGate is given, calls dispose, and is posted to the main thread. The shared
 * launchButtonPressing flag lets only one launch run at a time: createTokenAndLaunch sets it and
 * only dispose clears it, and the availability path also clears it whenever it disposes.
 */
package com.lanrato.riversdk.purchase3

import android.app.Activity
import android.net.Uri
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.util.ActivityChecker
import com.lanrato.riversdk.util.MainThreadDispatcher
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 外链（ECL）合规门槛：可用性检查、申请 token 并拉起外链。
 */
internal object ExternalContentLinkGate {

    private const val TAG = "ExternalContentLinkGate"
    /**
     * Used only for the availability check; the token and launch requests pass no timeout.
     */
    private const val TIMEOUT_MS = 3000L

    /**
     * 拉起外链的防重入闸门：createTokenAndLaunch 占用，dispose 时释放。
     */
    private val launchButtonPressing = AtomicBoolean(false)

    // ============================================================
    // available
    // ============================================================
    fun checkAvailable(
        activity: Activity,
        platform: PlatformInfo.Platform,
        disposeOnSuccess: Boolean,
        ctx: PurchaseGate?,
        callback: (BillingGateResult) -> Unit
    ) {
        // The SDK may answer through AvailableCallback, or the call may throw here; settled
        // ensures that only the first of these reaches the caller.
        LogHelper.i(TAG, "checkAvailable platform=$platform disposeOnSuccess=$disposeOnSuccess")
        // Shared by this method, its AvailableCallback and finishAvailable; once it is true, every
        // later result is dropped.
        val settled= AtomicBoolean(false)
        try {
            PurchaseInstrumentation.getInstance().checkExternalContentLinkAvailable(
                activity,
                platform,
                AvailableCallback(settled, callback, platform, disposeOnSuccess, ctx),
                TIMEOUT_MS
            )
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.exception(TAG, e)
            // Set before reporting so that a result the SDK delivers later is ignored.
            settled.set(true)
            // This also clears the launch gate, even though checkAvailable never takes it.
            dispose(platform)
            val result = BillingGateResult.failure(20100, 10301, e.message ?: "checkAvailable exception")
            reportResult(ctx, platform, "check_ecl_available", result)
            // Posted rather than called inline, so the caller always gets the result on the main
            // thread, as on the normal path.
            MainThreadDispatcher.getInstance().post { deliverResult(callback, result) }
        }
    }

    /** 回调可用性检查结果 */
    private fun runCallback(callback: (BillingGateResult) -> Unit, result: BillingGateResult) {
        callback(result)
    }

    /**
     * The compareAndSet makes the first finisher win even if two callbacks race. errorCode comes
     * only from enabled (1 when true, otherwise 20100), while statusCode and otherCode carry the
     * callback's detail. Failures always dispose, but success disposes only when the caller passed
     * disposeOnSuccess.
     */
    private fun finishAvailable(
        settled: AtomicBoolean,
        callback: (BillingGateResult) -> Unit,
        platform: PlatformInfo.Platform,
        enabled: Boolean,
        statusCode: Int,
        otherCode: Int,
        msg: String,
        dispose: Boolean,
        ctx: PurchaseGate?
    ) {
        // The settled.get() checks in AvailableCallback only skip early; this CAS is the guard
        // that makes the result unique.
        if (!settled.compareAndSet(false, true)) return
        val errCode = if (enabled) 1 else 20100
        LogHelper.i(TAG, "finishAvailable enabled=$enabled statusCode=$statusCode errorCode=$errCode otherCode=$otherCode dispose=$dispose")
        if (dispose) dispose(platform)
        val result = BillingGateResult(
            enabled = enabled,
            statusCode = statusCode,
            errorCode = errCode,
            otherCode = otherCode,
            msg = msg,
            stage = "check_ecl_available"
        )
        reportResult(ctx, platform, "check_ecl_available", result)
        MainThreadDispatcher.getInstance().post { runCallback(callback, result) }
    }

    /**
     * Returns ERROR_DETAIL_CODE when it is a Number and 0 otherwise. For example, 10305L gives
     * 10305, while a String value or a null map gives 0. TokenCallback and LaunchCallback fall
     * back to the SDK code instead of 0.
     */
    private fun readErrorDetailCode(params: Map<String, Any>?): Int {
        return (params?.get("ERROR_DETAIL_CODE") as? Number)?.toInt() ?: 0
    }

    // endregion available

    // region applyToken + launch

    private fun reportResult(
        ctx: PurchaseGate?,
        platform: PlatformInfo.Platform,
        stage: String,
        result: BillingGateResult
    ) {
        // Does nothing when ctx is null, and the reported linkOutMode comes from ctx, not from any
        // launch argument.
        ctx?.let {
            AnalyticsReporter.report(
                purchaseInfo = it.purchaseInfo,
                platform = platform,
                storeOpen = it.isStoreOpen,
                stage = stage,
                statusCode = result.statusCode,
                errorCode = result.errorCode,
                otherCode = result.otherCode,
                msg = result.msg,
                linkOutMode = it.linkOutMode
            )
        }
    }

    /**
     * 申请 token 并拉起：token 获取 -> linkUri 由调用方构造 -> launch。
     *
     * @param linkUriProvider 由调用方基于 token 构造最终 linkUri；
     *                        返回 null / 空字符串时走失败分支（launch_ecl 阶段）
     * @return false = 跳转请求未发出（上一次跳转仍在进行中），调用方应清理按钮状态避免悬挂；
     *         true = 已派发（成功/失败由 callback 表达）
     */
    fun createTokenAndLaunchWithLinkOutMode(
        activity: Activity,
        platform: PlatformInfo.Platform,
        linkOutMode: Int,
        linkUriProvider: (token: String) -> String?,
        ctx: PurchaseGate?,
        callback: (BillingGateResult, String?) -> Unit
    ): Boolean {
        // linkOutMode becomes the launch mode handed to the SDK and to the compliance reports in
        // finishStage.
        LogHelper.i(TAG, "createTokenAndLaunchWithLinkOutMode linkOutMode=$linkOutMode")
        return createTokenAndLaunch(activity, platform, linkUriProvider, linkOutMode, ctx, callback)
    }

    private fun createTokenAndLaunch(
        activity: Activity,
        platform: PlatformInfo.Platform,
        linkUriProvider: (token: String) -> String?,
        launchMode: Int,
        ctx: PurchaseGate?,
        callback: (BillingGateResult, String?) -> Unit
    ): Boolean {
        // A second call while a flow is unfinished returns false and never invokes the callback.
        // The flag stays set until dispose runs, so a launch path that never reaches finishStage
        // blocks all later launches.
        if (!launchButtonPressing.compareAndSet(false, true)) {
            LogHelper.e(TAG, "createTokenAndLaunch inflight, skip this tap (previous ECL jump still in flight)")
            return false
        }
        // The token request gets the application context, while the Activity itself goes to
        // TokenCallback because launching needs it and launchEcl checks that it is still valid.
        val appCtx = activity.applicationContext

        try {
            PurchaseInstrumentation.getInstance().createExternalContentLinkToken(
                appCtx,
                platform,
                TokenCallback(platform, callback, ctx, launchMode, activity, linkUriProvider)
            )
        } catch (e: Throwable) {
            e.printStackTrace()
            LogHelper.exception(TAG, e)
            // A synchronous throw still goes through finishStage, which frees the gate, and true
            // is still returned because the failure reaches the caller through callback.
            finishStage(platform, callback, ctx, launchMode, "get_ecl_token", BillingGateResult.failure(20101, 10304, e.message ?: "createToken exception"), null)
        }
        // true means the request was dispatched and the outcome will arrive through callback.
        return true
    }

    /** 启动外链并根据结果回调上层 */
    private fun launchEcl(
        activity: Activity,
        platform: PlatformInfo.Platform,
        launchMode: Int,
        token: String,
        ctx: PurchaseGate?,
        callback: (BillingGateResult, String?) -> Unit,
        linkUriProvider: (token: String) -> String?
    ) {
        // The token may arrive after the host Activity has been destroyed; the flow then ends at
        // stage launch_ecl without calling the provider.
        if (!ActivityChecker.isActivityValid(activity)) {
            LogHelper.w(TAG, "launchEcl host destroyed after token, abort")
            finishStage(platform, callback, ctx, launchMode, "launch_ecl", BillingGateResult.hostDestroyed(20102), null)
            return
        }
        try {
            val uriStr = linkUriProvider(token)
            // A null result, an empty result or a parse exception all give a null uri and end in
            // failure 10308.
            val uri = uriStr?.takeIf { it.isNotEmpty() }?.let { runCatching { Uri.parse(it) }.getOrNull() }
            if (uri == null) {
                LogHelper.e(TAG, "launchEcl linkUriProvider return invalid, end: $uriStr")
                finishStage(platform, callback, ctx, launchMode, "launch_ecl", BillingGateResult.failure(20102, 10308, "uri parse failed"), null)
                return
            }
            // The token goes both to the SDK and to LaunchCallback, so that it can be handed back
            // to the caller on success.
            PurchaseInstrumentation.getInstance().launchExternalContentLink(
                activity,
                platform,
                uri,
                1,
                launchMode,
                token, // ECL- token 已拿号
                LaunchCallback(uri, platform, callback, ctx, launchMode, token)
            )
        } catch (e: Throwable) {
            e.printStackTrace()
            LogHelper.exception(TAG, e)
            // Exceptions thrown by linkUriProvider itself also end up here, as otherCode 10306.
            finishStage(platform, callback, ctx, launchMode, "launch_ecl", BillingGateResult.failure(20102, 10306, e.message ?: "launch exception"), null)
        }
    }

    /**
     * 阶段收尾：上报结果、回收 SDK 句柄并释放闸门，再 post 到主线程回调上层。
     */
    private fun finishStage(
        platform: PlatformInfo.Platform,
        callback: (BillingGateResult, String?) -> Unit,
        ctx: PurchaseGate?,
        linkOutMode: Int,
        stage: String,
        result: BillingGateResult,
        token: String?
    ) {
        // 出口归一：按当前阶段写入 stage，其它字段保持原值
        val stagedResult = result.copy(stage = stage)
        // Compliance tags are sent only with a ctx. compliance_continue follows any enabled
        // result, and compliance_cancel follows only a launch_ecl result with statusCode -1. A
        // cancellation at get_ecl_token (also -1) sends no compliance tag.
        ctx?.let {
            AnalyticsReporter.report(
                purchaseInfo = it.purchaseInfo,
                platform = platform,
                storeOpen = it.isStoreOpen,
                stage = stage,
                statusCode = stagedResult.statusCode,
                errorCode = stagedResult.errorCode,
                otherCode = stagedResult.otherCode,
                msg = stagedResult.msg,
                linkOutMode = it.linkOutMode
            )
            if (stagedResult.enabled) {
                AnalyticsReporter.reportCompliance(
                    purchaseInfo = it.purchaseInfo,
                    tag = "compliance_continue",
                    linkOutMode = linkOutMode
                )
            } else if (stage == "launch_ecl" && stagedResult.statusCode == -1) {
                AnalyticsReporter.reportCompliance(
                    purchaseInfo = it.purchaseInfo,
                    tag = "compliance_cancel",
                    linkOutMode = linkOutMode
                )
            }
        }
        // The gate is released before the callback is posted, so the callback can start a new
        // launch right away.
        dispose(platform)
        // token is non-null only for a launch_ecl success; every other exit passes null.
        MainThreadDispatcher.getInstance().post { deliverStagedResult(callback, stagedResult, token) }
    }

    private fun deliverStagedResult(
        callback: (BillingGateResult, String?) -> Unit,
        stagedResult: BillingGateResult,
        token: String?
    ) {
        callback(stagedResult, token)
    }

    private fun deliverResult(callback: (BillingGateResult) -> Unit, result: BillingGateResult) {
        callback(result)
    }

    /** 回收 SDK 侧句柄并释放拉起闸门 */
    fun dispose(platform: PlatformInfo.Platform) {
        // Disposal errors are logged and swallowed, so the gate reset below always runs.
        try {
            PurchaseInstrumentation.getInstance().disposeExternalContentLink(platform)
        } catch (e: Exception) {
            LogHelper.e(TAG, "dispose error: ${e.message}")
        }
        // dispose is public, so calling it from outside while a launch is running also reopens the
        // gate.
        launchButtonPressing.set(false)
    }

    /**
     * Each method returns early once settled is true, which covers results that arrive after the
     * exception path. Mapping to statusCode and otherCode: cancel gives -1 and -1; error gives -1
     * or 0 (depending on IS_CANCEL) and the detail code; failure gives 0 and the SDK code; success
     * gives 1 and 1.
     */
    class AvailableCallback(private val settled: AtomicBoolean, private val callback: (BillingGateResult) -> Unit, private val platform: PlatformInfo.Platform, private val disposeOnSuccess: Boolean, private val ctx: PurchaseGate?) :
        ResultCallback<Int> {
            override fun onCancel() {
                if (settled.get()) { LogHelper.w(TAG, "available onCancel dropped: settled"); return }
                finishAvailable(settled, callback, platform, false, -1, -1, "cancel", true, ctx)
            }

            override fun onError(code: Int, msg: String, params: Map<String, Any>?) {
                if (settled.get()) { LogHelper.w(TAG, "available onError dropped: settled"); return }
                // Only the Boolean value true counts; a String "true" or a missing key is treated
                // as not cancelled.
                val isCancel = params?.get("IS_CANCEL") == true
                LogHelper.w(TAG, "available onError code=$code msg=$msg isCancel=$isCancel")
                finishAvailable(settled, callback, platform, false, if (isCancel) -1 else 0, readErrorDetailCode(params), msg, true, ctx)
            }

            override fun onFailure(code: Int, msg: String) {
                if (settled.get()) { LogHelper.w(TAG, "available onFailure dropped: settled"); return }
                LogHelper.w(TAG, "available onFailure code=$code msg=$msg")
                finishAvailable(settled, callback, platform, false, 0, code, msg, true, ctx)
            }

            override fun onSuccess(result: Int?) {
                if (settled.get()) { LogHelper.w(TAG, "available onSuccess dropped: settled"); return }
                LogHelper.i(TAG, "available OK, enabled=true")
                // Only success honours disposeOnSuccess; every failure branch passes true.
                finishAvailable(settled, callback, platform, true, 1, 1, "success", disposeOnSuccess, ctx)
            }
        }

    /**
     * Every failure ends the flow at get_ecl_token with errorCode 20101. Success reports the token
     * stage and moves on to launchEcl without disposing, so the gate stays held through the
     * launch.
     */
    class TokenCallback(private val platform: PlatformInfo.Platform, private val callback: (BillingGateResult, String?) -> Unit, private val ctx: PurchaseGate?, private val launchMode: Int, private val activity: Activity, private val linkUriProvider: (token: String) -> String?) :
        ResultCallback<String> {
            override fun onCancel() {
                finishStage(platform, callback, ctx, launchMode, "get_ecl_token", BillingGateResult.failure(20101, 10303, "cancel", statusCode = -1), null)
            }

            override fun onError(code: Int, msg: String, params: Map<String, Any>?) {
                LogHelper.e(TAG, "createTokenAndLaunch token onError code=$code msg=$msg, end")

                // Falls back to the SDK code when no numeric detail code is present.
                val detailCode = (params?.get("ERROR_DETAIL_CODE") as? Number)?.toInt() ?: code
                val isCancel = params?.get("IS_CANCEL") == true
                finishStage(platform, callback, ctx, launchMode, "get_ecl_token", BillingGateResult.failure(20101, detailCode, msg, statusCode = if (isCancel) -1 else 0), null)
            }

            override fun onFailure(code: Int, msg: String) {
                LogHelper.e(TAG, "createTokenAndLaunch token onFailure code=$code msg=$msg, end")
                finishStage(platform, callback, ctx, launchMode, "get_ecl_token", BillingGateResult.failure(20101, code, msg), null)
            }

            override fun onSuccess(token: String?) {
                // A null or empty token counts as a failure (10302) and is never passed to the URI
                // provider.
                if (token.isNullOrEmpty()) {
                    LogHelper.e(TAG, "createTokenAndLaunch token empty, end")
                    finishStage(platform, callback, ctx, launchMode, "get_ecl_token", BillingGateResult.failure(20101, 10302, "token empty"), null)
                    return
                }
                // Uses reportResult rather than finishStage, so this intermediate success neither
                // disposes nor sends a compliance tag.
                reportResult(ctx, platform, "get_ecl_token", BillingGateResult(true, 1, 1, 1, "success"))
                launchEcl(activity, platform, launchMode, token, ctx, callback, linkUriProvider)
            }
        }

    /**
     * Every outcome ends at stage launch_ecl through finishStage. A cancel, or an error flagged
     * IS_CANCEL, gives statusCode -1 and therefore compliance_cancel, and only onSuccess returns
     * the token.
     */
    class LaunchCallback(private val linkUri: Uri, private val platform: PlatformInfo.Platform, private val callback: (BillingGateResult, String?) -> Unit, private val ctx: PurchaseGate?, private val launchMode: Int, private val token: String) :
        ResultCallback<Int> {
            override fun onCancel() {
                finishStage(platform, callback, ctx, launchMode, "launch_ecl", BillingGateResult.failure(20102, 10305, "cancel", statusCode = -1), null)
            }

            override fun onError(code: Int, msg: String, params: Map<String, Any>?) {
                LogHelper.e(TAG, "launchEcl onError code=$code msg=$msg, end + dispose")
                val detailCode = (params?.get("ERROR_DETAIL_CODE") as? Number)?.toInt() ?: code
                // As in AvailableCallback, only a Boolean true marks the error as a cancellation.
                val isCancel = params?.get("IS_CANCEL") == true
                finishStage(platform, callback, ctx, launchMode, "launch_ecl", BillingGateResult.failure(20102, detailCode, msg, statusCode = if (isCancel) -1 else 0), null)
            }

            override fun onFailure(code: Int, msg: String) {
                LogHelper.e(TAG, "launchEcl onFailure code=$code msg=$msg, end + dispose")
                finishStage(platform, callback, ctx, launchMode, "launch_ecl", BillingGateResult.failure(20102, code, msg), null)
            }

            override fun onSuccess(result: Int?) {
                LogHelper.i(TAG, "launchEcl onSuccess, dispose + finish (token 已回, linkUri=$linkUri)")
                // This enabled result is what triggers compliance_continue in finishStage.
                finishStage(platform, callback, ctx, launchMode, "launch_ecl", BillingGateResult(true, 1, 1, 1, "success"), token)
            }
        }

    // endregion
}
