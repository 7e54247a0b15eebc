/*
 * Obtains a PGS id during init and blocks the task for at most 5 seconds while doing so.
 * isPgsSupported requires a Google app id, the Google Play platform, a web OAuth id, a region
 * other than Russia and available Google Play services. Any exception thrown during these checks
 * counts as unsupported. When PGS is supported, execute() hands this task's PgsAuthHandler to the
 * manager before requesting the id. The id request reports completion through a
 * LatchCompletionListener, which releases the latch the thread is waiting on.
 */
package com.lanrato.riversdk.init

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.pgs.PgsAuthHandler
import com.lanrato.riversdk.pgs.PgsManager
import com.lanrato.riversdk.playgames.PgsProvider
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * pgs init task
 */

class PlayGamesAuthTask(private val activity: Activity, sdkApi: GlobalSDKApi) : GlobalInitTask(
    TAG,
    activity,
    sdkApi,
    3,
    false
) {

    private var playGamesClient: PgsAuthHandler = PgsAuthHandler()

    override fun execute() {
        if (!isPgsSupported(activity)) {
            LogHelper.d(TAG, "PGS is not support")
            return
        }
        LogHelper.d(TAG, "PlayGamesAuthTask is running")
        val latch = CountDownLatch(1)
        val pgsManager = PgsProvider.manager
        // 1、初始化playGamesClient
        pgsManager.initAuthHandler(activity, playGamesClient)
        // 2、获取pgsId
        pgsManager.getPgsId(activity, LatchCompletionListener(latch))
        // The wait ends once onCompleted counts the latch down or after 5000 ms, whichever comes
        // first. An interrupt is printed and the task simply returns.
        try {
            // 设置超时 5s
            latch.await(5000L, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    private fun isPgsSupported(context: Context): Boolean {
        try {
            val pgsManager = PgsProvider.manager
            if (!pgsManager.hasGoogleAppId()) {
                return false
            }
            if (!pgsManager.isGooglePlayPlatform()) {
                return false
            }
            if (!pgsManager.hasWebOauthId(context)) {
                return false
            }
            if (PgsManager.isRussiaRegion()) {
                LogHelper.i(TAG, "skip PGS, russia region")
                return false
            }
            if (!PgsManager.isGooglePlayServicesAvailable(context)) {
                LogHelper.i(TAG, "skip PGS, google play services unavailable")
                return false
            }
        } catch (e: Exception) {
            LogHelper.e(TAG, "isSupportPGS check failed:" + e.message)
            return false
        }
        return true
    }

    /**
     * Links the completion callback to the latch. Because the latch starts at a count of 1, a
     * single onCompleted call releases the waiting thread.
     */
    class LatchCompletionListener(private val latch: CountDownLatch) :
        PgsManager.CompletionCallback {
        override fun onCompleted() {
            latch.countDown()
        }
    }


    companion object {
        const val TAG = "PlayGamesAuthTask"
    }
}
