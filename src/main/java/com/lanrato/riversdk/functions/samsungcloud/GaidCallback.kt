/*
 * Hands SDK answers to a thread blocked on the latch. Every callback counts the latch down exactly
 * once, whether the answer is tagged or untagged, success or error, so the waiting thread always
 * wakes. Only successes write the gaid into resultRef, using an empty string if it is absent.
 */
package com.lanrato.riversdk.functions.samsungcloud

import com.lanrato.riversdk.common.log.LogHelper
import com.samsung.android.game.cloudgame.dev.sdk.CloudDevCallback
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

internal class GaidCallback(
    private val resultRef: AtomicReference<String>,
    private val latch: CountDownLatch
) : CloudDevCallback {
    override fun onSuccess(
        tag: String, kinds: Map<String, String>
    ) {
        // A tagged success with a different tag still releases the latch but leaves the result
        // unchanged.
        if (tag == "clouddev") {
            resultRef.set(kinds.getOrDefault("gaid", ""))
        }
        latch.countDown()
    }

    override fun onSuccess(kinds: Map<String, String>) {
        resultRef.set(kinds.getOrDefault("gaid", ""))
        latch.countDown()
    }

    override fun onError(tag: String, reason: String) {
        if (tag == "clouddev") {
            LogHelper.e(SamsungCloudDevApi.TAG, "requestGaidBlocking onError: $reason")
        }
        latch.countDown()
    }

    override fun onError(reason: String) {
        LogHelper.e(SamsungCloudDevApi.TAG, "requestGaidBlocking onError: $reason")
        latch.countDown()
    }
}
