/*
 * Runs three Play Billing external-content-link steps: checking that the program is available,
 * creating an external transaction token, and launching the external link. Each step is a
 * BillingTask handed to a BillingConnection, which holds the BillingClient and a main-thread
 * handler. Every public call wraps its listener so results go out through MainThreadDispatcher,
 * resets an AtomicBoolean once-guard for its kind, and then schedules the task. The task's run()
 * checks the carried result and the client, then calls the async library method. Its callback
 * resolves the listener once, or after a first transient failure posts one retry 500 ms later;
 * dispose() sets every guard and removes pending handler work.
 */
package com.lanrato.riversdk.billing

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingProgramReportingDetailsParams
import com.android.billingclient.api.EnableBillingProgramParams
import com.android.billingclient.api.LaunchExternalLinkParams
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.util.MainThreadDispatcher
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runs External Content Link (ECL) billing calls on its own `BillingClient` connection.
 * Disposing it ends only the ECL client.
 */
class ExternalContentLinkManager {

    /**
     * Every task goes through this connection's runTask. Its mainHandler hosts the timeout and
     * retry runnables, and buildClient is the factory it is given for the BillingClient that tasks
     * read at run time.
     */
    private val scheduler = BillingConnection("ExternalContentLinkManager", ::buildClient)

    /**
     * Points at the BillingErrorHelper object. It formats every failure sent to a listener and
     * decides which response codes count as network or service errors that earn a retry.
     */
    private val resultReporter: BillingErrorHelper = BillingErrorHelper

    /**
     * These are once-guards, one per operation kind. Only the path that wins compareAndSet(false,
     * true) (success, error, timeout or exception) touches the listener. Each public entry resets
     * its flag to false, so a new call re-arms the guard that an earlier in-flight call of the
     * same kind also reads. dispose() sets all three to true.
     */
    private val availabilityDone = AtomicBoolean(false)
    private val tokenDone = AtomicBoolean(false)
    private val launchDone = AtomicBoolean(false)

    // Timeout task for the configurable availability check (consulted in dispose()).
    private var timeoutTask: Runnable? = null

    // Transient-retry tasks posted to the main handler; dispose() removes them.
    private var availabilityRetryTask: Runnable? = null
    private var tokenRetryTask: Runnable? = null
    private var launchRetryTask: Runnable? = null

    /**
     * timeoutMs defaults to 0, which means no timeout. A null listener is only logged: nothing is
     * scheduled and no callback ever fires.
     */
    fun checkAvailability(
        context: Context?,
        listener: ResultCallback<Int>?,
        timeoutMs: Long = 0L
    ) {
        val safe = requireListener("checkExternalContentLinkAvailable", listener) ?: return
        val wrapped = wrapListener(safe)
        LogHelper.d(LOG_TAG, "Start checkExternalContentLinkAvailable.............")

        // The reset must come before the timeout is posted and the task is scheduled. A guard left
        // true by an earlier call or by dispose() would otherwise swallow every result of this
        // call.
        availabilityDone.set(false)

        // If timeoutMs > 0, schedule a timeout that fails the listener when the
        // async check hasn't resolved in time. 0 means no timeout.
        timeoutTask?.let { scheduler.mainHandler.removeCallbacks(it) }
        // Any earlier timeout was removed just above, so at most one is pending. Example:
        // timeoutMs = 3000 fires after 3000 ms; if the library answers first, onDone removes it,
        // and if it still runs, its compareAndSet fails.
        timeoutTask = if (timeoutMs > 0L) Runnable {
            onAvailabilityTimeout(timeoutMs, wrapped)
        } else null
        timeoutTask?.let { scheduler.mainHandler.postDelayed(it, timeoutMs) }

        // The cancelTimeout lambda travels through every retry, so whichever path wins the guard
        // also removes the timeout. retryCount 0 marks the first attempt.
        scheduleAvailabilityCheck(context, wrapped, onDone = { cancelTimeout() }, retryCount = 0)
    }

    /** Fails the listener with a timeout error if the availability check has not resolved yet. */
    private fun onAvailabilityTimeout(timeoutMs: Long, listener: ResultCallback<Int>) {
        // Mark done (under the same once-guard as the normal callback) so no late
        // onBillingProgramAvailabilityResponse ever double-resolves the listener.
        if (availabilityDone.compareAndSet(false, true)) {
            LogHelper.w(LOG_TAG, "checkExternalContentLinkAvailable timeout after ${timeoutMs}ms")
            // The timeout path reports userCanceled as false; timeoutMs appears only in the log
            // line.
            resultReporter.reportError(
                listener,
                20100,
                "timeout",
                10067,
                false
            )
        }
    }

