/*
 * Wraps the VK SDK for login, logout, install detection and sharing, keeping the last login token
 * in shared preferences. initialize stores the application context and registers
 * tokenExpiredHandler. login either answers from the cached token or launches VKActivity;
 * onActivityResult later completes the same stored loginCallback. A boolean expired flag in the
 * same storage chooses between those paths: the expiry handler and failed logins set it, and
 * successful logins clear it. share and joinMessageAndLink serve sharing and touch none of this
 * state.
 */
package com.lanrato.riversdk.functions.vk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import com.lanrato.riversdk.callback3.ResultCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.vk.VkConstants
import com.lanrato.riversdk.vk.VkLoginToken
import com.lanrato.riversdk.request.ShareRequest
import com.lanrato.riversdk.utils.SharedPrefsUtils
import com.vk.api.sdk.VK
import com.vk.api.sdk.VKApiCallback
import com.vk.api.sdk.VKTokenExpiredHandler
import com.vk.api.sdk.auth.VKAccessToken

object VkSdkManager {
    private const val logTag = "VKImpl"

    private const val spStorageName = "RIVERSDK_VP_LOGIN_SP_STORAGE"

    private const val expiredKey = "VK_EXPIRED"
    /**
     * Used for preference writes from callbacks that receive no context. It is null until
     * initialize or login runs, and until then flag and token writes are skipped.
     */
    private var appContext: Context? = null

    /**
     * Holds the callback of the latest login call, and onActivityResult answers only this one. A
     * second login before the result arrives replaces the first caller.
     */
    private var loginCallback: ResultCallback<VkLoginToken>? = null

    /**
     * 初始化：保存Application上下文并注册token过期回调
     *
     */
    fun initialize(context: Context, appId: String?) {
        appContext = context.applicationContext
        VK.addTokenExpiredHandler(tokenExpiredHandler)
    }

    fun unregisterTokenExpiredHandler() {
        VK.removeTokenExpiredHandler(tokenExpiredHandler)
    }

    fun logout() {
        // Calls VK.logout only when a session exists; the saved token fields and the expired flag
        // stay as they are.
        if (VK.isLoggedIn()) {
            VK.logout()
        }
    }

