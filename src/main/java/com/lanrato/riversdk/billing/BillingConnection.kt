/*
 * Keeps one Google Play BillingClient connected and runs a BillingTask once it can use it. execute
 * runs the task at once when the client is ready and the current setup listener reports a
 * connection. Otherwise it builds a client if none exists and starts a new connection. Each
 * attempt gets a fresh SetupListener, and the previous listener is marked invalid so a late setup
 * callback cannot run an old task. When setup finishes, the task receives the BillingResult and
 * runs whether setup succeeded or failed.
 */
package com.lanrato.riversdk.billing

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.lanrato.riversdk.common.log.LogHelper

/**
 * 谷歌支付链接管理类
 */
class BillingConnection(private val tag: String, private val builder: (Context) -> BillingClient) {

    /**
     * Built by execute through builder and cleared by disconnect; while it is null,
     * startConnection runs the task directly.
     */
    private var billingClient: BillingClient? = null
    private var pendingTask: BillingTask? = null
    /**
     * Listener of the newest connection attempt, and the only source for isServiceConnected2.
     */
    private var setupListener: SetupListener? = null

    val mainHandler = Handler(Looper.getMainLooper())

    fun getClient(): BillingClient? {
        return billingClient
    }

    fun getPendingTask(): BillingTask? {
        return pendingTask
    }

    fun disconnect() {
        try {
            billingClient?.endConnection()
        } catch (e: Exception) {
            LogHelper.exception(tag, e)
            LogHelper.e(tag, "endConnection threw exception: ${e.message}")
        }
        billingClient = null
    }

    fun isServiceConnected2(): Boolean {
        // False when no attempt exists, or when the last attempt failed, was invalidated or later
        // disconnected.
        return setupListener?.isServiceConnected ?: false
    }

    fun execute(context: Context?, runnable: BillingTask) {
        LogHelper.i(tag, "execute runnable=${runnable.tag} connected=${isServiceConnected2()} ready=${billingClient?.isReady ?: false}")
        // The task is recorded as pending even when it then runs immediately.
        pendingTask = runnable

        val client = billingClient

        // Both checks are needed because a client can report ready while its listener has seen a
        // disconnect; that case reconnects instead.
        if (client != null && client.isReady && isServiceConnected2()) {
            runnable.run()
            return
        }

        if (client == null && context != null) {
            // The application context is used when available, falling back to the given context;
            // with a null context and no client, startConnection runs the task without a client.
            billingClient = builder(context.applicationContext ?: context)
        }

        startConnection(runnable)
    }

    /**
     * 建立新的连接，连接结果返回后执行下一个任务；无客户端时直接执行
     */
    private fun startConnection(runnable: BillingTask) {
        pendingTask = runnable
        val client = billingClient
        if (client == null) {
            LogHelper.d(tag, "startConnection failed because client is null!!! next=${runnable.tag}")
            pendingTask?.run()
            return
        }

        // The old listener is invalidated first, so its pending callback cannot run its task
        // alongside this one.
        invalidateConnection()

        val listener = SetupListener(runnable)
        setupListener = listener

        try {
            client.startConnection(listener)
        } catch (e: Exception) {
            LogHelper.exception(tag, e)
            LogHelper.e(tag, "startConnection threw exception: ${e.message}")
            // If startConnection throws, the task runs right away without a result attached.
            listener.markInvalid()
            setupListener = null
            // 连接失败时直接执行下一个任务
            runnable.run()
        }
    }

    fun invalidateConnection() {
        setupListener?.markInvalid()
        setupListener = null
    }

    fun isSuccessful(billingResult: BillingResult?): Boolean {
        return billingResult != null && BillingClient.BillingResponseCode.OK == billingResult.responseCode
    }

    inner class SetupListener(nextRunnable: BillingTask?) : BillingClientStateListener {
        var nextRunnable: BillingTask? = nextRunnable
        @Volatile
        var isServiceConnected: Boolean = false
        @Volatile
        var valid: Boolean = true

        fun markInvalid() {
            LogHelper.w(tag, "$this markInvalid")
            valid = false
        }

        override fun onBillingServiceDisconnected() {
            LogHelper.w(tag, "$this onBillingServiceDisconnected")
            isServiceConnected = false
        }

        override fun onBillingSetupFinished(billingResponse: BillingResult) {
            LogHelper.d(tag, "$this Setup finished. Response code: ${billingResponse.responseCode}")
            LogHelper.d(tag, "$this Setup finished. Response debugMsg: ${billingResponse.debugMessage}")
            // A listener replaced by a newer attempt drops its task without running it.
            if (!valid) {
                nextRunnable = null
                LogHelper.w(tag, "$this curr connection is invalid!!!")
                return
            }

            if (isSuccessful(billingResponse)) {
                // 如果成功设置，则继续下一步
                LogHelper.d(tag, "$this Setup successful. Continue the next step.")
                isServiceConnected = true
            } else {
                LogHelper.d(tag, "$this Setup Failed.")
                isServiceConnected = false
            }

            // 连接仍有效时，把结果交给下一个任务并执行
            val next = nextRunnable
            if (valid && next != null) {
                LogHelper.d(tag, "$this notifySetupResult. the next task is ${next.tag}")
                nextRunnable = null
                // The result is attached even on failure, so the task can check the response code
                // itself.
                next.result = billingResponse
                next.run()
            }
        }
    }
}