    /** Removes the pending timeout task from the main handler. */
    private fun cancelTimeout() {
        // The field keeps the runnable after removal. The next checkAvailability or dispose
        // removes it again, which Handler treats as a no-op.
        timeoutTask?.let { scheduler.mainHandler.removeCallbacks(it) }
    }

    /**
     * Serves both the first attempt and the single retry. run() checks in a fixed order (the
     * result carried by the task, then the client), and only then calls the library. Every early
     * exit resolves the listener through the guard.
     */
    private fun scheduleAvailabilityCheck(
        context: Context?,
        listener: ResultCallback<Int>,
        onDone: () -> Unit,
        retryCount: Int
    ) {
        val task = object : BillingTask(AVAILABLE_TAG) {
            override fun run() {
                val result = result
                // A non-null result that the scheduler does not judge successful ends the attempt
                // with that result's code and message. This path never retries, whatever
                // retryCount is.
                if (result != null && !scheduler.isSuccessful(result)) {
                    if (availabilityDone.compareAndSet(false, true)) {
                        onDone()
                        resultReporter.reportError(
                            listener,
                            20100,
                            result.debugMessage,
                            result.responseCode,
                            false
                        )
                    }
                    return
                }
                // The client is read when the task runs, not when it was built, so it reflects the
                // connection at that moment. A null client is reported with the default message
                // from getErrorMessage.
                val c = scheduler.getClient()
                if (c == null) {
                    LogHelper.e(LOG_TAG, "checkExternalContentLinkAvailable client is null!")
                    if (availabilityDone.compareAndSet(false, true)) {
                        onDone()
                        resultReporter.reportError(
                            listener,
                            20100,
                            getErrorMessage(context, ""),
                            10050,
                            false
                        )
                    }
                    return
                }
                // isBillingProgramAvailableAsync can throw synchronously; resolve the
                // listener with a failure instead of letting it propagate or strand.
                try {
                    // The argument 1 is the same billing program that buildClient enables and that
                    // the token and launch params set. The callback may arrive after dispose();
                    // the guard then blocks resolution, and the retry branch is stopped by
                    // retryAvailability's own check.
                    c.isBillingProgramAvailableAsync(1) { billingResult, _ ->
                        LogHelper.w(
                            LOG_TAG,
                            "onBillingProgramAvailabilityResponse(ECL) code=${billingResult.responseCode} msg=${billingResult.debugMessage}"
                        )
                        when {
                            // Response code 0 is the library's OK. The listener receives the
                            // constant 0, not anything taken from billingResult.
                            billingResult.responseCode == 0 -> {
                                if (availabilityDone.compareAndSet(false, true)) {
                                    onDone()
                                    listener.onSuccess(0)
                                }
                            }
                            // This allows at most one retry. Example: the first attempt
                            // (retryCount 0) gets a transient code and posts a retry with
                            // retryCount 1. If that attempt is transient again, 1 < 1 is false and
                            // the else branch reports the error.
                            resultReporter.isNetworkOrServiceError(billingResult.responseCode) && retryCount < 1 -> {
                                LogHelper.w(
                                    LOG_TAG,
                                    "(ECL) available transient code=${billingResult.responseCode}, retry in 500ms"
                                )
                                // Removing any earlier retry keeps one pending runnable per kind,
                                // and the field lets dispose() cancel it. The guard is not taken
                                // here, so the listener stays open until the retry settles.
                                availabilityRetryTask?.let { scheduler.mainHandler.removeCallbacks(it) }
                                val retryTask = Runnable {
                                    retryAvailability(context, listener, onDone, retryCount)
                                }
                                availabilityRetryTask = retryTask
                                scheduler.mainHandler.postDelayed(retryTask, 500L)
                            }
                            else -> {
                                if (availabilityDone.compareAndSet(false, true)) {
                                    onDone()
                                    // Only response code 1 is flagged to reportError as a user
                                    // cancel; every other code here is passed with false.
                                    val userCanceled = billingResult.responseCode == 1
                                    resultReporter.reportError(
                                        listener,
                                        20100,
                                        billingResult.debugMessage,
                                        billingResult.responseCode,
                                        userCanceled
                                    )
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A synchronous throw would otherwise leave the listener unresolved and the
                    // timeout still pending. onDone removes that timeout before the failure is
                    // reported.
                    LogHelper.exception(LOG_TAG, e)
                    LogHelper.e(LOG_TAG, "isBillingProgramAvailableAsync threw: ${e.message}")
                    if (availabilityDone.compareAndSet(false, true)) {
                        onDone()
                        resultReporter.reportError(
                            listener,
                            20100,
                            "isBillingProgramAvailableAsync exception: ${e.message}",
                            10068,
                            false
                        )
                    }
                }
            }
        }
        // The context passed here is the one checkAvailability received and is also reused by any
        // retry.
        scheduler.execute(context, task)
    }

    private fun retryAvailability(
        context: Context?,
        listener: ResultCallback<Int>,
        onDone: () -> Unit,
        retryCount: Int
    ) {
        // Drop the retry once the check has been resolved or disposed.
        if (availabilityDone.get()) {
            LogHelper.w(LOG_TAG, "ECL available retry dropped: disposed")
            return
        }
        // Incrementing retryCount makes the next attempt fail the retryCount < 1 test, so a second
        // transient code is reported instead of retried.
        scheduleAvailabilityCheck(context, listener, onDone, retryCount + 1)
    }

    /**
     * Follows the same flow as checkAvailability but has no timeout and no onDone hook. The token
     * string is the value the caller later passes to launchExternalContentLink.
     */
    fun createExternalContentLinkToken(context: Context?, listener: ResultCallback<String>?) {
        val safe = requireListener("createExternalContentLinkToken", listener) ?: return
        val wrapped = wrapListener(safe)
        LogHelper.d(LOG_TAG, "Start createExternalContentLinkToken.............")
        // This reset is needed for the same reason as in checkAvailability: a guard left true
        // would drop this call's result.
        tokenDone.set(false)
        scheduleTokenCreation(context, wrapped, 0)
    }

    private fun scheduleTokenCreation(
        context: Context?,
        listener: ResultCallback<String>,
        retryCount: Int
    ) {
        val task = object : BillingTask(TOKEN_TAG) {
            override fun run() {
                val result = result
                // This is the same carried-result check as the availability task, reported under
                // the token operation's code.
                if (result != null && !scheduler.isSuccessful(result)) {
                    if (tokenDone.compareAndSet(false, true)) {
                        resultReporter.reportError(
                            listener,
                            20101,
                            result.debugMessage,
                            result.responseCode,
                            false
                        )
                    }
                    return
                }
                val c = scheduler.getClient()
                if (c == null) {
                    LogHelper.e(LOG_TAG, "createExternalContentLinkToken client is null!")
                    if (tokenDone.compareAndSet(false, true)) {
                        resultReporter.reportError(
                            listener,
                            20101,
                            getErrorMessage(context, ""),
                            10050,
                            false
                        )
                    }
                    return
                }
                // createBillingProgramReportingDetailsAsync can throw synchronously;
                // resolve the listener with a failure instead of letting it propagate
                // or strand.
                try {
                    // The params are built inside the try, so a builder that throws also ends up
                    // in the catch block below.
                    val params = BillingProgramReportingDetailsParams.newBuilder()
                        .setBillingProgram(1)
                        .build()
                    c.createBillingProgramReportingDetailsAsync(params) { billingResult, details ->
                        LogHelper.w(
                            LOG_TAG,
                            "onCreateBillingProgramReportingDetailsResponse(ECL) code=${billingResult.responseCode} msg=${billingResult.debugMessage} details=$details"
                        )
                        when {
                            billingResult.responseCode == 0 -> {
                                // Example: code 0 with null details or an empty token takes the
                                // error branch below, not onSuccess. Only a non-empty token string
                                // reaches the listener.
                                val token = details?.externalTransactionToken
                                if (!token.isNullOrEmpty()) {
                                    if (tokenDone.compareAndSet(false, true)) {
                                        listener.onSuccess(token)
                                    }
                                } else {
                                    LogHelper.e(LOG_TAG, "createExternalContentLinkToken token is null/empty!")
                                    if (tokenDone.compareAndSet(false, true)) {
                                        resultReporter.reportError(
                                            listener,
                                            20101,
                                            "externalTransactionToken is null/empty",
                                            10069,
                                            false
                                        )
                                    }
                                }
                            }
                            // This uses the same single-retry bound as availability; the retry
                            // reuses the same context and listener.
                            resultReporter.isNetworkOrServiceError(billingResult.responseCode) && retryCount < 1 -> {
                                LogHelper.w(
                                    LOG_TAG,
                                    "(ECL) token transient code=${billingResult.responseCode}, retry in 500ms"
                                )
                                tokenRetryTask?.let { scheduler.mainHandler.removeCallbacks(it) }
                                val retryTask = Runnable {
                                    retryToken(context, listener, retryCount)
                                }
                                tokenRetryTask = retryTask
                                scheduler.mainHandler.postDelayed(retryTask, 500L)
                            }
                            else -> {
                                if (tokenDone.compareAndSet(false, true)) {
                                    resultReporter.reportError(
                                        listener,
                                        20101,
                                        billingResult.debugMessage,
                                        billingResult.responseCode,
                                        false
                                    )
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    LogHelper.exception(LOG_TAG, e)
                    LogHelper.e(LOG_TAG, "createBillingProgramReportingDetailsAsync threw: ${e.message}")
                    if (tokenDone.compareAndSet(false, true)) {
                        resultReporter.reportError(
                            listener,
                            20101,
                            "createBillingProgramReportingDetailsAsync exception: ${e.message}",
                            10070,
                            false
                        )
                    }
                }
            }
        }
        scheduler.execute(context, task)
    }

    private fun retryToken(context: Context?, listener: ResultCallback<String>, retryCount: Int) {
        // Same resolved/disposed bail-out as retryAvailability.
        if (tokenDone.get()) {
            LogHelper.w(LOG_TAG, "ECL token retry dropped: disposed")
            return
        }
        // The count only grows here, so a token call makes at most two library requests.
        scheduleTokenCreation(context, listener, retryCount + 1)
    }

    /**
     * The nullable arguments are checked inside the task's run(), not at entry. A null activity,
     * null URI or empty token is therefore still reported through the listener after runTask.
     * linkType passes through unchanged, and launchMode goes through mapLaunchMode.
     */
    fun launchExternalContentLink(
        activity: Activity?,
        finalUri: Uri?,
        linkType: Int,
        launchMode: Int,
        token: String,
        listener: ResultCallback<Int>?
    ) {
        val safe = requireListener("launchExternalContentLink", listener) ?: return
        val wrapped = wrapListener(safe)
        LogHelper.d(LOG_TAG, "Start launchExternalContentLink.............")
        // Reset before scheduling so a guard set by an earlier launch or by dispose() does not
        // silence this one.
        launchDone.set(false)
        scheduleLaunch(activity, finalUri, linkType, launchMode, token, wrapped, 0)
    }

    private fun scheduleLaunch(
        activity: Activity?,
        finalUri: Uri?,
        linkType: Int,
        launchMode: Int,
        token: String,
        listener: ResultCallback<Int>,
        retryCount: Int
    ) {
        val task = object : BillingTask(LAUNCH_TAG) {
            override fun run() {
                val result = result
                // Checks run in order: carried result, client, activity, URI, token. The first one
                // that fails decides the reported code, and later checks do not run.
                if (result != null && !scheduler.isSuccessful(result)) {
                    if (launchDone.compareAndSet(false, true)) {
                        resultReporter.reportError(
                            listener,
                            20102,
                            result.debugMessage,
                            result.responseCode,
                            false
                        )
                    }
                    return
                }
                val c = scheduler.getClient()
                if (c == null) {
                    LogHelper.e(LOG_TAG, "launchExternalContentLink client is null!")
                    if (launchDone.compareAndSet(false, true)) {
                        resultReporter.reportError(
                            listener,
                            20102,
                            getErrorMessage(activity, ""),
                            10050,
                            false
                        )
                    }
                    return
                }
                if (activity == null) {
                    LogHelper.e(LOG_TAG, "launchExternalContentLink activity is null!")
                    // getErrorMessage receives the null activity here, so it returns its default
                    // text.
                    if (launchDone.compareAndSet(false, true)) {
                        resultReporter.reportError(
                            listener,
                            20102,
                            getErrorMessage(activity, ""),
                            10008,
                            false
                        )
                    }
                    return
                }
                if (finalUri == null) {
                    LogHelper.e(LOG_TAG, "launchExternalContentLink finalUri is null!")
                    if (launchDone.compareAndSet(false, true)) {
                        resultReporter.reportError(
                            listener,
                            20102,
                            "finalUri is null",
                            10072,
                            false
                        )
                    }
                    return
                }
                if (token.isEmpty()) {
                    LogHelper.e(LOG_TAG, "launchExternalContentLink token is empty!")
                    if (launchDone.compareAndSet(false, true)) {
                        resultReporter.reportError(
                            listener,
                            20102,
                            "token is empty",
                            10052,
                            false
                        )
                    }
                    return
                }
                // launchExternalLink (and the LaunchExternalLinkParams build) can throw
                // synchronously; resolve the listener with a failure instead of letting
                // it propagate or strand.
                try {
                    // The whole builder chain is inside the try; a rejected URI, type or mode
                    // throws into the catch block instead of escaping run().
                    val params = LaunchExternalLinkParams.newBuilder()
                        .setBillingProgram(1)
                        .setLinkUri(finalUri)
                        .setLinkType(linkType)
                        .setLaunchMode(mapLaunchMode(launchMode))
                        .setExternalTransactionToken(token)
                        .build()
                    // The response reports the outcome of the launch request, and the listener
                    // receives 0 on code 0.
                    c.launchExternalLink(activity, params) { billingResult ->
                        LogHelper.w(
                            LOG_TAG,
                            "onLaunchExternalLinkResponse code=${billingResult.responseCode} msg=${billingResult.debugMessage}"
                        )
                        when {
                            billingResult.responseCode == 0 ->
                                if (launchDone.compareAndSet(false, true)) {
                                    listener.onSuccess(0)
                                }
                            // The retry relaunches with exactly the same activity, URI, type, mode
                            // and token. It happens at most once, under the same retryCount < 1
                            // bound as the other operations.
                            resultReporter.isNetworkOrServiceError(billingResult.responseCode) && retryCount < 1 -> {
                                LogHelper.w(
                                    LOG_TAG,
                                    "(ECL) launch transient code=${billingResult.responseCode}, retry in 500ms"
                                )
                                launchRetryTask?.let { scheduler.mainHandler.removeCallbacks(it) }
                                val retryTask = Runnable {
                                    retryLaunch(activity, finalUri, linkType, launchMode, token, listener, retryCount)
                                }
                                launchRetryTask = retryTask
                                scheduler.mainHandler.postDelayed(retryTask, 500L)
                            }
                            else -> {
                                if (launchDone.compareAndSet(false, true)) {
                                    // As with availability, response code 1 is the only code
                                    // passed as a user cancel.
                                    val userCanceled = billingResult.responseCode == 1
                                    resultReporter.reportError(
                                        listener,
                                        20102,
                                        billingResult.debugMessage,
                                        billingResult.responseCode,
                                        userCanceled
                                    )
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    LogHelper.exception(LOG_TAG, e)
                    LogHelper.e(LOG_TAG, "launchExternalContentLink threw: ${e.message}")
                    if (launchDone.compareAndSet(false, true)) {
                        resultReporter.reportError(
                            listener,
                            20102,
                            "launchExternalContentLink exception: ${e.message}",
                            10071,
                            false
                        )
                    }
                }
            }
        }
        // runTask receives the activity as its context, which may be null; the null activity is
        // then reported inside run().
        scheduler.execute(activity, task)
    }

    private fun retryLaunch(
        activity: Activity?,
        finalUri: Uri?,
        linkType: Int,
        launchMode: Int,
        token: String,
        listener: ResultCallback<Int>,
        retryCount: Int
    ) {
        // Same resolved/disposed bail-out as retryAvailability — never relaunch the
        // external link once the launch has been resolved or disposed.
        if (launchDone.get()) {
            LogHelper.w(LOG_TAG, "ECL launch retry dropped: disposed")
            return
        }
        // Passing retryCount + 1 means a second transient launch failure is reported and never
        // launched a third time.
        scheduleLaunch(activity, finalUri, linkType, launchMode, token, listener, retryCount + 1)
    }

    /**
     * Releases only the ECL client, cancels pending timeout and retry tasks and marks
     * every pending call as done.
     */
    fun dispose() {
        // The steps run in a fixed order: invalidate the connection, drop the timeout, set the
        // guards, remove the retry runnables, and disconnect last. Only this class's ECL
        // connection is touched.
        LogHelper.d(LOG_TAG, "disposeExternalContentLink: ending ECL client only, IAP/AltBilling untouched.")
        scheduler.invalidateConnection()
        // Cancel any pending timeout so it cannot resolve after disposal.
        timeoutTask?.let { scheduler.mainHandler.removeCallbacks(it) }
        timeoutTask = null
        // Once the guards are set, any late async callback fails its CAS(false->true)
        // and bails without issuing a retry or reporting a result.
        availabilityDone.set(true)
        // Cancel the three transient-retry Runnables posted to the main handler.
        availabilityRetryTask?.let { scheduler.mainHandler.removeCallbacks(it) }
        availabilityRetryTask = null
        tokenRetryTask?.let { scheduler.mainHandler.removeCallbacks(it) }
        tokenRetryTask = null
        // With the guard set, a token retry already past removal still stops at retryToken's
        // check, and a late callback cannot resolve.
        tokenDone.set(true)
        launchDone.set(true)
        launchRetryTask?.let { scheduler.mainHandler.removeCallbacks(it) }
        launchRetryTask = null
        // disconnect() runs only after every handler task is gone and every guard is set.
        scheduler.disconnect()
    }

    /**
     * The listener is returned unchanged. Null is only logged, and each caller returns at once on
     * null, so no task is scheduled.
     */
    private fun <T> requireListener(methodName: String, listener: T?): T? {
        if (listener == null) {
            LogHelper.e(LOG_TAG, "$methodName listener is null! caller must pass a valid listener.")
        }
        return listener
    }

    /**
     * Wraps the caller's listener so every callback is delivered through
     * [MainThreadDispatcher].
     */
    private fun <T> wrapListener(listener: ResultCallback<T>): ResultCallback<T> {
        // Every ResultCallback method forwards inside runOnThread with its arguments unchanged.
        // Internal code only ever calls this wrapper, never the caller's listener directly.
        return object : ResultCallback<T> {
            override fun onCancel() = runOnThread { listener.onCancel() }

            override fun onError(code: Int, msg: String, params: Map<String, Any?>?) =
                runOnThread { listener.onError(code, msg, params) }

            override fun onFailure(code: Int, msg: String) =
                runOnThread { listener.onFailure(code, msg) }

            override fun onSuccess(params: T) = runOnThread { listener.onSuccess(params) }
        }
    }

    private fun runOnThread(block: () -> Unit) {
        // Each delivery is handed to the MainThreadDispatcher singleton, whatever thread the
        // billing callback or handler task ran on.
        MainThreadDispatcher.getInstance().runOnMainThread {
            block()
        }
    }

    /**
     * Returns the fixed default text when the context is null, its applicationContext is null, or
     * resName is null or empty. Otherwise it looks the string up through ResourceUtils and keeps
     * the default if that throws.
     */
    private fun getErrorMessage(context: Context?, resName: String?): String {
        var errorMsg = "Error during purchase"
        val applicationContext = context?.applicationContext ?: return errorMsg
        if (resName.isNullOrEmpty()) return errorMsg
        try {
            // A null lookup makes !! throw a NullPointerException. The catch below handles it, so
            // the default text is returned.
            errorMsg = ResourceUtils.getString(applicationContext, resName)!!
        } catch (e: Exception) {
            LogHelper.exception(LOG_TAG, e)
        }
        return errorMsg
    }

    // Launch modes 1 and 2 map to the billing library's mode 2; anything else to 1.
    private fun mapLaunchMode(launchMode: Int): Int =
        when (launchMode) {
            1, 2 -> 2
            else -> 1
        }

    companion object {
        private const val LOG_TAG = "ExternalContentLinkManager"

        /**
         * Each BillingTask is built with one of these tags, so the three operation kinds carry
         * distinct labels.
         */
        private const val AVAILABLE_TAG = "EXTERNAL_CONTENT_LINK_AVAILABLE_TAG"
        private const val TOKEN_TAG = "EXTERNAL_CONTENT_LINK_TOKEN_TAG"
        private const val LAUNCH_TAG = "EXTERNAL_CONTENT_LINK_LAUNCH_TAG"

        // Builds the ECL `BillingClient`: enables billing program 1 and opts into
        // auto service reconnection.
        private fun buildClient(context: Context): BillingClient =
            BillingClient.newBuilder(context)
                .enableBillingProgram(
                    EnableBillingProgramParams.newBuilder()
                        .setBillingProgram(1)
                        .build()
                )
                .enableAutoServiceReconnection()
                .build()

    }
}
