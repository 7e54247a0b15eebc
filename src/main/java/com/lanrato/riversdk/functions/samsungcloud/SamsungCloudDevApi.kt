/*
 * Wraps CloudDevSdk to provide environment checks, a blocking GAID lookup, asynchronous kind
 * requests and key-value sends. The async calls first use ensureContext to get the application
 * context and validate their input. They then pass CloudDevSdk a callback from createCallback. Its
 * results, and every validation failure, reach the SocialCallback through dispatchSuccess or
 * dispatchFailure, posted via MainThreadDispatcher. The blocking path instead pairs a GaidCallback
 * with a CountDownLatch and waits on the calling thread. A non-empty GAID is cached in the
 * companion, so later blocking calls on any instance return it without asking the SDK again.
 */
package com.lanrato.riversdk.functions.samsungcloud

import android.content.Context
import com.lanrato.riversdk.callback.SocialCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.functions.samsungcloud.model.LoginAccountType
import com.lanrato.riversdk.util.MainThreadDispatcher
import com.samsung.android.game.cloudgame.dev.sdk.CloudDevCallback
import com.samsung.android.game.cloudgame.dev.sdk.CloudDevSdk
import org.json.JSONException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * Samsung Cloud Game Dev SDK 的业务封装层。
 */
class SamsungCloudDevApi {

    fun getVersionName(): String {
        return CloudDevSdk.versionName
    }

    fun getVersionCode(): String {
        return CloudDevSdk.versionCode
    }

    fun isCloudEnvironment(context: Context?): Boolean {
        if (null == context) {
            LogHelper.e(TAG, "isCloudEnvironment failed, context is null")
            return false
        }
        val isCloud = CloudDevSdk.isCloudEnvironment(context.applicationContext)
        LogHelper.i(TAG, "isCloudEnvironment=$isCloud")
        return isCloud
    }

    /**
     * 以阻塞方式获取 GAID，最多等待 timeoutMs 毫秒；非空结果会被缓存。
     */
    @Throws(JSONException::class)
    fun requestGaidBlocking(context: Context?, timeoutMs: Long = DEFAULT_TIMEOUT_MS): String {
        if (null == context) {
            LogHelper.e(TAG, "requestGaidBlocking failed, context is null")
            return ""
        }
        // The cache is checked first, so once a GAID is known there is no request, wait or
        // timeout.
        cachedGaid?.takeIf { it.isNotEmpty() }?.let { return it }

        // The latch starts at one and GaidCallback counts it down on any success or error. gaidRef
        // stays empty unless a success supplies a gaid.
        val latch = CountDownLatch(1)
        val gaidRef = AtomicReference("")

        val appContext = context.applicationContext
        LogHelper.i(TAG, "requestGaidBlocking start, timeoutMs=$timeoutMs")
        CloudDevSdk.request(
            appContext!!,
            CLOUD_DEV_KEY,
            listOf("gaid"),
            createGaidCallback(latch, gaidRef)
        )

        try {
            // This waits at most timeoutMs, which defaults to 10,000. On timeout the method
            // carries on and returns whatever gaidRef holds at that moment.
            val finished = latch.await(timeoutMs, TimeUnit.MILLISECONDS)
            if (!finished) {
                LogHelper.e(TAG, "requestGaidBlocking timeout after ${timeoutMs}ms")
            }
        } catch (e: InterruptedException) {
            // The interruption is not rethrown. The interrupt flag is restored and the current
            // value, possibly empty, is still returned.
            LogHelper.e(TAG, "requestGaidBlocking interrupted: $e")

            // 恢复线程中断标志，便于上层感知中断状态
            Thread.currentThread().interrupt()
        }

        val result = gaidRef.get()
        // Only a non-empty result is cached, so a failed or timed-out lookup is retried on the
        // next call.
        if (result.isNotEmpty()) {
            cachedGaid = result
        }
        LogHelper.i(TAG, "requestGaidBlocking result=$result")
        return result
    }

    /**
     * GAID 的异步请求方法。
     * 成功时回调包含 gaid 的结果；失败时回调失败原因。
     */
    @Throws(JSONException::class)
    fun requestGaidAsync(context: Context?, callback: SocialCallback?) {
        // Takes the same path as requestKinds, and the success map may hold a gaid entry.
        requestKinds(context, listOf("gaid"), callback)
    }

