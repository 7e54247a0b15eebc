/*
 * Drives a resend-code button through a per-second countdown on the main looper. start() shows the
 * full period at once and posts a runnable that fires every second. Each tick decrements the count
 * and redraws the button until the count reaches zero, and then the button is enabled again.
 * stop() cancels the pending tick but leaves the button text and state unchanged.
 */
package com.lanrato.riversdk.loginview

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.widget.Button
import com.lanrato.riversdk.common.utils.ResourceUtils

class ResendCountdown(private val period: Int = DEFAULT_PERIOD) {
    private var handler: Handler? = null
    private var tickRunnable: Runnable? = null
    private var remainingSeconds = 0

    fun start(activity: Activity?, btn: Button?) {
        // The handler is created once and reused, so stop() can remove runnables posted by earlier
        // start() calls.
        if (handler == null) handler = Handler(Looper.getMainLooper())
        // Cancels any running countdown first. Without this, a restart would leave two runnables
        // ticking.
        stop()

        remainingSeconds = period

        tickRunnable = Runnable {
            tick(activity, btn)
        }

        updateButton(activity, btn)
        // With period 60, the button shows 60 at once, then 59 after one second. After 60 ticks it
        // reaches 0 and is enabled.
        handler?.postDelayed(tickRunnable!!, 1000)
    }

    private fun tick(activity: Activity?, btn: Button?) {
        remainingSeconds--

        updateButton(activity, btn)

        // Reposting stops at zero, so the last tick leaves the button enabled. A period of 0 or
        // less is enabled at start and ticks once to a negative count.
        if (remainingSeconds > 0) {
            handler?.postDelayed(tickRunnable!!, 1000)
        }
    }

    fun stop() {
        handler?.let { h ->
            tickRunnable?.let {
                h.removeCallbacks(it)
            }
        }
    }

    private fun updateButton(activity: Activity?, btn: Button?) {
        // A null button is ignored, but the count still advances.
        if (btn == null) return
        if (remainingSeconds > 0) {
            val tip = ResourceUtils.getString(activity, "g1_sdk_retry_send_code_tip") +
                    ResourceUtils.getString(activity, "g1_sdk_retry_send_code_count_down_tip", remainingSeconds)
            btn.text = tip
            btn.isEnabled = false
            btn.isClickable = false
        } else {
            btn.text = ResourceUtils.getString(activity, "g1_sdk_retry_send_code_tip")
            btn.isEnabled = true
            btn.isClickable = true
        }
    }

    companion object {
        private const val DEFAULT_PERIOD = 60
    }

}