    /**
     *
     * 通过系统中是否有VK的分享入口来判断VK是否已安装
     */
    fun isVkAppInstalled(context: Context): Boolean {
        // Looks for activities that accept a plain-text ACTION_SEND and returns true on the first
        // whose package name has the VK prefix. No match or an empty list gives false.
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        val packageManager = context.packageManager
        val infos: List<ResolveInfo> =
            packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY)
        for (info in infos) {
            //从info中获取 包名
            val packageName: String = info.activityInfo.packageName
            if (packageName.startsWith("com.vkontakte.android")) {
                return true
            }
        }
        return false
    }

    fun login(activity: Activity, callback: ResultCallback<VkLoginToken>) {
        appContext = activity.applicationContext

        loginCallback = callback

        val isExpired = isExpired(activity)

        // The cache is used only when the SDK still reports a session and the flag is unset; the
        // flag reads false if it was never written. Otherwise the callback stays stored for
        // onActivityResult.
        if (VK.isLoggedIn() && !isExpired) {
            // Keys that were never saved load as empty strings, so these fields can be blank.
            val loginToken = loadLoginToken(activity)
            LogHelper.d(logTag, "使用vk缓存的token=***")
            loginCallback?.onSuccess(loginToken)
        } else {
            VKActivity.launch(activity)
        }
    }

    private fun setExpired(context: Context, isExpired: Boolean) {
        SharedPrefsUtils.putBoolean(context, spStorageName, expiredKey, isExpired)
    }

    private fun isExpired(context: Context): Boolean {
        return SharedPrefsUtils.getBoolean(context, spStorageName, expiredKey, false)
    }

    /**
     * Arguments follow the constructor order: accessToken, secret, userId, phone, email,
     * phoneAccessKey. A null field becomes the text "null" through toString, and saveLoginToken
     * stores that text.
     */
    private fun convertLoginToken(token: VKAccessToken): VkLoginToken {
        val accessToken = token.accessToken
        val phoneAccessKey = token.phoneAccessKey.toString()
        val phone = token.phone.toString()
        val email = token.email.toString()
        val secret = token.secret.toString()
        val userId = token.userId.toString()
        return VkLoginToken(accessToken, secret, userId, phone, email, phoneAccessKey)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogHelper.i(logTag, "onActivityResult requestCode=$requestCode,resultCode=$resultCode")
        val authCallback = loginCallback ?: run {
            LogHelper.e(logTag, "onActivityResult authCallback is null")
            return
        }
        // Any non-OK result for another request code returns here, without touching the flag or
        // calling the callback.
        if (resultCode != Activity.RESULT_OK && requestCode != VkConstants.REQUEST_CODE_WEB_VIEW) return
        // Only the web view request code is handled. Other request codes with an OK result fall
        // through the when with no effect.
        when (requestCode) {
            VkConstants.REQUEST_CODE_WEB_VIEW -> {
                if (resultCode == Activity.RESULT_OK) {
                    val tokenExtra = data?.getBundleExtra("vk_token")
                    if (tokenExtra != null) {
                        // If restore gives null, the callback still gets onSuccess with a null
                        // token. Nothing is saved, but the expired flag is still cleared.
                        val token = VKAccessToken.restore(tokenExtra)

                        LogHelper.d(logTag, "onActivityResult token=" + (if (token != null) "***" else "null"))
                        val loginToken = token?.let { convertLoginToken(it) }

                        appContext?.let {
                            setExpired(it, false)
                            loginToken?.let { newToken -> saveLoginToken(it, newToken) }
                        }

                        authCallback?.onSuccess(loginToken)
                        return
                    }
                }
                // Reached when the result is not OK or has no token bundle. Marking expired keeps the
                // next login off the cached path.
                appContext?.let {
                    setExpired(it, true)
                }
                val errorExtra = data?.getBundleExtra("vk_error")
                // If the error bundle is missing, a cancelled result reads as cancelled, with no
                // auth error and webViewError -1.
                val isCanceled = errorExtra?.getBoolean("vk_isCancel") ?: (resultCode == Activity.RESULT_CANCELED)
                val authErrorCode = errorExtra?.getString("vk_authError")
                val vkWebViewErrorCode = errorExtra?.getInt("vk_webViewError") ?: -1

                LogHelper.e(
                    logTag,
                    "isCanceled=$isCanceled, authError=$authErrorCode, webViewError=$vkWebViewErrorCode"
                )

                // A cancel gives code 0 and anything else gives -1, with the possibly null auth
                // error as the message. For example, RESULT_CANCELED with no error bundle gives
                // onFailed(0, null).
                authCallback?.onFailed(if (isCanceled) 0 else -1, authErrorCode)
            }
        }
    }

    /**
     * Reads the fields that saveLoginToken writes, from the same storage and keys.
     */
    private fun loadLoginToken(context: Context): VkLoginToken {
        val token =
            SharedPrefsUtils.getString(context, spStorageName, "VK_ACCESS_TOKEN", "")
        val phoneAccessKey =
            SharedPrefsUtils.getString(context, spStorageName, "VK_PHONE_ACCESS_KEY", "")
        val phone =
            SharedPrefsUtils.getString(context, spStorageName, "VK_PHONE", "")
        val email =
            SharedPrefsUtils.getString(context, spStorageName, "VK_EMAIL", "")
        val secret =
            SharedPrefsUtils.getString(context, spStorageName, "VK_SECRET", "")
        val userId =
            SharedPrefsUtils.getString(context, spStorageName, "VK_USERID", "")
        return VkLoginToken(token, secret, userId, phone, email, phoneAccessKey)
    }

    private fun saveLoginToken(context: Context, loginToken: VkLoginToken) {
        SharedPrefsUtils.putString(context, spStorageName, "VK_ACCESS_TOKEN", loginToken.accessToken)
        SharedPrefsUtils.putString(context, spStorageName, "VK_PHONE_ACCESS_KEY", loginToken.phoneAccessKey)
        SharedPrefsUtils.putString(context, spStorageName, "VK_PHONE", loginToken.phone)
        SharedPrefsUtils.putString(context, spStorageName, "VK_EMAIL", loginToken.email)
        SharedPrefsUtils.putString(context, spStorageName, "VK_SECRET", loginToken.secret)
        SharedPrefsUtils.putString(context, spStorageName, "VK_USERID", loginToken.userId)
    }

    /**
     * Runs one ShareRequest through VK.execute with the message, the optional image URL and a list
     * that holds the local image URI when one is given and is otherwise empty. The VK SDK reports
     * the outcome to callback.
     */
    fun share(
        message: String? = null, imageUri: Uri? = null, imageUrl: String? = null,
        callback: VKApiCallback<Int>
    ) {
        val attachmentsCommons = mutableListOf<Uri>()
        imageUri?.let {
            attachmentsCommons.add(it)
        }

        LogHelper.d(logTag, "share message=$message, imageUri=$imageUri, imageUrl=$imageUrl")

        VK.execute(
            ShareRequest(message, imageUrl, attachmentsCommons),
            callback
        )
    }

    /**
     * Joins text and link with a newline and drops whichever is null or empty. ("Hi", "u") gives
     * "Hi", a newline, then "u". (null, "u") gives "u". ("", null) gives an empty string.
     */
    fun joinMessageAndLink(message: String?, link: String?): String? {
        var result: String? = ""
        if (message.isNullOrEmpty() && link.isNullOrEmpty()) {
            result = ""
        } else if (message.isNullOrEmpty()) {
            result = link
        } else if (link.isNullOrEmpty()) {
            result = message
        } else {
            result = "$message\n$link"
        }

        return result
    }

    /**
     * When the SDK reports an expired token, this handler only raises the flag, so the next login
     * launches VKActivity instead of using the cache. If no context is stored, the event is
     * dropped.
     */
    private val tokenExpiredHandler = object : VKTokenExpiredHandler {
        override fun onTokenExpired() {
            appContext?.let {
                setExpired(it, true)
            }
        }
    }
}
