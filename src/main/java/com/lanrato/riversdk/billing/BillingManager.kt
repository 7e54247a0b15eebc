/*
 * Runs single and batch acknowledge and consume requests through the billing client held by
 * BillingManager, and passes every outcome back to that owner. Each task checks for a client,
 * builds request params from the purchase token, calls the client, and in the async callback logs
 * the response and hands the BillingResult to the owner's matching invoke…Result method. Failures
 * before a request reaches the library stop in run: single tasks call onFailure directly with a
 * stage code and a bracketed inner code. Batch tasks instead pass a null BillingResult plus those
 * codes to the owner's batch handler. Batch tasks take their maps, list and counter by reference,
 * so tasks built with the same objects write into one shared outcome.
 */
package com.lanrato.riversdk.billing

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.Pair
import android.util.SparseIntArray
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.InAppMessageResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.PackageUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.util.StringUtils
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * The task classes are nested, not inner, so each one gets its BillingManager explicitly as owner
 * and reaches back through it for the client, error texts and result handling.
 */
class BillingManager : PurchasesUpdatedListener {

    /**
     * Acknowledges one purchase and reports to the given listener; its tag is the same one
     * AcknowledgeAllTask uses.
     */
    class AcknowledgeTask(
        private val owner: BillingManager,
        private val safeListener: ResultCallback<Purchase>,
        private val purchase: Purchase,
    ) : BillingTask("ACKNOWLEDGE_TAG") {

        /**
         * Every acknowledge failure here uses stage code 20045, and the bracketed inner code names
         * the branch: 10050 means no client, 10061 means the params could not be built, and 10058
         * means the acknowledge call threw.
         */
        override fun run() {
            // The client is checked before building params, so a missing client fails at once with
            // 10050 and no builder work is done.
            if (owner.getBillingClient() == null) {
                LogHelper.e("BillingManagerV9", "acknowledgeAsync billingClient is null!")
                safeListener.onFailure(
                    20045,
                    "[10050]${owner.invokeGetErrorMessage("r1_gp_acknowledge_exception")}"
                )
                return
            }

            // runCatching catches anything the builder throws, and the return inside getOrElse
            // leaves run itself because getOrElse is inline, so no request is sent after this
            // failure.
            val params = runCatching {
                AcknowledgePurchaseParams
                    .newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            }.getOrElse { e ->
                LogHelper.exception("BillingManagerV9", e)
                LogHelper.e("BillingManagerV9", "acknowledgeAsync build AcknowledgePurchaseParams failed: ${e.message}")
                safeListener.onFailure(
                    20045,
                    "[10061]${owner.invokeGetErrorMessage("r1_gp_acknowledge_exception")}"
                )
                return
            }

            try {
                // The client is read again right before use so the request goes through a non-null
                // local; if it is null at this point, the same 10050 failure is reported.
                val billingClient = owner.getBillingClient()
                if (billingClient == null) {
                    LogHelper.e("BillingManagerV9", "acknowledgeAsync billingClient is null!")
                    safeListener.onFailure(
                        20045,
                        "[10050]${owner.invokeGetErrorMessage("r1_gp_acknowledge_exception")}"
                    )
                    return
                }
                // The callback runs later, when the library answers. Inside the lambda, this is
                // the AcknowledgeTask, so the owner receives the task that issued the request.
                billingClient.acknowledgePurchase(params) { billingResult ->
                    onAcknowledgeResult(
                        purchase = purchase,
                        owner = owner,
                        task = this,
                        safeListener = safeListener,
                        billingResult = billingResult
                    )
                }
            } catch (e: Exception) {
                // Only exceptions thrown while issuing the request end up here; a failing response
                // code comes through the callback instead and is judged by the owner.
                LogHelper.exception("BillingManagerV9", e)
                LogHelper.e("BillingManagerV9", "acknowledgeAsync threw exception: ${e.message}")
                safeListener.onFailure(
                    20045,
                    "[10058]${owner.invokeGetErrorMessage("r1_gp_acknowledge_exception")}"
                )
            }
        }

        /**
         * Logs the purchase JSON, the response code and the debug message, then leaves all success
         * and error handling to invokeAcknowledgeSingleResult; it calls nothing on the listener
         * itself.
         */
        private fun onAcknowledgeResult(
            purchase: Purchase,
            owner: BillingManager,
            task: AcknowledgeTask,
            safeListener: ResultCallback<Purchase>,
            billingResult: BillingResult
        ) {
            LogHelper.d(
                "BillingManagerV9",
                "acknowledge Purchase：${purchase.originalJson}"
            )
            LogHelper.d(
                "BillingManagerV9",
                "acknowledge Purchase finished. Response code: ${billingResult.responseCode}"
            )
            // When there is no debug message, the text null is logged in its place.
            LogHelper.d(
                "BillingManagerV9",
                "acknowledge Purchase finished. Response msg: ${billingResult.debugMessage ?: "null"}"
            )

            // The original purchase goes along with the result, so the owner can report which
            // purchase this response belongs to.
            owner.invokeAcknowledgeSingleResult(
                billingResult = billingResult,
                acknowledgeTask = task,
                originPurchase = purchase,
                listener = safeListener
            )
        }
    }

    /**
     * Follows the same flow as AcknowledgeTask but calls consumeAsync. Failures use stage code
     * 20040 with inner code 10050 for no client, 10061 when the params could not be built, and
     * 10057 when the consume call threw.
     */
    class ConsumeTask(
        private val owner: BillingManager,
        private val safeListener: ResultCallback<Purchase>,
        private val purchase: Purchase
    ) : BillingTask("CONSUME_TASK") {

        override fun run() {
            // A missing client fails fast with 10050 before any params are built.
            if (owner.getBillingClient() == null) {
                LogHelper.e("BillingManagerV9", "consumeAsync billingClient is null!")
                safeListener.onFailure(
                    20040,
                    "[10050]${owner.invokeGetErrorMessage("r1_gp_consume_exception")}"
                )
                return
            }

            // A builder failure is reported as 10061, and the inline getOrElse returns from run,
            // so consumeAsync is never reached.
            val params = runCatching {
                ConsumeParams
                    .newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            }.getOrElse { e ->
                LogHelper.exception("BillingManagerV9", e)
                LogHelper.e("BillingManagerV9", "consumeAsync build ConsumeParams failed: ${e.message}")
                safeListener.onFailure(
                    20040,
                    "[10061]${owner.invokeGetErrorMessage("r1_gp_consume_exception")}"
                )
                return
            }

            try {
                // The client is read again into a local so the call below uses a non-null
                // reference; if it is null now, 10050 is reported again.
                val billingClient = owner.getBillingClient()
                if (billingClient == null) {
                    LogHelper.e("BillingManagerV9", "consumeAsync billingClient is null!")
                    safeListener.onFailure(
                        20040,
                        "[10050]${owner.invokeGetErrorMessage("r1_gp_consume_exception")}"
                    )
                    return
                }
                // The consume callback also hands back a token, which is forwarded as
                // purchaseToken; this in the lambda is the ConsumeTask itself.
                billingClient.consumeAsync(params) { billingResult, outToken ->
                    onConsumeResult(
                        purchase = purchase,
                        owner = owner,
                        task = this,
                        safeListener = safeListener,
                        billingResult = billingResult,
                        purchaseToken = outToken
                    )
                }
            } catch (e: Exception) {
                // This is reached only when issuing consumeAsync throws; error response codes
                // arrive through the callback and go to the owner.
                LogHelper.exception("BillingManagerV9", e)
                LogHelper.e("BillingManagerV9", "consumeAsync threw exception: ${e.message}")
                safeListener.onFailure(
                    20040,
                    "[10057]${owner.invokeGetErrorMessage("r1_gp_consume_exception")}"
                )
            }
        }

        /**
         * Logs the purchase and the response, then passes everything to invokeConsumeSingleResult.
         * The owner gets the original purchase, not the returned token.
         */
        private fun onConsumeResult(
            purchase: Purchase,
            owner: BillingManager,
            task: ConsumeTask,
            safeListener: ResultCallback<Purchase>,
            billingResult: BillingResult,
            purchaseToken: String
        ) {
            LogHelper.d(
                "BillingManagerV9",
                "Consume Purchase：${purchase.originalJson}"
            )
            LogHelper.d(
                "BillingManagerV9",
                "Consume Purchase finished. Response code: ${billingResult.responseCode}"
            )
            LogHelper.d(
                "BillingManagerV9",
                "Consume Purchase finished. Response msg: ${billingResult.debugMessage ?: "null"}"
            )

            // Success and failure are both decided by the owner from billingResult; this method
            // never calls the listener.
            owner.invokeConsumeSingleResult(
                billingResult = billingResult,
                consumeTask = task,
                originPurchase = purchase,
                listener = safeListener
            )
        }
    }

