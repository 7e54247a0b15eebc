/*
 * Runs a three-stage check before an alternative billing purchase through PurchaseInstrumentation:
 * availability, then the dialog on the main thread, then a token. Each stage starts only from the
 * previous stage's onSuccess. Every error, failure and token outcome funnels into finish, which
 * sets the shared settled flag once, disposes alternative billing for the platform and posts
 * exactly one BillingGateResult to the main thread. settled is never reset, so an instance serves
 * a single flow, and late callbacks or repeat calls are dropped.
 */
package com.lanrato.riversdk.purchase3

import android.app.Activity
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.util.ActivityChecker
import com.lanrato.riversdk.util.MainThreadDispatcher
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 替代计费前置判断：
 * - 统一"是否可用 / 弹框 / 获取 token / 统一语义输出"
 * - 内部完成 disposeAltBilling 兜底，避免资源泄漏
 */
class AltBillingGate {

    companion object {
        private const val LOG_TAG = "AltBillingGate"
        /**
         * Only the availability check receives this timeout; the dialog and token requests are
         * made without one.
         */
        private const val TIMEOUT_MS = 5000L
        /**
         * Used as msg when the token stage reports success but the token is null or empty.
         */
        private const val EMPTY_TOKEN_MESSAGE = "externalTransactionToken is null/empty"
    }

    /** 原子标记：确保整个流程（available/dialog/token）只有一次能 finish。 */
    private val settled = AtomicBoolean(false)

    /**
     * 发起替代计费前置流程：
     * 1) checkAltBillingAvailable -> 未命中返回 enabled=false
     * 2) showAltBillingDialog -> 取消返回 enabled=false, statusCode=-1
     * 3) createAltBillingToken -> 失败/空 token 返回 enabled=false
     * 4) 成功返回 enabled=true + token
     */
    fun checkAltBillingAvailable(
        activity: Activity,
        platform: PlatformInfo.Platform,
        callback: (BillingGateResult) -> Unit,
    ) {
        LogHelper.i(LOG_TAG, "start checkAltBillingAvailable platform=$platform")
        // If this instance already settled, the call returns without ever invoking callback, so
        // each flow needs a fresh gate.
        if (isSettled()) {
            LogHelper.w(LOG_TAG, "start skipped: settled")
            return
        }
        PurchaseInstrumentation.getInstance().checkAltBillingAvailable(
            activity,
            platform,
            object : ResultCallback<Int> {
                override fun onSuccess(result: Int) {
                    if (isSettled()) {
                        LogHelper.w(LOG_TAG, "available onSuccess dropped: settled")
                        return
                    }
                    LogHelper.i(LOG_TAG, "available OK, show dialog")
                    runDialog(activity, platform, callback)
                }

                override fun onError(code: Int, msg: String, params: Map<String, Any?>?) {
                    if (isSettled()) {
                        LogHelper.w(LOG_TAG, "available onError dropped: settled")
                        return
                    }
                    LogHelper.w(LOG_TAG, "available onError code=$code msg=$msg")
                    // Errors go through finishError so the cancel flag and detail code in params
                    // shape the result; 20120 is the availability stage code.
                    finishError(callback, platform, 20120, msg, params)
                }

                // Cancel callbacks are ignored at every stage, so they neither settle the flow nor
                // reach callback.
                override fun onCancel() {}

                override fun onFailure(code: Int, msg: String) {
                    if (isSettled()) {
                        LogHelper.w(LOG_TAG, "available onFailure dropped: settled")
                        return
                    }
                    LogHelper.w(LOG_TAG, "available onFailure code=$code msg=$msg")
                    // A failure keeps the callee's code as otherCode, with statusCode 0 and the
                    // stage code as errorCode.
                    finish(callback, platform, 20120, false, 0, code, msg)
                }
            },
            TIMEOUT_MS
        )
    }

    private fun runDialog(
        activity: Activity,
        platform: PlatformInfo.Platform,
        callback: (BillingGateResult) -> Unit
    ) {
        if (isSettled()) {
            LogHelper.w(LOG_TAG, "runDialog skipped: settled")
            return
        }
        // Checked before posting, so a destroyed host settles at once with otherCode 10008 under
        // the dialog stage code 20121.
        if (!ActivityChecker.isValid(activity)) {
            LogHelper.w(LOG_TAG, "runDialog skipped: host destroyed")
            finish(callback, platform, 20121, false, 0, 10008, "invalid activity")
            return
        }
        // settled is checked again inside the post because another callback may settle the flow
        // between posting and running.
        MainThreadDispatcher.getInstance().post {
            if (isSettled()) {
                LogHelper.w(LOG_TAG, "runDialog skipped: settled")
                return@post
            }
            PurchaseInstrumentation.getInstance().showAltBillingDialog(
                activity,
                platform,
                object : ResultCallback<Int> {
                    override fun onSuccess(result: Int) {
                        if (isSettled()) {
                            LogHelper.w(LOG_TAG, "dialog onSuccess dropped: settled")
                            return
                        }
                        LogHelper.i(LOG_TAG, "dialog OK, fetch token")
                        runToken(activity, platform, callback)
                    }

                    override fun onError(code: Int, msg: String, params: Map<String, Any?>?) {
                        if (isSettled()) {
                            LogHelper.w(LOG_TAG, "dialog onError dropped: settled")
                            return
                        }
                        LogHelper.w(LOG_TAG, "dialog onError code=$code msg=$msg")
                        finishError(callback, platform, 20121, msg, params)
                    }

                    override fun onCancel() {}

                    override fun onFailure(code: Int, msg: String) {
                        if (isSettled()) {
                            LogHelper.w(LOG_TAG, "dialog onFailure dropped: settled")
                            return
                        }
                        LogHelper.w(LOG_TAG, "dialog onFailure code=$code msg=$msg")
                        finish(callback, platform, 20121, false, 0, code, msg)
                    }
                }
            )
        }
    }

