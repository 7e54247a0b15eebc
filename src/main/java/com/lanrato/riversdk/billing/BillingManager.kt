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

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.callback.ResultCallback

/*
 * The task classes are top-level classes of the package (BillingManager itself is in
 * BillingManager.2.kt), so each one gets its BillingManager explicitly as owner and reaches back
 * through it for the client, error texts and result handling.
 */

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