    /**
     * Acknowledges one purchase as part of a batch. failMap, succList, ackResult and remaining are
     * held by reference, so every task built with the same objects feeds one shared result.
     * invokeAcknowledgeBatchResult decides how these are filled and when the listener hears about
     * it.
     */
    class AcknowledgeAllTask(
        private val owner: BillingManager,
        private val purchase: Purchase,
        private val failMap: MutableMap<Purchase, BillingError>,
        private val succList: MutableList<Purchase>,
        private val ackResult: MutableMap<String, Any?>,
        private val remaining: java.util.concurrent.atomic.AtomicInteger,
        private val listener: ResultCallback<Map<String, Any?>>
    ) : BillingTask("ACKNOWLEDGE_TAG") {

        /**
         * Each way out of run leads to one invokeAcknowledgeBatchResult call for this purchase.
         * Failures call it directly with billingResult null, status 20045 and an errCode of 10050,
         * 10061 or 10058. The library callback calls it with the real result and no codes.
         */
        override fun run() {
            if (owner.getBillingClient() == null) {
                LogHelper.e("BillingManagerV9", "acknowledgeAsync billingClient is null!")
                // Unlike the single task, the listener is not called here; the batch handler
                // receives the failure together with the shared collections, so it can record it
                // alongside the other purchases.
                owner.invokeAcknowledgeBatchResult(
                    billingResult = null,
                    acknowledgeTask = this,
                    purchase = purchase,
                    failMap = failMap,
                    succList = succList,
                    ackResult = ackResult,
                    remaining = remaining,
                    listener = listener,
                    status = 20045,
                    errCode = 10050
                )
                return
            }

            // If the params cannot be built, errCode 10061 marks the failure, and the return
            // inside the inline getOrElse exits run without sending anything.
            val params = runCatching {
                AcknowledgePurchaseParams
                    .newBuilder()
                    .setPurchaseToken(purchase.purchaseToken ?: "")
                    .build()
            }.getOrElse { e ->
                LogHelper.exception("BillingManagerV9", e)
                LogHelper.e("BillingManagerV9", "acknowledgeAsync build AcknowledgePurchaseParams failed: ${e.message}")
                owner.invokeAcknowledgeBatchResult(
                    billingResult = null,
                    acknowledgeTask = this,
                    purchase = purchase,
                    failMap = failMap,
                    succList = succList,
                    ackResult = ackResult,
                    remaining = remaining,
                    listener = listener,
                    status = 20045,
                    errCode = 10061
                )
                return
            }

            try {
                // The client is read again into a non-null local for the call; if it is null at
                // this point, the failure is passed to the batch handler with errCode 10050.
                val billingClient = owner.getBillingClient()
                if (billingClient == null) {
                    LogHelper.e("BillingManagerV9", "acknowledgeAsync billingClient is null!")
                    owner.invokeAcknowledgeBatchResult(
                        billingResult = null,
                        acknowledgeTask = this,
                        purchase = purchase,
                        failMap = failMap,
                        succList = succList,
                        ackResult = ackResult,
                        remaining = remaining,
                        listener = listener,
                        status = 20045,
                        errCode = 10050
                    )
                    return
                }
                // this inside the lambda is the AcknowledgeAllTask, and all shared batch state is
                // forwarded unchanged with the library's result.
                billingClient.acknowledgePurchase(params) { billingResult ->
                    onAcknowledgeAllResult(
                        purchase = purchase,
                        owner = owner,
                        task = this,
                        failMap = failMap,
                        succList = succList,
                        ackResult = ackResult,
                        remaining = remaining,
                        listener = listener,
                        billingResult = billingResult
                    )
                }
            } catch (e: Exception) {
                // Only exceptions thrown while issuing the request reach this catch; they are
                // reported for this purchase with errCode 10058.
                LogHelper.exception("BillingManagerV9", e)
                LogHelper.e("BillingManagerV9", "acknowledgeAsync threw exception: ${e.message}")
                owner.invokeAcknowledgeBatchResult(
                    billingResult = null,
                    acknowledgeTask = this,
                    purchase = purchase,
                    failMap = failMap,
                    succList = succList,
                    ackResult = ackResult,
                    remaining = remaining,
                    listener = listener,
                    status = 20045,
                    errCode = 10058
                )
            }
        }

        /**
         * Logs and forwards only. It leaves out status and errCode, unlike every failure call in
         * run, so the handler works from the real billingResult.
         */
        private fun onAcknowledgeAllResult(
            purchase: Purchase,
            owner: BillingManager,
            task: AcknowledgeAllTask,
            failMap: MutableMap<Purchase, BillingError>,
            succList: MutableList<Purchase>,
            ackResult: MutableMap<String, Any?>,
            remaining: java.util.concurrent.atomic.AtomicInteger,
            listener: ResultCallback<Map<String, Any?>>,
            billingResult: BillingResult
        ) {
            // The full purchase JSON is logged at debug level next to the response code and
            // message.
            LogHelper.d(
                "BillingManagerV9",
                "Acknowledge Purchase：${purchase.originalJson}"
            )
            LogHelper.d(
                "BillingManagerV9",
                "Acknowledge Purchase finished. Response code: ${billingResult.responseCode}"
            )
            LogHelper.d(
                "BillingManagerV9",
                "Acknowledge Purchase finished. Response msg: ${billingResult.debugMessage ?: "null"}"
            )

            // The same failMap, succList, ackResult and remaining given to this task go back to
            // the owner, which is where the per-purchase outcome is merged.
            owner.invokeAcknowledgeBatchResult(
                billingResult = billingResult,
                acknowledgeTask = task,
                purchase = purchase,
                failMap = failMap,
                succList = succList,
                ackResult = ackResult,
                remaining = remaining,
                listener = listener
            )
        }
    }

    /**
     * Batch counterpart of ConsumeTask. It shares maps, the list and the counter in the same way
     * as AcknowledgeAllTask, and reports through invokeConsumeBatchResult with status 20040 and
     * errCode 10050, 10061 or 10057.
     */
    class ConsumeAllTask(
        private val owner: BillingManager,
        private val purchase: Purchase,
        private val failMap: MutableMap<Purchase, BillingError>,
        private val succList: MutableList<Purchase>,
        private val consumeResult: MutableMap<String, Any?>,
        private val remaining: java.util.concurrent.atomic.AtomicInteger,
        private val listener: ResultCallback<Map<String, Any?>>
    ) : BillingTask("CONSUME_TASK") {

        /**
         * Each exit gives one invokeConsumeBatchResult call for this purchase: directly with a
         * null billingResult and codes, or from the consume callback with the real result.
         */
        override fun run() {
            if (owner.getBillingClient() == null) {
                LogHelper.e("BillingManagerV9", "consumeAsync billingClient is null!")
                // A missing client goes into the batch result with errCode 10050 instead of
                // stopping the whole batch.
                owner.invokeConsumeBatchResult(
                    billingResult = null,
                    consumeTask = this,
                    purchase = purchase,
                    failMap = failMap,
                    succList = succList,
                    consumeResult = consumeResult,
                    remaining = remaining,
                    listener = listener,
                    status = 20040,
                    errCode = 10050
                )
                return
            }

            // Here the token is passed to the builder as is; a builder failure is reported as
            // errCode 10061, and the inline return ends run.
            val params = runCatching {
                ConsumeParams
                    .newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            }.getOrElse { e ->
                LogHelper.exception("BillingManagerV9", e)
                LogHelper.e("BillingManagerV9", "consumeAsync build ConsumeParams failed: ${e.message}")
                owner.invokeConsumeBatchResult(
                    billingResult = null,
                    consumeTask = this,
                    purchase = purchase,
                    failMap = failMap,
                    succList = succList,
                    consumeResult = consumeResult,
                    remaining = remaining,
                    listener = listener,
                    status = 20040,
                    errCode = 10061
                )
                return
            }

            try {
                // The client is read again for a non-null local; if it is null now, the purchase
                // is reported with 10050.
                val billingClient = owner.getBillingClient()
                if (billingClient == null) {
                    LogHelper.e("BillingManagerV9", "consumeAsync billingClient is null!")
                    owner.invokeConsumeBatchResult(
                        billingResult = null,
                        consumeTask = this,
                        purchase = purchase,
                        failMap = failMap,
                        succList = succList,
                        consumeResult = consumeResult,
                        remaining = remaining,
                        listener = listener,
                        status = 20040,
                        errCode = 10050
                    )
                    return
                }
                // The lambda's this is the ConsumeAllTask. The token it receives is passed on as
                // purchaseToken, but the owner is given the original purchase.
                billingClient.consumeAsync(params) { billingResult, outToken ->
                    onConsumeAllResult(
                        purchase = purchase,
                        owner = owner,
                        task = this,
                        failMap = failMap,
                        succList = succList,
                        consumeResult = consumeResult,
                        remaining = remaining,
                        listener = listener,
                        billingResult = billingResult,
                        purchaseToken = outToken
                    )
                }
            } catch (e: Exception) {
                // An exception while issuing consumeAsync is reported for this purchase with
                // errCode 10057, so the batch still gets an answer for it.
                LogHelper.exception("BillingManagerV9", e)
                LogHelper.e("BillingManagerV9", "consumeAsync threw exception: ${e.message}")
                owner.invokeConsumeBatchResult(
                    billingResult = null,
                    consumeTask = this,
                    purchase = purchase,
                    failMap = failMap,
                    succList = succList,
                    consumeResult = consumeResult,
                    remaining = remaining,
                    listener = listener,
                    status = 20040,
                    errCode = 10057
                )
            }
        }

        /**
         * Logs the purchase and the library response, then forwards the shared batch state. No
         * status or errCode is passed, so the handler judges the outcome from billingResult alone.
         */
        private fun onConsumeAllResult(
            purchase: Purchase,
            owner: BillingManager,
            task: ConsumeAllTask,
            failMap: MutableMap<Purchase, BillingError>,
            succList: MutableList<Purchase>,
            consumeResult: MutableMap<String, Any?>,
            remaining: java.util.concurrent.atomic.AtomicInteger,
            listener: ResultCallback<Map<String, Any?>>,
            billingResult: BillingResult,
            purchaseToken: String
        ) {
            LogHelper.d(
                "BillingManagerV9",
                "Consume Purchase：${purchase.originalJson}"
            )
            LogHelper.d(
                "BillingManagerV9",
                "Consume Purchase finished. Response code: ${billingResult.responseCode}"
            )
            // When there is no debug message, the text null is logged.
            LogHelper.d(
                "BillingManagerV9",
                "Consume Purchase finished. Response msg: ${billingResult.debugMessage ?: "null"}"
            )

            // The owner receives this task and the shared collections, so it can merge this
            // purchase's result with the rest of the batch.
            owner.invokeConsumeBatchResult(
                billingResult = billingResult,
                consumeTask = task,
                purchase = purchase,
                failMap = failMap,
                succList = succList,
                consumeResult = consumeResult,
                remaining = remaining,
                listener = listener
            )
        }
    }