    private fun runToken(
        activity: Activity,
        platform: PlatformInfo.Platform,
        callback: (BillingGateResult) -> Unit
    ) {
        if (isSettled()) {
            LogHelper.w(LOG_TAG, "runToken skipped: settled")
            return
        }
        // No timeout is passed here, so this stage waits on the callee's own callbacks.
        PurchaseInstrumentation.getInstance().createAltBillingToken(
            activity,
            platform,
            object : ResultCallback<String> {
                override fun onSuccess(token: String?) {
                    if (isSettled()) {
                        LogHelper.w(LOG_TAG, "token onSuccess dropped: settled")
                        return
                    }
                    // A successful call with a null or empty token still fails with otherCode
                    // 10352, so enabled=true always comes with a non-empty token.
                    if (token.isNullOrEmpty()) {
                        LogHelper.e(LOG_TAG, "token OK but empty!")
                        finish(callback, platform, 20122, false, 0, 10352, EMPTY_TOKEN_MESSAGE)
                        return
                    }
                    LogHelper.i(LOG_TAG, "token OK, enabled=true")
                    // This is the only success path: statusCode 1 and otherCode 1, and finish
                    // turns the stage code 20122 into errorCode 0 because enabled is true.
                    finish(callback, platform, 20122, true, 1, 1, "success", token)
                }

                override fun onError(code: Int, msg: String, params: Map<String, Any?>?) {
                    if (isSettled()) {
                        LogHelper.w(LOG_TAG, "token onError dropped: settled")
                        return
                    }
                    LogHelper.w(LOG_TAG, "token onError code=$code msg=$msg")
                    finishError(callback, platform, 20122, msg, params)
                }

                override fun onCancel() {}

                override fun onFailure(code: Int, msg: String) {
                    if (isSettled()) {
                        LogHelper.w(LOG_TAG, "token onFailure dropped: settled")
                        return
                    }
                    LogHelper.w(LOG_TAG, "token onFailure code=$code msg=$msg")
                    finish(callback, platform, 20122, false, 0, code, msg)
                }
            }
        )
    }

    /** 统一收口点：CAS 置位 settled，dispose 资源后通过 MainThreadDispatcher 投递结果。 */
    private fun finish(
        callback: (BillingGateResult) -> Unit,
        platform: PlatformInfo.Platform,
        stageErrorCode: Int,
        enabled: Boolean,
        statusCode: Int,
        otherCode: Int,
        msg: String,
        token: String? = null
    ) {
        // compareAndSet lets exactly one caller win even if callbacks race on different threads;
        // the losers return without disposing or posting.
        if (!settled.compareAndSet(false, true)) return
        // For example, a token failure passes 20122 with enabled false and gets errorCode 20122,
        // while the success call also passes 20122 but gets 0.
        val finalErrorCode = if (enabled) 0 else stageErrorCode
        LogHelper.i(LOG_TAG, "finish enabled=$enabled statusCode=$statusCode errorCode=$finalErrorCode otherCode=$otherCode msg=$msg")
        // Disposal runs on every settled outcome, success included; an exception here is only
        // logged, so the result is still posted.
        try { PurchaseInstrumentation.getInstance().disposeAltBilling(platform) }
        catch (e: Exception) { LogHelper.e(LOG_TAG, "disposeAltBilling error: ${e.message}") }
        val result = BillingGateResult(
            enabled = enabled,
            statusCode = statusCode,
            errorCode = finalErrorCode,
            otherCode = otherCode,
            msg = msg,
            token = token
        )
        // callback always runs on the main thread, after disposal, whichever thread settled the
        // flow.
        MainThreadDispatcher.getInstance().post { callback(result) }
    }

    /**
     * 从 onError 回调的 params 中读取 ERROR_DETAIL_CODE；识别不到返回 0。
     */
    private fun errorDetailCode(params: Map<String, Any?>?): Int =
        (params?.get("ERROR_DETAIL_CODE") as? Number)?.toInt() ?: 0

    private fun finishError(
        callback: (BillingGateResult) -> Unit,
        platform: PlatformInfo.Platform,
        stageErrorCode: Int,
        msg: String,
        params: Map<String, Any?>?
    ) {
        // Only a Boolean true under IS_CANCEL counts; a missing, null or non-Boolean value means
        // not cancelled, giving statusCode 0 instead of -1.
        val isCancel = params?.get("IS_CANCEL") as? Boolean == true
        LogHelper.w(LOG_TAG, "finishError stage=$stageErrorCode isCancel=$isCancel msg=$msg")
        // otherCode comes from ERROR_DETAIL_CODE in params, defaulting to 0, not from the
        // callback's code.
        finish(callback, platform, stageErrorCode, false, if (isCancel) -1 else 0, errorDetailCode(params), msg)
    }

    /**
     * A plain read used only as an early-exit guard; the compareAndSet in finish alone decides
     * which caller settles.
     */
    private fun isSettled(): Boolean = settled.get()
}
