/*
 * A single Runnable on the main-looper Handler reposts itself after each interval. start calls
 * stop first, so at most one loop is pending. Each run logs the milliseconds since the previous
 * run, or since start for the first run.
 */
package com.lanrato.riversdk.latency

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.net.model.NetConfig

/**
 * Measures the network latency every ping interval while started, and logs each measure under the
 * trace id.
 */
object LatencyReporter {
    private const val TAG = "LatencyReporter"
    private val handler = Handler(Looper.getMainLooper())
    private var task: Runnable? = null

    fun start(activity: Activity?, netConfig: NetConfig) {
        stop()
        // pingInterval is in seconds, so 2.5 gives 2500 ms. Zero or less leaves reporting stopped.
        val intervalMs = (netConfig.pingInterval * 1000f).toLong()
        if (intervalMs <= 0) {
            return
        }
        val t = object : Runnable {
            private var last = System.currentTimeMillis()
            override fun run() {
                val now = System.currentTimeMillis()
                LogHelper.d(TAG, "traceId=${netConfig.traceId} interval=${now - last}")
                last = now
                // Reposts itself. stop cancels the pending post through removeCallbacks.
                handler.postDelayed(this, intervalMs)
            }
        }
        task = t
        handler.postDelayed(t, intervalMs)
    }

    fun stop() {
        task?.let { handler.removeCallbacks(it) }
        task = null
    }
}