    companion object {
        private const val SERVICE_CONN_TAG = "BillingServiceConn"
        private const val MANAGER_TAG = "BillingManagerV9"

        private const val INTERNAL_ERROR_CODE = -101
        private const val SUCCESS_CODE = 1
        private const val INIT_TASK_TAG = "INIT_TASK"
        private const val SUBS_SUPPORT_TASK_NAME = "SUBS_SUPPORT_TAG"
        private const val QUERY_PURCHASE_TASK_NAME = "QUERY_PURCHASE_TASK"
        private const val QUERY_PRODUCT_TASK_NAME = "QUERY_PRODUCT_TASK"
        private const val QUERY_PRODUCTLIST_TASK_NAME = "QUERY_PRODUCTLIST_TAG"
        private const val LAUNCH_FLOW_TASK_NAME = "LAUNCH_FLOW_TASK"
        private const val CONSUME_TASK_NAME = "CONSUME_TASK"
        private const val ACKNOWLEDGE_TASK_NAME = "ACKNOWLEDGE_TAG"
        private const val SHOW_IN_APP_TASK_NAME = "SHOW_IN_APP_MESSAGES_TAG"
        private const val GET_BILLING_CONFIG_TASK_NAME = "GET_BILLING_CONFIG_TAG"
        private const val CONNECT_GUARD_TASK_NAME = "CONNECT_GUARD_TAG"

        private val RETRY_LIMITS = SparseIntArray().apply {
            put(BillingClient.BillingResponseCode.SERVICE_TIMEOUT, 1)
        }

        private val INTERNAL_ERROR_RESULT = BillingResult.newBuilder()
            .setResponseCode(INTERNAL_ERROR_CODE)
            .setDebugMessage("An internal error occurred.")
            .build()

        //  BillingClient.BillingResponseCode.ITEM_UNAVAILABLE => 4
        @JvmField
        val NOT_AVAILABLE_RESULT: BillingResult = BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
            .setDebugMessage("Requested product is not available for purchase.")
            .build()

        //  BillingClient.BillingResponseCode.SERVICE_DISCONNECTED => -1
        private val DISCONNECTED_RESULT = BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
            .setDebugMessage("Service connection is disconnected.")
            .build()
    }

    private val connectionRetrier = AltBillingManager()
    private val serviceSetupHelper = ExternalContentLinkManager()
    private var billingClient:BillingClient? = null
    private var serviceConnection: BillingServiceConnection? = null
    private var appContext: Context? = null
    private var apiKey: String = ""
    private var productDetails: ProductDetails? = null
    private var purchaseListener: ResultCallback<Purchase>? = null
    private var pendingTask: BillingTask? = null
    private var pendingBatchCallback: (() -> Unit)? = null
    private val retryCounts = HashMap<Pair<String, Int>, Int>()
    private val connectGuard = AtomicBoolean(false)

    private fun isServiceConnected(): Boolean {
        return serviceConnection?.isServiceConnected == true
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        LogHelper.d(MANAGER_TAG, "Purchase Updated. Response code: " + billingResult.responseCode)
        LogHelper.d(MANAGER_TAG, "Purchase Updated. Response msg: " + billingResult.debugMessage)
        LogHelper.d(MANAGER_TAG, "Purchase Updated. purchases list: " + StringUtils.stringify(purchases))
        purchaseListener?.also { listener ->
            val runnable = pendingTask
            // 唤起商店时遇到可重试的错误则重试
            if(runnable != null && LAUNCH_FLOW_TASK_NAME.equals(runnable.tag) && retryIfNeeded(runnable, billingResult)) {
                return
            }
            if (!isResultOk(billingResult)) {
                val billingErrorMsg = if (StringUtils.isNotEmpty(billingResult.debugMessage)) {
                    billingResult.debugMessage
                } else {
                    BillingError.messageOf(billingResult.responseCode)
                }
                val msg = "[" + billingResult.responseCode + "]" + billingErrorMsg
                LogHelper.w(
                    MANAGER_TAG,
                    "Purchase Updated. billingResult is failed!!! msg=$msg"
                )
                listener.onFailure(20030, msg)
                return
            }

            if (purchases.isNullOrEmpty()) {
                LogHelper.w(
                    MANAGER_TAG,
                    "Purchase Updated. billingResult is failed!!! purchases list is empty!!!"
                )
                listener.onFailure(
                    20030,
                    "[10052]${getLocalizedError("r1_gp_billing_exception")}"
                )
                return
            }
            //遍历purchases
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        }
    }

    private fun disposeServiceConnection() {
        serviceConnection?.also { invalidConnection ->
            invalidConnection.markInvalid()
            serviceConnection = null
        }
    }

    /**
     * 获取当前用户所有已完成的app内的购买的订单
     */
    fun queryInAppPurchases(context: Context?, listener: ResultCallback<List<Purchase>>?) {
        whenListenerAvailable("queryInAppPurchases", listener) { resultListener ->
            queryPurchases(context, BillingClient.ProductType.INAPP, resultListener)
        }
    }

    /**
     * 获取当前用户所有已完成的订阅购买的订单
     */
    fun querySubsPurchases(context: Context?, listener: ResultCallback<List<Purchase>>?) {
        whenListenerAvailable("querySubsPurchases", listener) { resultListener ->
            queryPurchases(context, BillingClient.ProductType.SUBS, resultListener)
        }
    }

