/*
 * Runs a separate Play Billing client in alternative-billing-only mode and offers three requests:
 * an availability check, the information dialog and the creation of a reporting token. Each
 * request clears its own AtomicBoolean and builds a BillingTask that it passes to the
 * BillingConnection. Inside the task, the code reads the task's result and the connection's
 * client. Every path that can end a request must first win compareAndSet(false, true) on that
 * flag, so a callback, timeout, retry or exception reaches the caller at most once. Network or
 * service errors are retried once after 500 ms. dispose marks all three flags resolved, removes
 * pending runnables and disconnects.
 */
package com.lanrato.riversdk.billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.util.MainThreadDispatcher
import java.util.concurrent.atomic.AtomicBoolean

/**
 *  Google Play「备选结算 (Alternative Billing Only)」管理器。
 *  使用独立的 BillingClient(enableAlternativeBillingOnly()),与 IAP / ECL 互不影响。
 *  提供三个操作: checkAvailability / showInformationDialog / createToken。
 */
class AltBillingManager : PurchasesUpdatedListener {

    /**
     * The builder lambda receives a Context and creates the client. Because this manager is set as
     * the client's purchase listener, onPurchasesUpdated at the end of the class must exist even
     * though this class does all its work through per-call callbacks.
     */
    private val scheduler = BillingConnection("AltBillingManager") { context ->
        BillingClient.newBuilder(context)
            .enableAlternativeBillingOnly()
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts()
                    .build()
            )