    /**
     * 通用的异步 kind 请求方法。
     * @param kinds 要请求的 key 列表
     */
    @Throws(JSONException::class)
    fun requestKinds(context: Context?, kinds: List<String>?, callback: SocialCallback?) {
        // ensureContext has already reported a null context to the callback, so this only returns.
        val appContext = ensureContext(context, callback) ?: return
        if (kinds.isNullOrEmpty()) {
            LogHelper.e(TAG, "request failed, kinds is empty")
            dispatchFailure(callback, "kinds is empty")
            return
        }
        LogHelper.i(TAG, "request kinds=$kinds")
        CloudDevSdk.request(appContext, CLOUD_DEV_KEY, kinds, createCallback(callback))
    }

    /**
     * 发送 key-value 数据。
     */
    @Throws(JSONException::class)
    fun sendData(
        context: Context?,
        keyValuesMap: Map<String, String>?,
        callback: SocialCallback?
    ) {
        val appContext = ensureContext(context, callback) ?: return
        if (keyValuesMap.isNullOrEmpty()) {
            LogHelper.e(TAG, "send failed, data is empty")
            dispatchFailure(callback, "data is empty")
            return
        }
        LogHelper.i(TAG, "send data=$keyValuesMap")
        CloudDevSdk.send(appContext, CLOUD_DEV_KEY, keyValuesMap, createCallback(callback))
    }

    /**
     * A null account type fails through the callback. Otherwise its value is sent under the key
     * login_account_type via sendData, which checks the context and emptiness.
     */
    @Throws(JSONException::class)
    fun sendLoginAccountType(
        context: Context?,
        accountType: LoginAccountType?,
        callback: SocialCallback?
    ) {
        if (accountType == null) {
            LogHelper.e(TAG, "sendLoginAccountType failed, accountType is null")
            dispatchFailure(callback, "login account type is invalid")
            return
        }
        sendData(context, mapOf("login_account_type" to accountType.value), callback)
    }

    private fun ensureContext(context: Context?, callback: SocialCallback?): Context? {
        if (null == context) {
            LogHelper.e(TAG, "operation failed, context is null")
            dispatchFailure(callback, "context is null")
            return null
        }
        return context.applicationContext
    }

    private fun createGaidCallback(
        latch: CountDownLatch,
        gaidRef: AtomicReference<String>
    ): CloudDevCallback = GaidCallback(gaidRef, latch)

    /**
     * Tagged answers whose tag is not clouddev are dropped, so the SocialCallback gets nothing
     * from them. Untagged answers always pass through.
     */
    private fun createCallback(callback: SocialCallback?): CloudDevCallback {
        return object : CloudDevCallback {
            override fun onSuccess(tag: String, kinds: Map<String, String>) {
                if (tag != CLOUD_DEV_KEY) return
                LogHelper.i(TAG, "onSuccess tag=$tag, kinds=$kinds")
                dispatchSuccess(callback, kinds)
            }

            override fun onSuccess(kinds: Map<String, String>) {
                LogHelper.i(TAG, "onSuccess kinds=$kinds")
                dispatchSuccess(callback, kinds)
            }

            override fun onError(tag: String, reason: String) {
                if (tag != CLOUD_DEV_KEY) return
                LogHelper.e(TAG, "onError tag=$tag, reason=$reason")
                dispatchFailure(callback, reason)
            }

            override fun onError(reason: String) {
                LogHelper.e(TAG, "onError reason=$reason")
                dispatchFailure(callback, reason)
            }
        }
    }

    private fun dispatchSuccess(callback: SocialCallback?, result: Map<String, String>) {
        if (callback == null) return
        // A null callback makes both success and failure silent. Otherwise the call is posted
        // through MainThreadDispatcher, not run on the thread the SDK calls back on.
        MainThreadDispatcher.getInstance().post {
            callback.onSuccess(result)
        }
    }

    private fun dispatchFailure(callback: SocialCallback?, reason: String) {
        if (callback == null) return
        MainThreadDispatcher.getInstance().post {
            callback.onFailure(reason)
        }
    }

    /**
     * This is shorthand for requestGaidBlocking with the default timeout, so it blocks the calling
     * thread.
     */
    @Throws(JSONException::class)
    fun requestGaid(context: Context?): String {
        return requestGaidBlocking(context)
    }

    companion object {
        const val TAG: String = "SamsungCloudDevApi"

        private const val CLOUD_DEV_KEY = "clouddev"
        private const val DEFAULT_TIMEOUT_MS = 10_000L

        @Volatile
        private var cachedGaid: String? = null
    }
}