    private fun isGooglePlayServicesAvailable(context: Context): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context)
        return resultCode == ConnectionResult.SUCCESS
    }

    /**
     * 获取google play是否支持订阅
     * @param context  当前调用的activity
     * @param listener
     */
    fun isSubscriptionsSupported(context: Context?, listener: ResultCallback<Int>?) {
        whenListenerAvailable("isSubscriptionsSupported", listener) { resultListener ->
            if (context != null) {
                context.applicationContext?.let { androidContext ->
                    appContext = androidContext
                }
            }
            executeServiceRequest(context, object :
                    BillingTask(SUBS_SUPPORT_TASK_NAME) {
                    override fun run() {
                        if (billingClient == null) {
                            LogHelper.e(
                                MANAGER_TAG,
                                "isSubscriptionsSupported billingClient is null!"
                            )
                            resultListener.onFailure(20031,
                                    "[10050]" + getLocalizedError("")
                            )
                            return
                        }

                        val billingResult = billingClient?.isFeatureSupported(
                                BillingClient.FeatureType.SUBSCRIPTIONS
                        )
                        if (billingResult == null) {
                            LogHelper.e(
                                    MANAGER_TAG,
                                    "isSubscriptionsSupported return billingResult is null!!!"
                            )
                            resultListener.onFailure(20031,
                                    "[10051]${getLocalizedError("")}"
                            )
                            return
                        }
                        LogHelper.w(
                                MANAGER_TAG,
                                "isSubscriptionsSupported response: " + billingResult.responseCode + " msg:" + billingResult.debugMessage
                        )
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            resultListener.onSuccess(1)
                        } else {
                            val errorMsg = BillingError.messageOf(billingResult.responseCode)
                            val msg = "[" + billingResult.responseCode + "]" + errorMsg
                            LogHelper.e(
                                MANAGER_TAG,
                                "isSubscriptionsSupported failed!!! msg=$msg"
                            )
                            if (retryIfNeeded(this, billingResult)) {
                                return
                            }
                            resultListener.onFailure(
                                    20031,
                                    msg
                            )
                        }
                    }
                }
            )
        }
    }

    fun destroyServiceSetup() {
        serviceSetupHelper.dispose()
    }


    private fun queryPurchases(
        context: Context?,
        itemType: String,
        listener: ResultCallback<List<Purchase>>
    ) {
        LogHelper.i(MANAGER_TAG, context, itemType, listener)
        if (context != null) {
            context.applicationContext?.let { androidContext ->
                appContext = androidContext
            }
        }
        executeServiceRequest(context, object :
                BillingTask(QUERY_PURCHASE_TASK_NAME) {
                override fun run() {
                    if (billingClient == null) {
                        LogHelper.e(MANAGER_TAG, "queryPurchases billingClient is null!")
                        listener.onFailure(
                            20010,
                            "[10050]" + getLocalizedError("r1_gp_query_exception")
                        )

                        return
                    }
                    queryPurchasesAsync(
                            this,
                            itemType,
                            listener
                    )
                }
            })
    }

    private inline fun <T> whenListenerAvailable(operationName: String, listener: T?, block: (T) -> Unit) {
        listener?.let(block) ?: LogHelper.e(
                MANAGER_TAG,
                "$operationName listener is null! caller must pass a valid listener."
        )
    }


    private fun getLocalizedError(resName: String?): String {
        val context = appContext ?: return "Error during purchase"

        val defaultMsg = "Error during purchase"
        if (resName.isNullOrEmpty()) {
            return defaultMsg
        }
        var localizedError = defaultMsg
        try {
            localizedError = ResourceUtils.getString(
                context,
                resName
            )
        } catch (e: Exception) {
            LogHelper.exception(MANAGER_TAG, e)
            e.printStackTrace()
        }
        return localizedError
    }

    /**
     * 初始化billingClient
     */
    /**
     * Connects again with the key init was given, and reports as init does.
     */
    fun checkConnection(context: Context?, listener: ResultCallback<Int>?) = init(context, apiKey, listener)

    fun init(context: Context?, apiKey: String?, listener: ResultCallback<Int>?) {
        whenListenerAvailable("init", listener) { resultListener ->
            if (apiKey.isNullOrBlank()) {
                LogHelper.e(
                        MANAGER_TAG,
                        "init googleApiKey is null/blank! using empty key will skip signature verification"
                )
            }
            if (billingClient != null && isServiceConnected() && billingClient?.isReady == true) {
                LogHelper.d(MANAGER_TAG, "Already setup.")
                resultListener.onSuccess(SUCCESS_CODE)
                return
            }
            LogHelper.d(MANAGER_TAG, "Creating Billing client.")
            val androidContext = context?.applicationContext
            if (androidContext == null) {
                LogHelper.e(MANAGER_TAG, "init failed!!! context is null")
                resultListener.onFailure(20000,
                        "[10052]" + getLocalizedError(null)
                )
                return
            }

            appContext = androidContext
            this.apiKey = apiKey.orEmpty()
            billingClient = buildBillingClient(androidContext)
            LogHelper.d(MANAGER_TAG, "Starting setup.")

            // Start a connection to Google Play. This will call the onBillingSetupFinished() callback when setup is complete
            startServiceConnection(object :
                    BillingTask(INIT_TASK_TAG) {
                    override fun run() {
                        val billingResult = result
                        if (billingResult == null) {
                            LogHelper.e(
                                    MANAGER_TAG,
                                    "startServiceConnection billingResult is null!!!"
                            )
                            resultListener.onFailure(20000,
                                    "[10051]" + getLocalizedError("r1_gp_init_exception")
                            )
                            return
                        }
                        if (isResultOk(billingResult)) {
                            LogHelper.e(
                                    MANAGER_TAG,
                                    "startServiceConnection success!!!"
                            )
                            resultListener.onSuccess(SUCCESS_CODE)
                        } else {
                            val errorMsg = BillingError.messageOf(billingResult.responseCode)
                            val msg = "[" + billingResult.responseCode + "]" + errorMsg
                            LogHelper.e(
                                    MANAGER_TAG,
                                    "startServiceConnection failed!!! msg=$msg"
                            )
                            if (retryIfNeeded(this, billingResult)) {
                                return
                            }
                            resultListener.onFailure(
                                    20000,
                                    msg
                            )
                            logPlayServicesStatus(androidContext, billingResult.responseCode)
                        }
                    }
                }
            )

        }
    }


    fun consumeAsync(
        context: Context?,
        purchaseList: List<Purchase>?,
        listener: ResultCallback<Map<String, Any?>>?
    ) {
        whenListenerAvailable("consumeAsync", listener) { resultListener ->
            LogHelper.i(MANAGER_TAG, context, purchaseList, resultListener)
            if (context != null) {
                context.applicationContext?.let { androidContext ->
                    appContext = androidContext
                }
            }

            if (purchaseList.isNullOrEmpty()) {
                LogHelper.d(MANAGER_TAG, "consumeAsync purchaseList is null or empty, return empty success.")
                resultListener.onSuccess(
                        hashMapOf(
                                "consume_fail_map" to HashMap<Purchase, BillingError>(),
                                "consume_succ_list" to ArrayList<Purchase>()
                        )
                )
                return
            }

            val consumeFailMap = HashMap<Purchase, BillingError>()
            val consumeSuccList = ArrayList<Purchase>()
            val consumeResult = HashMap<String, Any?>()
            val remainingCount = AtomicInteger(purchaseList.size)

            val tasks = ArrayList<BillingTask>(purchaseList.size)
            for (purchase in purchaseList) {
                tasks.add(
                    createConsumeTask(
                        context,
                        purchase,
                        consumeFailMap,
                        consumeSuccList,
                        consumeResult,
                        remainingCount,
                        resultListener
                    )
                )
            }

            runBatchWhenConnected(
                context = context,
                listener = resultListener,
                onFail = {
                    val error =
                        BillingError.of(10050, "[10050]billing service connect failed")
                    purchaseList.forEach { purchase ->
                        consumeFailMap[purchase] = error
                    }
                    consumeResult["consume_fail_map"] = consumeFailMap
                    consumeResult["consume_succ_list"] = consumeSuccList
                    resultListener.onSuccess(consumeResult)
                },
                onConnected = {
                    tasks.forEachIndexed { index, task ->
                        val purchase = purchaseList[index]
                        if (billingClient?.isReady == true && isServiceConnected()) {
                            task.run()
                        } else {
                            LogHelper.w(
                                MANAGER_TAG,
                                "consumeAsync connection lost, fallback to per-item failure for purchase[$index]"
                            )
                            handleConsumeBatchResult(
                                null,
                                task,
                                purchase,
                                consumeFailMap,
                                consumeSuccList,
                                consumeResult,
                                remainingCount,
                                resultListener,
                                20040,
                                10050
                            )
                        }
                    }
                }
            )
        }
    }


    private fun logPlayServicesStatus(context: Context, billingResultCode: Int) {
        if (BillingClient.BillingResponseCode.BILLING_UNAVAILABLE == billingResultCode) {
            LogHelper.d(
                MANAGER_TAG,
                "google play service is " + isGooglePlayServicesAvailable(context) + "，谷歌商店版本=" + PackageUtil.getGooglePlayStoreVersion(context) + "，谷歌服务版本=" + PackageUtil.getGooglePlayServicesVersion(
                    context
                )
            )
        }
    }

    private fun startServiceConnection(runnable: BillingTask) {
        pendingTask = runnable
        val readyBillingClient = billingClient
        if (readyBillingClient == null) {
            LogHelper.d(
                MANAGER_TAG,
                "startServiceConnection failed because the billClient is null!!!. the next task is " + runnable.tag
            )
            if (pendingTask != null) {
                pendingTask!!.run() //此时任务的result为null,由任务自身回调错误信息
            }
        } else {
            disposeServiceConnection()
            val connection = BillingServiceConnection(runnable)
            serviceConnection = connection
            try {
                readyBillingClient.startConnection(connection)
            } catch (exception: Exception) {
                LogHelper.exception(MANAGER_TAG, exception)
                LogHelper.e(
                    MANAGER_TAG,
                    "startConnection threw exception: ${exception.message}"
                )
                connection.markInvalid()
                serviceConnection = null
                runnable.run()
            }
        }
    }


    private fun createConsumeTask(
        context: Context?,
        purchase: Purchase,
        failMap: MutableMap<Purchase, BillingError>,
        succList: MutableList<Purchase>,
        consumeResult: MutableMap<String, Any?>,
        remaining: AtomicInteger,
        listener: ResultCallback<Map<String, Any?>>
    ): BillingTask {
        return ConsumeAllTask(this, purchase, failMap, succList, consumeResult, remaining, listener)
    }

    fun consumePurchase(
        context: Context?,
        purchase: Purchase?,
        listener: ResultCallback<Purchase>?
    ) {
        whenListenerAvailable("consumeAsync", listener) { resultListener ->
            LogHelper.d(MANAGER_TAG, "Start consume purchase flow.............")
            LogHelper.d(MANAGER_TAG, "Consume purchase flow. purchase:" + StringUtils.stringify(purchase))
            if (purchase == null) {
                LogHelper.d(MANAGER_TAG, "Consume purchase flow. purchase is null!!!!")
                handleConsumeSingleResult(null, null, null, resultListener)
                return
            }

            if (context != null) {
                context.applicationContext?.let { androidContext ->
                    appContext = androidContext
                }
            }
            executeServiceRequest(context, ConsumeTask(this, resultListener, purchase))
        }
    }


    private fun handleConsumeSingleResult(
        billingResult: BillingResult?,
        runnable: BillingTask?,
        purchase: Purchase?,
        listener: ResultCallback<Purchase>
    ) {
        LogHelper.i(MANAGER_TAG, billingResult, purchase, listener)
        if (purchase == null || billingResult == null) {
            LogHelper.e(
                MANAGER_TAG,
                "Consume purchase failed!!!! the BillingResult or Purchase is null!!!"
            )
            listener.onFailure(20040,
                    "[10051]${getLocalizedError("r1_gp_consume_exception")}"
            )
            return
        }
        if (retryIfNeeded(runnable, billingResult)) {
            return
        }
        if (isResultOk(billingResult)) {
            listener.onSuccess(purchase)
        } else {
            val billingError = BillingError.fromResponseCode(billingResult.responseCode)
            val msg = "[" + billingError.code + "]" + billingError.message
            listener.onFailure(billingError.code, msg)
        }

    }

    internal fun handleConsumeBatchResult(
        billingResult: BillingResult?,
        runnable: BillingTask?,
        purchase: Purchase?,
        failMap: MutableMap<Purchase, BillingError>,
        succList: MutableList<Purchase>,
        consumeResult: MutableMap<String, Any?>,
        remaining: AtomicInteger,
        listener: ResultCallback<Map<String, Any?>>,
        failureCode: Int = 0,
        failurePrefix: Int = 10051
    ) {
        LogHelper.i(
            MANAGER_TAG,
            billingResult,
            purchase,
            failMap,
            succList,
            consumeResult,
            listener
        )
        if (purchase == null || billingResult == null) {
            LogHelper.e(
                MANAGER_TAG,
                "Consume purchase failed!!!! the BillingResult or Purchase is null!!!"
            )
            if (purchase != null) {
                failMap[purchase] = BillingError.of(
                    failurePrefix,
                    "[$failurePrefix]${getLocalizedError("r1_gp_consume_exception")}"
                )
            }
            if (remaining.decrementAndGet() == 0) {
                consumeResult["consume_fail_map"] = failMap
                consumeResult["consume_succ_list"] = succList
                listener.onSuccess(consumeResult)
            }
            return
        }

        if (isResultOk(billingResult)) {
            succList.add(purchase)
        } else {
            failMap[purchase] = BillingError.of(
                billingResult.responseCode,
                "[" + billingResult.responseCode + "]" + BillingError.messageOf(billingResult.responseCode)
            )
        }
        if (remaining.decrementAndGet() == 0) {
            consumeResult["consume_fail_map"] = failMap
            consumeResult["consume_succ_list"] = succList
            listener.onSuccess(consumeResult)
        }
    }

    private fun queryPurchasesAsync(
        queryToExecute: BillingTask,
        itemType: String,
        listener: ResultCallback<List<Purchase>>
    ) {
        val queryPurchasesParams = QueryPurchasesParams.newBuilder()
            .setProductType(itemType)
            .build()

        val readyBillingClient = billingClient
        if (readyBillingClient == null) {
            LogHelper.e(MANAGER_TAG, "queryPurchaseAsync billingClient is null!")
            listener.onFailure(20010,
                    "[10050]${getLocalizedError("r1_gp_query_exception")}"
            )
            return
        }
        try {
            readyBillingClient.queryPurchasesAsync(queryPurchasesParams) { billingResult, purchases ->
                onQueryPurchasesFinished(queryToExecute, billingResult, purchases, listener)
            }
        } catch (exception: Exception) {
            LogHelper.exception(MANAGER_TAG, exception)
            LogHelper.e(
                MANAGER_TAG,
                "queryPurchaseAsync threw exception: ${exception.message}"
            )
            listener.onFailure(20010,
                    "[10056]${getLocalizedError("r1_gp_query_exception")}"
            )
        }
    }

    private fun onQueryPurchasesFinished(
        runnable: BillingTask,
        result: BillingResult?,
        purchaseList: List<Purchase>?,
        listener: ResultCallback<List<Purchase>>
    ) {
        LogHelper.i(MANAGER_TAG, "onQueryPurchasesFinished result=" + StringUtils.stringify(result))
        if (result == null) {
            LogHelper.e(MANAGER_TAG, "onQueryPurchasesFinished result is null!")
            listener.onFailure(20010,
                    "[10051]${getLocalizedError("r1_gp_query_exception")}"
            )

            return
        }
        LogHelper.d(MANAGER_TAG, "Query Purchases Finished Response code:" + result.responseCode)
        LogHelper.d(MANAGER_TAG, "Query Purchases Finished Response msg:" + result.debugMessage)
        LogHelper.d(
            MANAGER_TAG,
            "Query Purchases Finished purchases:" + StringUtils.stringify(purchaseList)
        )
        if (runnable != null && retryIfNeeded(runnable, result)) {
            return
        }
        if (!isResultOk(result)) {
            val billingErrorMsg = if (StringUtils.isNotEmpty(result.debugMessage)) {
                result.debugMessage
            } else {
                BillingError.messageOf(result.responseCode)
            }
            val msg = "[" + result.responseCode + "]" + billingErrorMsg
            LogHelper.w(MANAGER_TAG, "onQueryPurchasesFinished failed!!!msg=$msg")
            listener.onFailure(20010, msg)
            return
        }
        if (!purchaseList.isNullOrEmpty()) {
            listener.onSuccess(purchaseList)
        } else {
            listener.onSuccess(ArrayList(0))
        }
    }

    fun queryProducts(
        context: Context?,
        skuList: List<String>?,
        itemType: String?,
        listener: ResultCallback<List<ProductDetails>>?
    ) {
        whenListenerAvailable("queryProducts", listener) { resultListener ->
            LogHelper.i(MANAGER_TAG, context, skuList, itemType, resultListener)
            if (context != null) {
                context.applicationContext?.let { androidContext ->
                    appContext = androidContext
                }
            }
            executeServiceRequest(context, object :
                BillingTask(QUERY_PRODUCT_TASK_NAME) {
                override fun run() {
                    queryProductsInternal(this, false, skuList, itemType, resultListener)
                }
            })
        }
    }

    private fun queryProductsInternal(
        runnable: BillingTask,
        isFromQueryProductListApi: Boolean,
        skuList: List<String>?,
        itemType: String?,
        listener: ResultCallback<List<ProductDetails>>
    ) {
        val readyBillingClient = billingClient
        if (readyBillingClient == null) {
            LogHelper.e(MANAGER_TAG, "queryProducts billingClient is null!")
            if (isFromQueryProductListApi) {
                onProductDetailsFinished(appContext, runnable, skuList, itemType, INTERNAL_ERROR_RESULT, null, listener)
            } else {
                listener.onFailure(20010,
                        "[10050]${getLocalizedError("r1_gp_query_exception")}"
                )
            }
            return
        }
        if (skuList.isNullOrEmpty() || itemType.isNullOrEmpty()) {
            LogHelper.e(MANAGER_TAG, "queryProducts skuList or itemType is null/empty!")
            listener.onFailure(20010,
                    "[10052]${getLocalizedError("r1_gp_query_exception")}"
            )
            return

        }
        val products = toProductList(skuList, itemType)
        val params: QueryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build()
        try {
            readyBillingClient.queryProductDetailsAsync(params
            ) { billingResult: BillingResult, skuDetailsList: QueryProductDetailsResult ->
                onProductDetailsFinished(
                    appContext,
                    runnable, skuList, itemType, billingResult, runCatching { skuDetailsList.productDetailsList }.getOrNull(), listener
                )
            }
        } catch (exception: Exception) {
            LogHelper.exception(MANAGER_TAG, exception)
            LogHelper.e(
                MANAGER_TAG,
                "queryProductDetailsAsync threw exception: ${exception.message}"
            )
            listener.onFailure(20010,
                    "[10056]${getLocalizedError("r1_gp_query_exception")}"
            )
        }
    }

    /**
     * 将sku列表转换为查询参数,跳过空白的sku
     */
    private fun toProductList(skuList: List<String>, itemType: String): List<QueryProductDetailsParams.Product> {
        val products = ArrayList<QueryProductDetailsParams.Product>()
        for (skuId in skuList) {
            if (skuId.isBlank()) {
                LogHelper.w(MANAGER_TAG, "toProductList skip blank skuId")
                continue
            }
            try {
                val product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(skuId)
                    .setProductType(itemType)
                    .build()
                products.add(product)
            } catch (exception: Exception) {
                LogHelper.exception(MANAGER_TAG, exception)
                LogHelper.e(MANAGER_TAG, "toProductList failed to build product for sku=$skuId")
            }
        }

        return products
    }


    private fun onProductDetailsFinished(
        context: Context?,
        runnable: BillingTask,
        skuList: List<String>?,
        itemType: String?,
        billingResult: BillingResult?,
        productDetailsList: List<ProductDetails>?,
        listener: ResultCallback<List<ProductDetails>>?
    ) {
        LogHelper.d(MANAGER_TAG, "Query ProductDetails finished. Response code: " + billingResult?.responseCode)
        LogHelper.d(MANAGER_TAG, "Query ProductDetails finished. Response msg: " + (billingResult?.debugMessage ?: "null"))
        LogHelper.d(MANAGER_TAG, "Query ProductDetails finished. skuDetailsList: " + StringUtils.stringify(productDetailsList))
        if (listener == null) {
            return
        }
        if (billingResult == null) {
            LogHelper.e(MANAGER_TAG, "onProductDetailsResponse result is null!")
            listener.onFailure(20010,
                    "[10051]${getLocalizedError("r1_gp_query_exception")}"
            )

            return
        }
        if (retryIfNeeded(runnable, billingResult)) {
            return
        }
        if (!isResultOk(billingResult)) {
            val billingErrorMsg = if (StringUtils.isNotEmpty(billingResult.debugMessage)) {
                billingResult.debugMessage
            } else {
                BillingError.messageOf(billingResult.responseCode)
            }
            val msg = "[" + billingResult.responseCode + "]" + billingErrorMsg
            LogHelper.e(MANAGER_TAG, "queryProductDetails failed!!!msg=$msg")
            listener.onFailure(20010, msg)

            return
        }
        if (productDetailsList.isNullOrEmpty()) {

            LogHelper.e(
                MANAGER_TAG,
                "queryProductDetails success!! but not found the productIds！！！"
            )
            LogHelper.e(MANAGER_TAG, "queryProductDetails itemType=$itemType")
            LogHelper.e(MANAGER_TAG, "queryProductDetails skuList=" + StringUtils.stringify(skuList))
            listener.onFailure(20010,
                    "[4]" + getLocalizedError("r1_gp_product_id_not_exists")
            )
            return
        }

        listener.onSuccess(productDetailsList)
    }

    /**
     * 展示Google play应用内消息
     * @param activity  当前调用的activity
     * @param listener
     */
    fun showInAppMessages(activity: Activity?, listener: ResultCallback<InAppMessageResult>?) {
        whenListenerAvailable("showInAppMessages", listener) { resultListener ->
            LogHelper.d(MANAGER_TAG, "Start showInAppMessages.............")

            val inAppMessageTask = object :
                BillingTask(SHOW_IN_APP_TASK_NAME) {
                override fun run() {
                    if (billingClient == null) {
                        LogHelper.e(MANAGER_TAG, "showInAppMessages billingClient is null!")
                        resultListener.onFailure(20090, "[10050]${getLocalizedError("")}")
                        return
                    }
                    if (activity == null) {
                        LogHelper.e(MANAGER_TAG, "showInAppMessages activity is null!")
                        resultListener.onFailure(20090, "[10008]${getLocalizedError("")}")
                        return
                    }
                    val inAppMessageParams = InAppMessageParams.newBuilder()
                        .addAllInAppMessageCategoriesToShow()
                        .build()
                    try {
                        val readyBillingClient = billingClient
                        if (readyBillingClient == null) {
                            LogHelper.e(MANAGER_TAG, "showInAppMessages billingClient is null!")
                            resultListener.onFailure(20090, "[10050]${getLocalizedError("")}")
                            return
                        }
                        readyBillingClient.showInAppMessages(activity, inAppMessageParams
                        ) { inAppMessageResult ->
                            LogHelper.w(MANAGER_TAG, "onInAppMessageResponse responseCode: ${inAppMessageResult.responseCode}")
                            if (inAppMessageResult.responseCode == InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED) {
                                resultListener.onSuccess(inAppMessageResult)
                            } else {
                                resultListener.onFailure(20090, "[${inAppMessageResult.responseCode}]")
                            }
                        }
                    } catch (exception: Exception) {
                        LogHelper.exception(MANAGER_TAG, exception)
                        LogHelper.e(MANAGER_TAG, "showInAppMessages threw exception: ${exception.message}")
                        resultListener.onFailure(20090, "[10060]showInAppMessages exception: ${exception.message}")
                    }
                }
            }
            executeServiceRequest(appContext, inAppMessageTask)
        }
    }

    fun releaseConnectionRetrier() {
        connectionRetrier.dispose()
    }

    fun setupWithTimeout(context: Context?, listener: ResultCallback<Int>?, timeout: Long = 0) {
        serviceSetupHelper.checkAvailability(context, listener, timeout)
    }

    fun initServiceAsync(context: Context?, listener: ResultCallback<String>?) {
        serviceSetupHelper.createExternalContentLinkToken(context, listener)
    }

    fun isResultOk(billingResult: BillingResult?): Boolean {
        return billingResult?.responseCode == BillingClient.BillingResponseCode.OK
    }

    /**
     * 发起google play购买流程
     * @param activity  当前调用的activity
     * @param productDetails  想要购买的商品信息; 可通过queryProducts方法获取。
     * @param oldSku 需要替换的旧商品,仅用于日志
     * @param orderId 作为obfuscatedProfileId传给google play
     * @param accountId 作为obfuscatedAccountId传给google play
     * @param listener
     */
    fun launchPurchaseFlow(
        activity: Activity?,
        productDetails: ProductDetails?,
        oldSku: String?,
        orderId: String?,
        accountId: String?,
        listener: ResultCallback<Purchase>?
    ) {
        whenListenerAvailable("launchPurchaseFlow", listener) { resultListener ->
            LogHelper.d(MANAGER_TAG, "Start launching in-app purchase flow.............")
            LogHelper.d(MANAGER_TAG, "Launching in-app purchase flow. activity:$activity")
            LogHelper.d(
                MANAGER_TAG,
                "Launching in-app purchase flow. productDetails:" + StringUtils.stringify(productDetails)
            )
            LogHelper.d(
                MANAGER_TAG,
                "Launching in-app purchase flow. oldSku:" + StringUtils.stringify(oldSku)
            )
            LogHelper.d(
                MANAGER_TAG,
                "Launching in-app purchase flow. orderId:" + StringUtils.stringify(orderId)
            )
            LogHelper.d(
                MANAGER_TAG,
                "Launching in-app purchase flow. accountId:" + StringUtils.stringify(accountId)
            )
            LogHelper.d(MANAGER_TAG, "Launching in-app purchase flow. listener:$listener")
            if (activity != null) {
                activity.applicationContext?.let { androidContext ->
                    appContext = androidContext
                }
            }
            purchaseListener = resultListener
            this.productDetails = productDetails
            executeServiceRequest(appContext, object :
                BillingTask(LAUNCH_FLOW_TASK_NAME) {
                override fun run() {
                    //检查billingClient是否为null
                    if (billingClient == null) {
                        LogHelper.e(
                            MANAGER_TAG,
                            "launchPurchaseFlow billingClient is null!"
                        )
                        purchaseListener?.onFailure(20030,
                                "[10050]${getLocalizedError("r1_gp_billing_exception")}"
                        )

                        return
                    }
                    LogHelper.d(
                        MANAGER_TAG,
                        "Launching in-app purchase flow. Replace old SKU? " + (null != oldSku)
                    )
                    //检查productDetails是否为null
                    if (productDetails == null) {
                        LogHelper.e(
                            MANAGER_TAG,
                            "launchPurchaseFlow productDetails invalid!"
                        )
                        purchaseListener?.onFailure(20030,
                                "[10053]${getLocalizedError("r1_gp_billing_exception")}"
                        )
                        return
                    }
                    //检查activity是否为null
                    if (activity == null) {
                        LogHelper.e(
                            MANAGER_TAG,
                            "launchPurchaseFlow activity invalid!"
                        )
                        purchaseListener?.onFailure(20030,
                                "[10008]${getLocalizedError("r1_gp_billing_exception")}"
                        )
                        return
                    }

                    //构建subs参数
                    val productDetailsParams: ProductDetailsParams
                    if ((BillingClient.ProductType.SUBS == productDetails.productType)) {
                        var offerToken: String? = ""
                        val subscriptionOfferDetails =
                            productDetails.subscriptionOfferDetails
                        if (!subscriptionOfferDetails.isNullOrEmpty()) {
                            LogHelper.d(
                                MANAGER_TAG,
                                "Launching in-app purchase flow. ---------------SubscriptionOfferDetails-----------"
                            )
                            for (i in subscriptionOfferDetails.indices) {
                                val details = subscriptionOfferDetails[i]
                                LogHelper.d(
                                    MANAGER_TAG,
                                    "Launching in-app purchase flow. subscriptionOfferDetails[$i]: offerId:" + details.offerId + " offerToken:" + details.offerToken + " offerTags:" + details.offerTags + " basePlanId:" + details.basePlanId
                                )
                            }
                            offerToken = selectOfferToken(subscriptionOfferDetails)
                            if (offerToken == null) {
                                offerToken = subscriptionOfferDetails[0].offerToken
                            }
                        }
                        productDetailsParams = ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(offerToken!!)
                            .build()
                    } else {
                        productDetailsParams = ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
                    }


                    //构建flowParamsBuilder
                    val flowParamsBuilder = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(listOf(productDetailsParams))
                    if (accountId != null) {
                        flowParamsBuilder.setObfuscatedAccountId(accountId)
                    }
                    if (orderId != null) {
                        flowParamsBuilder.setObfuscatedProfileId(orderId)
                    }
                    val flowParams = flowParamsBuilder.build()
                    // Start the purchase UI flow
                    val readyBillingClient = billingClient
                    if (readyBillingClient == null) {
                        LogHelper.e(
                            MANAGER_TAG,
                            "launchBillingFlow billingClient is null!"
                        )
                        purchaseListener?.onFailure(20030,
                            "[10050]${getLocalizedError("r1_gp_billing_exception")}"
                        )
                        return
                    }
                    try {
                        readyBillingClient.launchBillingFlow(activity, flowParams)
                    } catch (exception: Exception) {
                        LogHelper.exception(MANAGER_TAG, exception)
                        LogHelper.e(
                            MANAGER_TAG,
                            "launchBillingFlow threw exception: ${exception.message}"
                        )
                        purchaseListener?.onFailure(20030,
                            "[10055]launchBillingFlow exception: ${exception.message}"
                        )
                    }
                }
            })
        }
    }

    /**
     * Google playstore Acknowledge Purchase Item
     */
    fun acknowledgePurchase(context: Context?, purchase: Purchase?, listener: ResultCallback<Purchase>?) {
        whenListenerAvailable("acknowledgeAsync", listener) { resultListener ->
            LogHelper.d(MANAGER_TAG, "Start acknowledge purchase flow.............")
            LogHelper.d(MANAGER_TAG, "acknowledge purchase flow. purchase:" + StringUtils.stringify(purchase))
            if (purchase == null) {
                LogHelper.d(MANAGER_TAG, "acknowledge purchase flow. purchase is null!!!!")
                handleAcknowledgeSingleResult(null, null, null, resultListener)
                return
            }

            if (context != null) {
                context.applicationContext?.let { androidContext ->
                    appContext = androidContext
                }
            }
            executeServiceRequest(context, AcknowledgeTask(this, resultListener, purchase))
        }
    }

    private fun handleAcknowledgeSingleResult(
        billingResult: BillingResult?,
        runnable: BillingTask?,
        purchase: Purchase?,
        listener: ResultCallback<Purchase>
    ) {
        LogHelper.i(MANAGER_TAG, billingResult, purchase, listener)
        if (purchase == null || billingResult == null) {
            LogHelper.e(
                MANAGER_TAG,
                "acknowledge purchase failed!!!! the BillingResult or Purchase is null!!!"
            )
            listener.onFailure(20045,
                    "[10051]${getLocalizedError("r1_gp_acknowledge_exception")}"
            )
            return
        }
        if (retryIfNeeded(runnable, billingResult)) {
            return
        }
        if (isResultOk(billingResult)) {
            listener.onSuccess(purchase)
        } else {
            val billingError = BillingError.fromResponseCode(billingResult.responseCode)
            val msg = "[" + billingError.code + "]" + billingError.message
            listener.onFailure(billingError.code, msg)
        }
    }

    /**
     * 同时确认多个订单
     * @param context  当前调用的activity
     * @param purchaseList 需要确认的订单的purchase
     * @param listener
     */
    fun acknowledgeAsync(context: Context?, purchaseList: List<Purchase>?, listener: ResultCallback<Map<String, Any?>>?) {
        whenListenerAvailable("acknowledgeAsync", listener) { resultListener ->
            LogHelper.i(MANAGER_TAG, context, purchaseList, resultListener)
            if (context != null) {
                context.applicationContext?.let { androidContext ->
                    appContext = androidContext
                }
            }
            if (purchaseList.isNullOrEmpty()) {
                LogHelper.d(MANAGER_TAG, "acknowledgeAsync purchaseList is null or empty, return empty success.")
                resultListener.onSuccess(
                        hashMapOf(
                                "consume_fail_map" to HashMap<Purchase, BillingError>(),
                                "consume_succ_list" to ArrayList<Purchase>()
                        )
                )
                return
            }

            val ackFailMap = HashMap<Purchase, BillingError>()
            val ackSuccList = ArrayList<Purchase>()
            val ackResult = HashMap<String, Any?>()
            val remainingCount = AtomicInteger(purchaseList.size)

            val tasks = ArrayList<BillingTask>(purchaseList.size)
            for (purchase in purchaseList) {
                tasks.add(createAcknowledgeTask(context, purchase, ackFailMap, ackSuccList, ackResult, remainingCount, resultListener))
            }

            runBatchWhenConnected(
                context = context,
                listener = resultListener,
                onFail = {
                    val error = BillingError.of(10050, "[10050]billing service connect failed")
                    purchaseList.forEach { purchase ->
                        ackFailMap[purchase] = error
                    }
                    ackResult["consume_fail_map"] = ackFailMap
                    ackResult["consume_succ_list"] = ackSuccList
                    resultListener.onSuccess(ackResult)
                },
                onConnected = {
                    tasks.forEachIndexed { index, task ->
                        val purchase = purchaseList[index]
                        if (billingClient?.isReady == true && isServiceConnected()) {
                            task.run()
                        } else {
                            LogHelper.w(
                                MANAGER_TAG,
                                "acknowledgeAsync connection lost, fallback to per-item failure for purchase[$index]"
                            )
                            handleAcknowledgeBatchResult(
                                null,
                                task,
                                purchase,
                                ackFailMap,
                                ackSuccList,
                                ackResult,
                                remainingCount,
                                resultListener,
                                20045,
                                10050
                            )
                        }
                    }
                }
            )
        }
    }

    private fun createAcknowledgeTask(
        context: Context?,
        purchase: Purchase,
        failMap: MutableMap<Purchase, BillingError>,
        succList: MutableList<Purchase>,
        ackResult: MutableMap<String, Any?>,
        remaining: AtomicInteger,
        listener: ResultCallback<Map<String, Any?>>
    ): BillingTask {
        return AcknowledgeAllTask(this, purchase, failMap, succList, ackResult, remaining, listener)
    }

    // The nested task classes reach the client, the error texts and the result handling of this
    // class under these names.
    internal fun getBillingClient(): BillingClient? = billingClient

    internal fun invokeGetErrorMessage(resName: String?): String = getLocalizedError(resName)

    internal fun invokeAcknowledgeSingleResult(billingResult: BillingResult?, acknowledgeTask: BillingTask?, originPurchase: Purchase?, listener: ResultCallback<Purchase>) =
        handleAcknowledgeSingleResult(billingResult, acknowledgeTask, originPurchase, listener)

    internal fun invokeConsumeSingleResult(billingResult: BillingResult?, consumeTask: BillingTask?, originPurchase: Purchase?, listener: ResultCallback<Purchase>) =
        handleConsumeSingleResult(billingResult, consumeTask, originPurchase, listener)

    internal fun invokeAcknowledgeBatchResult(
        billingResult: BillingResult?, acknowledgeTask: BillingTask?, purchase: Purchase?, failMap: MutableMap<Purchase, BillingError>, succList: MutableList<Purchase>,
        ackResult: MutableMap<String, Any?>, remaining: AtomicInteger, listener: ResultCallback<Map<String, Any?>>, status: Int = 0, errCode: Int = 10051
    ) = handleAcknowledgeBatchResult(billingResult, acknowledgeTask, purchase, failMap, succList, ackResult, remaining, listener, status, errCode)

    internal fun invokeConsumeBatchResult(
        billingResult: BillingResult?, consumeTask: BillingTask?, purchase: Purchase?, failMap: MutableMap<Purchase, BillingError>, succList: MutableList<Purchase>,
        consumeResult: MutableMap<String, Any?>, remaining: AtomicInteger, listener: ResultCallback<Map<String, Any?>>, status: Int = 0, errCode: Int = 10051
    ) = handleConsumeBatchResult(billingResult, consumeTask, purchase, failMap, succList, consumeResult, remaining, listener, status, errCode)

    internal fun handleAcknowledgeBatchResult(
        billingResult: BillingResult?,
        runnable: BillingTask?,
        purchase: Purchase?,
        failMap: MutableMap<Purchase, BillingError>,
        succList: MutableList<Purchase>,
        ackResult: MutableMap<String, Any?>,
        remaining: AtomicInteger,
        listener: ResultCallback<Map<String, Any?>>,
        failureCode: Int = 0,
        failurePrefix: Int = 10051
    ) {
        LogHelper.i(MANAGER_TAG, billingResult, purchase, failMap, succList, ackResult, listener)
        if (purchase == null || billingResult == null) {
            LogHelper.e(
                    MANAGER_TAG,
                    "Acknowledge purchase failed!!!! the BillingResult or Purchase is null!!!"
            )
            if (purchase != null) {
                failMap[purchase] = BillingError.of(
                        failurePrefix,
                        "[$failurePrefix]${getLocalizedError("r1_gp_acknowledge_exception")}"
                )
            }
            if (remaining.decrementAndGet() == 0) {
                ackResult["consume_fail_map"] = failMap
                ackResult["consume_succ_list"] = succList
                listener.onSuccess(ackResult)
            }
            return
        }

        if (isResultOk(billingResult)) {
            succList.add(purchase)
        } else {
            failMap[purchase] = BillingError.of(
                    billingResult.responseCode,
                    "[" + billingResult.responseCode + "]" + BillingError.messageOf(billingResult.responseCode)
            )
        }
        if (remaining.decrementAndGet() == 0) {
            ackResult["consume_fail_map"] = failMap
            ackResult["consume_succ_list"] = succList
            listener.onSuccess(ackResult)
        }
    }

    fun requestGoogleProductDetails(context: Context?, itemType: String?, skuList: List<String>?, listener: ResultCallback<List<ProductDetails>>?) {
        whenListenerAvailable("requestGoogleProductDetails", listener) { resultListener ->
            if (context != null) {
                context.applicationContext?.let { androidContext ->
                    appContext = androidContext
                }
            }
            executeServiceRequest(context, object :
                    BillingTask(QUERY_PRODUCTLIST_TASK_NAME) {
                    override fun run() {
                        queryProductsInternal(this, true, skuList, itemType, resultListener)
                    }
                }
            )
        }
    }/**
     * 获取Google play 计费信息
     * @param listener
     */
    fun getBillingConfig(listener: ResultCallback<BillingConfig>?) {
        whenListenerAvailable("getBillingConfig", listener) { resultListener ->
            LogHelper.d(MANAGER_TAG, "Start getBillingConfig.............")

            val configTask = object :
                BillingTask(GET_BILLING_CONFIG_TASK_NAME){
                override fun run() {
                    if (billingClient == null) {
                        LogHelper.e(MANAGER_TAG, "getBillingConfig billingClient is null!")
                        resultListener.onFailure(20095, "[10050]${getLocalizedError("")}")
                        return
                    }

                    val billingResult = billingClient?.isFeatureSupported("ggg")
                    if (billingResult == null) {
                        LogHelper.e(MANAGER_TAG, "getBillingConfig return billingResult is null!!!")
                        resultListener.onFailure(20095, "[10051]${getLocalizedError("")}")
                        return
                    }
                    LogHelper.w(MANAGER_TAG, "getBillingConfig response: ${billingResult.responseCode} msg:${billingResult.debugMessage}")
                    if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                        resultListener.onFailure(20095, "[${billingResult.responseCode}]${billingResult.debugMessage}")
                        return
                    }
                    val billingConfigParams = GetBillingConfigParams.newBuilder().build()
                    try {
                        val readyBillingClient = billingClient
                        if (readyBillingClient == null) {
                            LogHelper.e(MANAGER_TAG, "getBillingConfig billingClient is null!")
                            resultListener.onFailure(20095, "[10050]${getLocalizedError("")}")
                            return
                        }
                        readyBillingClient.getBillingConfigAsync(billingConfigParams
                        ) { billingResult, billingConfig ->
                            LogHelper.w(MANAGER_TAG, "onBillingConfigResponse response: ${billingResult.responseCode} msg:${billingResult.debugMessage}")
                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                if (billingConfig != null) {
                                    resultListener.onSuccess(billingConfig)
                                }else{
                                    val msg = "[${billingResult.responseCode}]billingConfig is null"
                                    LogHelper.e(MANAGER_TAG, "getBillingConfig failed!!! msg=$msg")
                                    resultListener.onFailure(20095, msg)
                                }
                            } else {
                                val errorMsg = BillingError.messageOf(billingResult.responseCode)
                                val msg = "[" + billingResult.responseCode + "]" + errorMsg
                                LogHelper.e(MANAGER_TAG, "getBillingConfig failed!!! msg=$msg")
                                resultListener.onFailure(20095, msg)
                            }
                        }
                    }
                    catch (exception: Exception) {
                        LogHelper.exception(MANAGER_TAG, exception)
                        LogHelper.e(MANAGER_TAG, "getBillingConfigAsync threw exception: ${exception.message}")
                        resultListener.onFailure(20095, "[10059]getBillingConfigAsync exception: ${exception.message}")
                    }
                }
            }
            executeServiceRequest(appContext,configTask)
        }
    }

    fun connectWithTimeout(context: Context?, listener: ResultCallback<Int>?, timeout: Long = 0) {
        connectionRetrier.checkAvailability(context, listener, timeout)
    }

    fun connectForActivity(activity: Activity?, listener: ResultCallback<Int>?) {
        connectionRetrier.showInformationDialog(activity, listener)
    }

    fun connectWithCallback(context: Context?, listener: ResultCallback<String>?) {
        connectionRetrier.createToken(context, listener)
    }
    fun launchDeepLink(activity: Activity?, finalUri: Uri?, linkType: Int, launchMode: Int, token: String, listener: ResultCallback<Int>?) {
        serviceSetupHelper.launchExternalContentLink(activity, finalUri, linkType, launchMode, token, listener)
    }

    private fun buildBillingClient(context: Context): BillingClient {
       return  BillingClient.newBuilder(context)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts()
                    .build()
            )
            .enableAutoServiceReconnection()
            .also { it.setListener(this) }
            .build()
    }

    private fun executeServiceRequest(context: Context?, runnable: BillingTask) {
        LogHelper.i(
            MANAGER_TAG, "executeServiceRequest context = " + StringUtils.stringify(context)
                    + " isServiceConnected = " + isServiceConnected()
                    + " billingClient.isReady = " + if (billingClient != null) {
                billingClient!!.isReady
            } else {
                false
            }
        )
        LogHelper.i(MANAGER_TAG, "executeServiceRequest runnable = " + runnable.tag)
        pendingTask = runnable
        if (billingClient != null && billingClient!!.isReady && isServiceConnected()) {
            runnable.run()
        } else {
            //如果检测到billingClient被release了,进行重新初始化
            if (billingClient == null && context != null) {
                billingClient = buildBillingClient(context)
            }
            //billing is not ready or service is not connected
            startServiceConnection(runnable)
        }
    }

    private fun runBatchWhenConnected(
        context: Context?,
        listener: ResultCallback<Map<String, Any?>>,
        onFail: () -> Unit,
        onConnected: () -> Unit
    ) {
        if (billingClient?.isReady == true && isServiceConnected()) {
            onConnected()
            return
        }

        if (billingClient == null) {
            billingClient = appContext?.let { buildBillingClient(it) }
        }

        pendingBatchCallback = onFail
        connectGuard.set(false)

        executeServiceRequest(
            context,
            object : BillingTask(CONNECT_GUARD_TASK_NAME) {
                override fun run() {
                    val ready = billingClient?.isReady == true && isServiceConnected()
                    LogHelper.i(MANAGER_TAG, "runBatchWhenConnected guard ready=$ready")
                    if (connectGuard.compareAndSet(false, true)) {
                        pendingBatchCallback = null
                        if (ready) {
                            onConnected()
                        } else {
                            onFail()
                        }
                    }
                }
            }
        )
    }


    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     *
     * If no apiKey is configured, signature verification is skipped and this method returns true.
     */
    private fun verifySignature(signedData: String, signature: String): Boolean {
        if (apiKey.isEmpty()) {
            return true
        }
        val verifyResult = runCatching { SignatureVerifier.verifyPurchase(apiKey, signedData, signature) }
        verifyResult.exceptionOrNull()?.let { error ->
            error.printStackTrace()
            LogHelper.e(MANAGER_TAG, "Got an exception trying to validate a purchase: $error")
        }

        return verifyResult.getOrNull() ?: false
    }

    fun destroy() {
        LogHelper.d(MANAGER_TAG, "Destroying the manager.")
        retryCounts.clear()
        pendingTask = null
        val pendingCallback = pendingBatchCallback
        pendingBatchCallback = null
        if (pendingCallback != null && connectGuard.compareAndSet(false, true)) {
            LogHelper.w(
                MANAGER_TAG,
                "dispose while batch guard pending, trigger onConnectFailed to avoid hang"
            )
            pendingCallback.invoke()
        }
        connectGuard.set(false)
        disposeServiceConnection()
        apiKey = ""
        productDetails = null
        purchaseListener = null
        try {
            billingClient?.endConnection()
        } catch (e: Exception) {
            LogHelper.exception(MANAGER_TAG, e)
            LogHelper.e(
                MANAGER_TAG,
                "endConnection threw exception: ${e.message}"
            )
        }
        billingClient = null
        appContext = null
    }

    private fun selectOfferToken(offers: List<ProductDetails.SubscriptionOfferDetails>): String? {
        for (offerDetails in offers) {
            if (offerDetails.offerId.isNullOrEmpty()) {
                return offerDetails.offerToken
            }
        }
        return null
    }

    private fun isRetryableError(billingResult: BillingResult?): Boolean {
        if (billingResult == null) return false
        val code = billingResult.responseCode
        return code == INTERNAL_ERROR_CODE || code == BillingClient.BillingResponseCode.SERVICE_TIMEOUT
    }

    private fun recordRetry(tag: String, code: Int) {
        val retryKey = Pair(tag, code)
        val count = retryCounts[retryKey] ?: 0
        retryCounts[retryKey] = count + 1
    }

    private fun shouldRetry(billingResult: BillingResult?, tag: String): Boolean {
        if (billingResult == null) return false
        val code = billingResult.responseCode
        val retryKey = Pair(tag, code)
        return isRetryableError(billingResult) &&
                (!retryCounts.containsKey(retryKey) ||
                (retryCounts[retryKey] ?: 0) < RETRY_LIMITS[code, 1])
    }

    private fun retryIfNeeded(currRunnable: BillingTask?, billingResult: BillingResult?): Boolean {
        if (currRunnable == null) return false

        return if (shouldRetry(billingResult, currRunnable.tag)) {
            billingResult?.let {
                recordRetry(currRunnable.tag, it.responseCode)
                LogHelper.w(
                    MANAGER_TAG,
                    "[${currRunnable.tag}] meet ${it.debugMessage} error! , retry 1 time."
                )

                executeServiceRequest(appContext, currRunnable)
                true
            } ?: false
        } else {
            false
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        val purchaseListProducts = purchase.products
        if (purchaseListProducts.isEmpty()) {
            LogHelper.w(MANAGER_TAG, "handlePurchase purchase.products is empty!")
            purchaseListener?.onFailure(20030,
                "[10052]${PurchaseError.GENERAL.message()}"
            )
            return
        }
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            LogHelper.w(
                MANAGER_TAG,
                "handlePurchase purchase is not PURCHASED! state=" + purchase.purchaseState + ", waiting for user to complete."
            )
            return
        }

        val purchaseSku = purchaseListProducts[0]
        val inAppProductDetails = productDetails
        if (purchaseSku != (inAppProductDetails?.productId ?: "")) {
            LogHelper.w(
                MANAGER_TAG,
                "handlePurchase purchase result purchaseSku not equals inAppProductDetails sku!!!"
            )
            purchaseListener?.onFailure(20030,
                "[10053]${PurchaseError.GENERAL.message()}"
            )

            return
        }
        val original = purchase.originalJson
        val signature = purchase.signature
        val signatureValid = verifySignature(original, signature)
        if (!signatureValid) {
            //签名验证失败
            val msg = "[10054]Got a purchase: $purchase; but signature is bad; please rechecked your RSA_KEY!!!"
            LogHelper.w(MANAGER_TAG, msg)
            purchaseListener?.onFailure(20030, msg)
            return
        }
        LogHelper.i(MANAGER_TAG, "Purchase Updated. onSuccess!!!")
        purchaseListener?.onSuccess(purchase)
    }

    private inner class BillingServiceConnection(nextRunnable: BillingTask?) :
        BillingClientStateListener {
        @Volatile
        var isServiceConnected = false
        var nextRunnable: BillingTask?
        @Volatile
        var valid: Boolean

        override fun onBillingServiceDisconnected() {
            LogHelper.w(SERVICE_CONN_TAG, "$this onBillingServiceDisconnected")
            isServiceConnected = false
        }

        override fun onBillingSetupFinished(billingResponse: BillingResult) {
            LogHelper.d(
                SERVICE_CONN_TAG,
                "$this Setup finished. Response code: " + billingResponse.responseCode
            )
            LogHelper.d(
                SERVICE_CONN_TAG,
                "$this Setup finished. Response debugMsg: " + billingResponse.debugMessage
            )
            if (!valid) {
                nextRunnable = null
                LogHelper.w(SERVICE_CONN_TAG, "$this curr connection is invalid!!!")
                return
            }
            if (isResultOk(billingResponse)) {
                LogHelper.d(SERVICE_CONN_TAG, "$this Setup successful. Continue the next step.")
                isServiceConnected = true
            } else {
                LogHelper.d(SERVICE_CONN_TAG, "$this Setup Failed.")
                isServiceConnected = false
            }

            if (valid && nextRunnable != null) {
                LogHelper.d(
                    SERVICE_CONN_TAG,
                    "$this notifySetupResult. the next task is " + nextRunnable!!.tag
                )
                val currNextRunnable = nextRunnable
                nextRunnable = null
                currNextRunnable!!.result = billingResponse
                currNextRunnable.run()
            }
        }

        fun markInvalid() {
            LogHelper.w(SERVICE_CONN_TAG, "$this markInvalid")
            valid = false
        }

        init {
            this.nextRunnable = nextRunnable
            valid = true
        }
    }

}
