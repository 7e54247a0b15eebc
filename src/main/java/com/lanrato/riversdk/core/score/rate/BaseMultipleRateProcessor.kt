/*
 * Runs a rating flow as a chain of handlers. openRate picks the in-app handler, the store handler
 * or both from the RateProcess, wraps the list in a HandlerChain at index 0 and calls forward to
 * run the first one. Each handler gets a chain pointing at the next index: forward passes control
 * on, and finish ends the run by clearing the list that every chain of the run shares. trackEvent
 * reports a score_log event for whichever handler calls it.
 */
package com.lanrato.riversdk.core.score.rate

import android.app.Activity
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.event.ScoreEventParams

abstract class BaseMultipleRateProcessor : RateProcessor() {
    interface RateHandler {
        interface RateChain {
            fun finish()
            fun forward()
        }

        fun handle(activity: Activity, packageName: String, chain: RateChain)
    }

    /**
     * All chains of one run share the same handlers list, and index is the handler that this
     * chain's forward will run.
     */
    class HandlerChain(
        private val activity: Activity,
        private val handlers: MutableList<RateHandler>,
        private val index: Int,
        private val packageName: String
    ) : RateHandler.RateChain {

        override fun finish() {
            // Clearing the shared list makes size 0, so any later forward on any chain of this run
            // returns at once.
            handlers.clear()
        }

        override fun forward() {
            // Past the last handler, forward does nothing; with two handlers, the chain at index 2
            // simply returns.
            if (index >= handlers.size) {
                return
            }
            // The chain handed to handlers[index] already points at index + 1, so index 0 runs
            // handlers[0] with a chain that forwards to handlers[1].
            val next = HandlerChain(activity, handlers, index + 1, packageName)
            handlers[index].handle(activity, packageName, next)
        }
    }

    abstract fun inAppRateHandler(): RateHandler
    abstract fun storeRateHandler(): RateHandler

    companion object {
        const val TAG = "BaseMultipleRateProcessor"

        /**
         * A null eventData or null field is sent as an empty string, and result is passed through
         * unchanged.
         */
        fun trackEvent(eventData: ScoreEventParams?, result: String) {
            val params = HashMap<String, Any>().apply {
                put("button", "in_app_score")
                put("eventName", eventData?.eventName ?: "")
                put("eventValue", eventData?.eventValue ?: "")
                put("tcaActionId", eventData?.tcaActionId ?: "")
                put("actionCreateId", eventData?.actionCreateId ?: "")
                put("popupType", eventData?.popupType ?: "")
                put("result", result)
            }
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "score_log", params)
        }

    }

    override fun openRate(
        activity: Activity,
        packageName: String,
        rateProcess: RateProcess
    ): Boolean {
        // Returns true once the first handler has been started without throwing; exceptions that
        // escape a handler synchronously, including through forward, are logged and give false.
        return try {
            val handlers: MutableList<RateHandler> = mutableListOf()
            when (rateProcess) {
                // The in-app handler comes first, so the store handler runs only if the in-app
                // handler calls forward.
                RateProcess.APP_RATE_WITH_STORE_RATE -> {
                    handlers.add(inAppRateHandler())
                    handlers.add(storeRateHandler())
                }
                RateProcess.IN_APP_RATE_ONLY -> {
                    handlers.add(inAppRateHandler())
                }
                RateProcess.IN_STORE_RATE_ONLY -> {
                    handlers.add(storeRateHandler())
                }
            }
            val chain = HandlerChain(activity, handlers, 0, packageName)
            chain.forward()
            true
        } catch (e: Exception) {
            LogHelper.e(TAG, "Error opening App Rating, ${e.message}")
            false
        }
    }
}