            .enableAutoServiceReconnection()
            .setListener(this@AltBillingManager)
            .build()
    }
    /**
     * Every failure is sent through reportError(listener, code, message, responseCode[,
     * isCancel]). isNetworkOrServiceError on this helper decides whether a response code gets the
     * single retry.
     */
    private val errorDispatcher = BillingErrorHelper

    // Thread-Safe protection: prevent the race between the billing callback and the timeout.
    // Ensures that the listener is called only once per request.
    private val availableResolved = AtomicBoolean(false)
    /**
     * One-shot flag for showInformationDialog. It guards both the synchronous launch result and
     * the later dialog callback, so only the first of the two reports.
     */
    private val dialogResolved = AtomicBoolean(false)
    /**
     * One-shot flag for createToken. The pending retry runnable also reads it, so the retry is
     * dropped once the request has been resolved.
     */
    private val tokenResolved = AtomicBoolean(false)

    /**
     * Pending retries: a transient BillingClient error is retried once after 500ms.
     */
    private val mainHandler get() = scheduler.mainHandler
    /**
     * At most one availability retry is pending at a time. Before a new retry is stored, the
     * previous one is removed from mainHandler so that dispose can cancel it through this field.
     */
    private var availabilityRetryTask: Runnable? = null
    private var tokenRetryTask: Runnable? = null

    /**
     * Each callback is posted to the main thread. The compareAndSet that picks the single winner
     * runs on whichever thread fires first, and only delivery to the caller is moved to the main
     * thread.
     */
    private fun <T> wrapListener(listener: ResultCallback<T>): ResultCallback<T> {
        return object : ResultCallback<T> {
            override fun onCancel() {
                runOnMain { listener.onCancel() }
            }

            override fun onError(code: Int, msg: String, data: Map<String, Any>?) {
                runOnMain { listener.onError(code, msg, data) }
            }

            override fun onFailure(code: Int, msg: String) {
                runOnMain { listener.onFailure(code, msg) }
            }

            override fun onSuccess(data: T) {
                runOnMain { listener.onSuccess(data) }
            }
        }
    }

    /**
     * It always posts, even when already on the main thread, so the listener runs on a later loop
     * iteration and never inside the billing callback itself.
     */
    private fun runOnMain(r: () -> Unit) {
        MainThreadDispatcher.getInstance().post { r.invoke() }
    }

    // Timeout fallback for checkAvailability: reports an error if no callback arrives in time.
    private var timeoutTask: Runnable? = null

    /**
     * timeoutMs of 0 or less means no timeout. On OK the listener gets onSuccess(0). Example: with
     * timeoutMs = 3000, a service error at 200 ms schedules a retry at about 700 ms; if that
     * second reply has not arrived by 3000 ms, the timeout reports 20120 "timeout" 10066 and the
     * late reply is ignored.
     */
    fun checkAvailability(
        activity: Context?, inListener: ResultCallback<Int>?, timeoutMs: Long = 0L
    ) {
        val curListener = requireListener("checkAltBillingAvailable", inListener) ?: return
        val listener = wrapListener(curListener) ?: return
        LogHelper.d(LOG_TAG, "Start checkAltBillingAvailable.............")
        // The flag is cleared before anything is scheduled, so that the timeout and the billing
        // callbacks of this call can claim it.
        availableResolved.set(false)
        // Removes the timeout left by an earlier call so it cannot fire against this new request.
        timeoutTask?.let { scheduler.mainHandler.removeCallbacks(it) }
        timeoutTask = if (timeoutMs > 0) Runnable {
            // Fires only if no other path has resolved the request yet.
            if (availableResolved.compareAndSet(false, true)) {
                LogHelper.w(LOG_TAG, "checkAltBillingAvailable timeout after ${timeoutMs}ms")
                errorDispatcher.reportError(
                    listener,
                    20120,
                    "timeout",
                    10066
                )
            }
        } else null
        // no-op when timeoutMs <= 0.
        if (timeoutMs > 0 && timeoutTask != null) {
            // The timeout is posted on the same handler that cancelTimeout and dispose call
            // removeCallbacks on; a runnable posted elsewhere could not be removed.
            scheduler.mainHandler.postDelayed(timeoutTask!!, timeoutMs)
        }
        // Removes the pending timeout.
        fun cancelTimeout() {
            // It reads the timeoutTask field when it is called, so it removes whatever runnable is
            // stored at that moment.
            timeoutTask?.let { scheduler.mainHandler.removeCallbacks(it) }
        }

        // retryCount is 0 on the first attempt and 1 on the retry. The retryCount < 1 tests below
        // therefore allow exactly one extra attempt.
        fun startAvailabilityCheck(retryCount: Int) {
            val task = object : BillingTask(AVAILABLE_TAG) {
                override fun run() {
                    // A task result that scheduler.isSuccessful rejects ends the request at once,
                    // with that result's own response code and debug message under 20120.
                    result?.let {
                        // the task's connection result is an error
                        if (!scheduler.isSuccessful(it)) {
                            if (availableResolved.compareAndSet(false, true)) {
                                cancelTimeout()  // ← 取消 timeout Runnable，防误触
                                errorDispatcher.reportError(
                                    listener,
                                    20120,
                                    it.debugMessage,
                                    it.responseCode
                                )
                            }
                            return
                        }
                    }
                    // If the connection has no client, the request ends with 10050 and the generic
                    // message, because no billing call can be made.
                    val client = scheduler.getClient()
                    if (client == null) {
                        LogHelper.e(LOG_TAG, "checkAltBillingAvailable client is null!")
                        if (availableResolved.compareAndSet(false, true)) {
                            cancelTimeout()
                            errorDispatcher.reportError(
                                listener,
                                20120,
                                resolveErrorMessage(activity, ""),
                                10050
                            )
                        }
                        return
                    }
                    try {
                        // This reply can arrive after the timeout or after dispose. In that case
                        // compareAndSet fails and nothing is reported.
                        client.isAlternativeBillingOnlyAvailableAsync { billingResult ->
                            LogHelper.w(
                                LOG_TAG,
                                "onAlternativeBillingOnlyAvailabilityResponse code=${billingResult.responseCode} msg=${billingResult.debugMessage}"
                            )

                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                if (availableResolved.compareAndSet(false, true)) {
                                    cancelTimeout()
                                    listener.onSuccess(0)
                                }
                                return@isAlternativeBillingOnlyAvailableAsync
                            }
                            // A transient error on the first attempt schedules a retry instead of
                            // resolving. The timeout is not cancelled here, so it keeps counting
                            // across the retry.
                            if (errorDispatcher.isNetworkOrServiceError(billingResult.responseCode) &&
                                retryCount < 1
                            ) {
                                LogHelper.w(
                                    LOG_TAG,
                                    "(备选结算) available transient code=${billingResult.responseCode}, retry in 500ms"
                                )
                                availabilityRetryTask?.let { mainHandler.removeCallbacks(it) }
                                availabilityRetryTask = Runnable {
                                    // The flag is checked when the retry fires, not when it is
                                    // scheduled. A timeout or dispose in between then drops the
                                    // retry without a new connection attempt.
                                    if (availableResolved.get()) {
                                        LogHelper.w(LOG_TAG,
                                            "AltBilling available retry dropped: disposed"
                                        )
                                        return@Runnable
                                    }
                                    startAvailabilityCheck(retryCount + 1)
                                }
                                mainHandler.postDelayed(availabilityRetryTask!!, 500L)
                                return@isAlternativeBillingOnlyAvailableAsync
                            }
                            // Any other code ends the request; USER_CANCELED is flagged with
                            // isCancel = true so the helper can tell a cancel apart from an error.
                            // A transient error on the retry also lands here, because retryCount
                            // is then 1.
                            if (availableResolved.compareAndSet(false, true)) {
                                cancelTimeout()
                                val isCancel =
                                    billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED
                                errorDispatcher.reportError(
                                    listener,
                                    20120,
                                    billingResult.debugMessage,
                                    billingResult.responseCode,
                                    isCancel,
                                )
                            }
                        }
                    } catch (e: Exception) {
                        // A synchronous throw from the availability call is reported as 10062 with
                        // the exception message, under the same once-only guard.
                        LogHelper.exception(LOG_TAG, e)
                        LogHelper.e(
                            LOG_TAG,
                            "isAlternativeBillingOnlyAvailableAsync threw: ${e.message}"
                        )
                        if (availableResolved.compareAndSet(false, true)) {
                            cancelTimeout()
                            errorDispatcher.reportError(
                                listener, 20120,
                                "isAlternativeBillingOnlyAvailableAsync exception: ${e.message}",
                                10062
                            )
                        }
                    }
                }

            }
            scheduler.execute(activity, task)
        }

        startAvailabilityCheck(0)
    }

    /**
     * 弹出 /备选结算 信息对话框（showAltBillingDialog）。
     *
     *   - USER_CANCELED -> user cancel  (isCancel = true)
     */
    fun showInformationDialog(activity: Activity?, inListener: ResultCallback<Int>?) {
        // There is no timeout and no retry here. Errors use code 20121, and success is
        // onSuccess(0). The request can be resolved either by the launch result returned
        // synchronously or by the callback when the dialog closes, whichever claims dialogResolved
        // first.
        val curListener = requireListener("showAltBillingDialog", inListener) ?: return
        val listener = wrapListener(curListener) ?: return
        LogHelper.d(LOG_TAG, "Start showAltBillingDialog.............")
        // The flag is cleared so that this call's launch result and dialog callback can claim it.
        dialogResolved.set(false)
        val task = object : BillingTask(DIALOG_TAG) {
            override fun run() {
                result?.let {
                    if (!scheduler.isSuccessful(it)) {
                        if (dialogResolved.compareAndSet(false, true)) {
                            errorDispatcher.reportError(
                                listener, 20121,
                                it.debugMessage, it.responseCode
                            )
                        }
                        return
                    }
                }
                val client = scheduler.getClient()
                if (client == null) {
                    LogHelper.e(LOG_TAG, "showAltBillingDialog client is null!")
                    if (dialogResolved.compareAndSet(false, true)) {
                        errorDispatcher.reportError(
                            listener, 20121,
                            resolveErrorMessage(activity, ""),
                            10050
                        )
                    }
                    return
                }
                // The Activity is checked only after the connection step, because the dialog needs
                // an Activity while connecting only needs a Context. A null activity reports
                // 10008.
                if (activity == null) {
                    LogHelper.e(LOG_TAG, "showAltBillingDialog activity is null!")
                    if (dialogResolved.compareAndSet(false, true)) {
                        errorDispatcher.reportError(
                            listener, 20121,
                            resolveErrorMessage(activity, ""),
                            10008
                        )
                    }
                    return
                }
                try {
                    // The lambda runs when the dialog is dismissed. The returned BillingResult
                    // only tells whether the launch itself worked.
                    val rsResult = client.showAlternativeBillingOnlyInformationDialog(activity) { it ->
                        LogHelper.w(
                            LOG_TAG,
                            "onAlternativeBillingOnlyInformationDialogResponse code=${it.responseCode} msg=${it.debugMessage}"
                        )
                        if (dialogResolved.compareAndSet(false, true)) {
                            // OK maps to success. USER_CANCELED is reported as a cancel, and every
                            // other code as an error with its own response code.
                            when (it.responseCode) {
                                BillingClient.BillingResponseCode.OK -> listener.onSuccess(0)

                                BillingClient.BillingResponseCode.USER_CANCELED -> {
                                    errorDispatcher.reportError(
                                        listener, 20121,
                                        it.debugMessage, it.responseCode, isCancel = true
                                    )
                                }

                                else -> errorDispatcher.reportError(
                                    listener, 20121,
                                    it.debugMessage, it.responseCode
                                )
                            }
                        }
                    }
                    LogHelper.w(
                        LOG_TAG,
                        "showAltBillingDialog launch code=${rsResult.responseCode} msg=${rsResult.debugMessage}"
                    )
                    // A non-OK launch result means the dialog callback is not the only path to
                    // resolve the request. The result is reported here, with USER_CANCELED again
                    // marked as a cancel.
                    if (rsResult.responseCode != BillingClient.BillingResponseCode.OK) {
                        if (dialogResolved.compareAndSet(false, true)) {
                            if (rsResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                                errorDispatcher.reportError(
                                    listener, 20121,
                                    rsResult.debugMessage, rsResult.responseCode, isCancel = true
                                )
                            } else {
                                errorDispatcher.reportError(
                                    listener, 20121,
                                    rsResult.debugMessage, rsResult.responseCode
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    LogHelper.exception(LOG_TAG, e)
                    LogHelper.e(LOG_TAG, "showAltBillingDialog threw: ${e.message}")
                    // A throw from the dialog launch reports 10063.
                    if (dialogResolved.compareAndSet(false, true)) {
                        errorDispatcher.reportError(
                            listener, 20121,
                            "showAltBillingDialog exception: ${e.message}",
                            10063
                        )
                    }
                }
            }
        }
        scheduler.execute(activity, task)
    }

    /**
     * 创建 备选结算 token（createAltBillingToken）。
     * 成功后通过 listener.onSuccess(token) 返回 externalTransactionToken。
     *
     * @param inListener 结果只回调一次。
     */
    fun createToken(activity: Context?, inListener: ResultCallback<String>?) {
        // Errors use code 20122. On success the listener receives the externalTransactionToken
        // string. As with the availability check, a transient error gets one retry after 500 ms,
        // but there is no timeout.
        val curListener = requireListener("createAltBillingToken", inListener) ?: return
        val listener = wrapListener(curListener) ?: return
        LogHelper.d(LOG_TAG, "Start createAltBillingToken.............")
        // The flag is cleared before the first attempt so that the attempt, its retry or its
        // exception path can claim it.
        tokenResolved.set(false)

        // Same one-retry scheme as the availability check: retryCount 0 may schedule a single
        // retry, and retryCount 1 always resolves.
        fun startTokenRequest(retryCount: Int) {
            val task = object : BillingTask(TOKEN_TAG) {
                override fun run() {
                    result?.let {
                        if (!scheduler.isSuccessful(it)) {
                            if (tokenResolved.compareAndSet(false, true)) {
                                errorDispatcher.reportError(
                                    listener, 20122,
                                    it.debugMessage,
                                    it.responseCode
                                )
                            }
                            return
                        }
                    }
                    val client = scheduler.getClient()
                    if (client == null) {
                        LogHelper.e(LOG_TAG, "createAltBillingToken client is null!")
                        if (tokenResolved.compareAndSet(false, true)) {
                            errorDispatcher.reportError(
                                listener, 20122,
                                resolveErrorMessage(activity, ""),
                                10050
                            )
                        }
                        return
                    }
                    try {
                        client.createAlternativeBillingOnlyReportingDetailsAsync { billingResult, details ->
                            LogHelper.w(
                                LOG_TAG,
                                "onAlternativeBillingOnlyTokenResponse code=${billingResult.responseCode} msg=${billingResult.debugMessage} details=$details"
                            )
                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                // takeIf turns an empty string into null. Missing details, a
                                // missing token and an empty token therefore all take the 10065
                                // branch below, even though the response code is OK.
                                val token: String? = details?.externalTransactionToken?.takeIf {
                                    it.isNotEmpty()
                                }
                                if (token.isNullOrEmpty()) {
                                    LogHelper.e(LOG_TAG, "createAltBillingToken token is null/empty!")
                                    if (tokenResolved.compareAndSet(false, true)) {
                                        errorDispatcher.reportError(
                                            listener, 20122,
                                            "externalTransactionToken is null/empty",
                                            10065
                                        )
                                    }
                                } else {
                                    if (tokenResolved.compareAndSet(false, true)) {
                                        listener.onSuccess(token)
                                    }
                                }
                                return@createAlternativeBillingOnlyReportingDetailsAsync
                            }
                            if (errorDispatcher.isNetworkOrServiceError(billingResult.responseCode)
                                && retryCount < 1
                            ) {
                                LogHelper.w(
                                    LOG_TAG,
                                    "(备选结算) token transient code=${billingResult.responseCode}, retry in 500ms"
                                )
                                // Any earlier pending token retry is removed so that only one
                                // stays on mainHandler for dispose to cancel.
                                tokenRetryTask?.let { mainHandler.removeCallbacks(it) }
                                tokenRetryTask = Runnable {
                                    // If the request was resolved or disposed between scheduling
                                    // and firing, the retry is dropped.
                                    if (tokenResolved.get()) {
                                        LogHelper.w(LOG_TAG,
                                            "AltBilling token retry dropped: disposed"
                                        )
                                        return@Runnable
                                    }
                                    startTokenRequest(retryCount + 1)
                                }
                                mainHandler.postDelayed(tokenRetryTask!!, 500L)
                                return@createAlternativeBillingOnlyReportingDetailsAsync
                            }
                            // Non-transient codes, or a second transient failure, end the request
                            // with the billing response code and debug message.
                            if (tokenResolved.compareAndSet(false, true)) {
                                errorDispatcher.reportError(
                                    listener,
                                    20122,
                                    billingResult.debugMessage,
                                    billingResult.responseCode
                                )
                            }
                        }
                    } catch (e: Exception) {
                        LogHelper.exception(LOG_TAG, e)
                        LogHelper.e(
                            LOG_TAG,
                            "createAlternativeBillingOnlyReportingDetailsAsync threw: ${e.message}"
                        )
                        // A throw from the token call reports 10064.
                        if (tokenResolved.compareAndSet(false, true)) {
                            errorDispatcher.reportError(
                                listener, 20122,
                                "createAlternativeBillingOnlyReportingDetailsAsync exception: ${e.message}",
                                10064
                            )
                        }
                    }
                }
            }
            scheduler.execute(activity, task)
        }

        startTokenRequest(0)
    }

    /**
     * 释放备选结算独立 BillingClient 的资源：取消超时与重试任务并断开连接，不回调 listener。
     */
    fun dispose() {
        // No listener is called here. After dispose, outstanding requests end silently instead of
        // receiving an error.
        LogHelper.d(
            LOG_TAG,
            "disposeAltBilling: ending 备选结算 client only, IAP/ECL untouched."
        )
        // The connection is invalidated before the flags and runnables are cleared, and disconnect
        // runs last, after every pending runnable has been removed.
        scheduler.invalidateConnection()
        timeoutTask?.let { scheduler.mainHandler.removeCallbacks(it) }
        timeoutTask = null
        // With the flags set to true, every later compareAndSet from a late callback, timeout or
        // retry fails. Nothing reaches a listener until the next request clears its flag.
        availableResolved.set(true)
        availabilityRetryTask?.let { mainHandler.removeCallbacks(it) }
        availabilityRetryTask = null
        tokenRetryTask?.let { mainHandler.removeCallbacks(it) }
        tokenRetryTask = null
        tokenResolved.set(true)
        dialogResolved.set(true)
        scheduler.disconnect()

    }

    /**
     * Inbound null-listener guard. If the caller passed a null [inListener], log a
     * developer-facing error, do NOT connect the BillingClient, and return null —
     * the caller must early-return on null.
     */
    private fun <T> requireListener(methodName: String, inListener: T?): T? {
        // Null is only logged. The value is returned unchanged, and each public method returns
        // early on null before it builds any task or connects.
        if (inListener == null) {
            LogHelper.e(
                LOG_TAG,
                "$methodName listener is null! caller must pass a valid listener."
            )
        }
        return inListener
    }


    /** Resolves a string resource by name, falling back to a generic error message. */
    private fun resolveErrorMessage(context: Context?, prefKey: String?): String {
        // A null context, or an empty or null key, gives the generic message. With the empty key
        // passed by every caller in this class, the result is always the generic text.
        return context?.applicationContext?.let { ctx ->
            if (prefKey.isNullOrEmpty()) {
                "Error during purchase"
            } else {
                try {
                    // The !! turns a null lookup into an exception, which the catch below turns
                    // into the generic message.
                    ResourceUtils.getString(ctx, prefKey)!!
                } catch (e: Exception) {
                    LogHelper.exception(LOG_TAG, e)
                    "Error during purchase"
                }
            }
        } ?: "Error during purchase"
    }

    /**
     * The three tags label the BillingTask of each kind of request, so each task carries the name
     * of the request it belongs to.
     */
    companion object {
        private const val LOG_TAG = "AltBillingManager"

        // Task-batch labels.
        private const val AVAILABLE_TAG = "ALT_BILLING_AVAILABLE_TAG"
        private const val DIALOG_TAG = "ALT_BILLING_DIALOG_TAG"
        private const val TOKEN_TAG = "ALT_BILLING_TOKEN_TAG"
    }

    /**
     * This is required because the manager is the client's PurchasesUpdatedListener. The empty
     * body means purchase updates from this client are not handled.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
    }
}
