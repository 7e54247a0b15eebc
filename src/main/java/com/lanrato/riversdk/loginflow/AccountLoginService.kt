package com.lanrato.riversdk.loginflow

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.auth.AuthAction
import com.lanrato.riversdk.callback.ResponseCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.login.GlobalBaseLoginManager
import com.lanrato.riversdk.logintype.LoginTypeChecker
import com.lanrato.riversdk.privacy.PrivacyManager
import com.lanrato.riversdk.r1.listener.AuthListener
import com.lanrato.riversdk.sign.SignUtils
import com.lanrato.riversdk.urls.UrlPaths
import com.lanrato.riversdk.util.TimeUtils
import com.lanrato.riversdk.webresource.RequestSender
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.resume

/**
 * The login screens' account service: logins and registers through the login manager (account
 * server), the code requests of email and phone login, the platform sign-ins, and the result
 * handed to the game.
 */
object AccountLoginService {
    private const val TAG = "AccountLoginService"
    private val loginManager = GlobalBaseLoginManager()
    private var authAction: AuthAction? = null

    /**
     * The answer of one login: success with the result map, an error the server gave, or a
     * failure (no usable answer).
     */
    class LoginResult(
        val isSuccess: Boolean,
        val isError: Boolean,
        val code: Int,
        val message: String,
        val data: MutableMap<String, String>
    )

    /**
     * The account of a normal login goes through the login manager; an email or phone login
     * sends its code to the server's login of that type; any other type signs in with its platform.
     */
    suspend fun performLogin(activity: Activity, userType: UserType, dataBundle: DataBundle): LoginResult {
        return suspendCancellableCoroutine { continuation ->
            val callback = object : ResponseCallback<Map<String, String>> {
                override fun onSuccess(code: Int, data: Map<String, String>?) {
                    continuation.resume(LoginResult(true, false, code, "", HashMap(data ?: emptyMap())))
                }

                override fun onError(code: Int, msg: String?) {
                    continuation.resume(LoginResult(false, true, code, msg ?: "", HashMap()))
                }

                override fun onFailure(code: Int, msg: String?) {
                    continuation.resume(LoginResult(false, false, code, msg ?: "", HashMap()))
                }
            }
            when (userType) {
                UserType.EMAIL_TYPE -> codeLogin(activity, UrlPaths.emailLoginUrl, userType, dataBundle, callback)
                UserType.PHONE_TYPE -> codeLogin(activity, UrlPaths.phoneLoginUrl, userType, dataBundle, callback)
                UserType.NORMAL_TYPE -> loginManager.performLogin(activity, userType, dataBundle, callback)
                else -> platformLogin(activity, userType, callback)
            }
        }
    }

    private fun codeLogin(
        activity: Activity, url: String, userType: UserType, dataBundle: DataBundle,
        callback: ResponseCallback<Map<String, String>>
    ) {
        val account = dataBundle.getStringData("LOGIN_PLATFORM_ACCOUNT", "")
        val code = dataBundle.getStringData("LOGIN_VERIFY_CODE", "")
        val params = signedParams(account + code)
        params.putString("account", account)
        params.putString("code", code)
        params.putString("areaCode", dataBundle.getStringData("LOGIN_AREA_CODE", ""))
        params.putString("isBind", dataBundle.getStringData("LOGIN_CHECK_IS_BIND", "0"))
        params.putString("subNews", dataBundle.getStringData("LOGIN_SUB_NEWS", "0"))
        loginManager.sendLoginRequest(activity, url, params, userType, account, callback, { json ->
            onLoginAnswer(activity, userType, account, json, callback)
        })
    }

    /**
     * The server's answer to a login: the session and the login type are kept (the next start
     * signs in again with them) and the result goes to the callback; a refusal ends any session.
     */
    private fun onLoginAnswer(activity: Activity, userType: UserType, account: String, json: JSONObject,
                              callback: ResponseCallback<Map<String, String>>) {
        val data = json.optJSONObject("data")
        if (json.optInt("result") == 1 && data != null) {
            PrivacyManager.instance.saveUserInfo(activity, userType, data)
            loginManager.onLoginSuccess(activity, userType, account, json)
            PrivacyManager.instance.setAutoLogin(activity, LoginTypeChecker.supportsAutoLogin(userType))
            loginManager.notifyLoginSuccess(activity, userType, json.optString("msg"), data, callback)
        } else {
            loginManager.clearLoginState(activity, userType)
            callback.onError(json.optInt("result"), json.optString("msg"))
        }
    }

    /**
     * A platform's sign-in (its auth action: router, handler, the platform's SDK), then the account
     * server's login for that platform with the user id and token the sign-in gave. A type with no
     * platform or no handler ends where the auth action ends it; a user who backs out ends with no
     * message. Google signs in by credentials when the settings' googleLoginLib is "credential".
     */
    private fun platformLogin(activity: Activity, userType: UserType, callback: ResponseCallback<Map<String, String>>) {
        val platform = if (userType == UserType.GOOGLE_TYPE
            && SDKInformation.getInstance().getRiverSDKSettings(activity).googleLoginLib == "credential"
        ) PlatformInfo.Platform.GOOGLE_CREDENTIAL else userType.platform
        val action = AuthAction().setPlatform(platform)
        authAction = action
        action.setAuthListener(object : AuthListener<Bundle> {
            override fun onSuccess(result: Bundle) {
                val url = platformLoginUrl(userType)
                if (url == null) {
                    callback.onFailure(0, ResourceUtils.getString(activity, "r1_sdk_login_failed"))
                    return
                }
                val userId = result.getString("userId") ?: ""
                val token = result.getString("accessToken") ?: ""
                val params = signedParams(userId + token)
                params.putString("platformUserId", userId)
                params.putString("accessToken", token)
                result.getString("tokenSecret")?.let { params.putString("tokenSecret", it) }
                loginManager.sendLoginRequest(activity, url, params, userType, userId, callback, { json ->
                    onLoginAnswer(activity, userType, userId, json, callback)
                })
            }

            override fun onFailure(code: Int, msg: String?) {
                callback.onFailure(code, msg ?: "")
            }

            override fun onError(code: Int, msg: String?, params: Map<String, String>?) {
                callback.onError(code, msg ?: "")
            }

            override fun onCancel() {
                callback.onFailure(0, "")
            }
        }).authorize(activity, 2)
    }

    private fun platformLoginUrl(userType: UserType): String? = when (userType) {
        UserType.FACEBOOK_TYPE -> UrlPaths.facebookLoginUrl
        UserType.GOOGLE_TYPE -> UrlPaths.googleLoginUrl
        UserType.TWITTER_TYPE -> UrlPaths.twitterLoginUrl
        UserType.LINE_TYPE -> UrlPaths.lineLoginUrl
        UserType.NAVER_TYPE -> UrlPaths.naverLoginUrl
        UserType.HUAWEI_TYPE -> UrlPaths.huaweiLoginUrl
        else -> null
    }

    private fun signedParams(signed: String): Bundle {
        val config = SDKInformation.getInstance().getConfigMap()
        val timeStamp = TimeUtils.currentTimestamp()
        val gameCode = config.getStringData("GAMECODE")
        val params = Bundle(8)
        params.putString("timeStamp", timeStamp)
        params.putString("gameCode", gameCode)
        params.putString("gameId", config.getStringData("PRODUCTID"))
        params.putString("sign", SignUtils.sign(signed + gameCode + timeStamp + config.getStringData("SECRETKEY")))
        return params
    }

    fun registerWithAccount(activity: Activity, account: String, pwd: String, callback: ResponseCallback<in MutableMap<String, String>>) {
        val dataBundle = DataBundle(2)
        dataBundle.putStringData("LOGIN_USERNAME", account)
        dataBundle.putStringData("LOGIN_PWD", pwd)
        loginManager.register(activity, dataBundle, object : ResponseCallback<Map<String, String>> {
            override fun onSuccess(code: Int, data: Map<String, String>?) {
                callback.onSuccess(code, HashMap(data ?: emptyMap()))
            }

            override fun onError(code: Int, msg: String?) {
                callback.onError(code, msg ?: "")
            }

            override fun onFailure(code: Int, msg: String?) {
                callback.onFailure(code, msg ?: "")
            }
        })
    }

    /**
     * Asks the server to mail a login code to the address.
     */
    fun loginWithEmail(activity: Activity, email: String?, callback: ResponseCallback<in MutableMap<String, String>>) {
        sendCode(activity, UrlPaths.emailSendUrl, mapOf("email" to (email ?: "")), callback)
    }

    /**
     * Asks the server to mail the security code of an account that needs the email check.
     */
    fun loginWithEmailKey(activity: Activity, emailKey: String?, callback: ResponseCallback<in MutableMap<String, String>>) {
        sendCode(activity, UrlPaths.sendEmailCodeUrl, mapOf("emailKey" to (emailKey ?: "")), callback)
    }

    fun loginWithPhone(activity: Activity, phone: String?, areaCode: String?, callback: ResponseCallback<in MutableMap<String, String>>) {
        sendCode(activity, UrlPaths.phoneSendUrl, mapOf("phone" to (phone ?: ""), "areaCode" to (areaCode ?: "")), callback)
    }

    private fun sendCode(activity: Activity, url: String, params: Map<String, String>, callback: ResponseCallback<in MutableMap<String, String>>) {
        RequestSender.send(activity, url, HashMap(params), true, object : ResponseCallback<JSONObject> {
            override fun onSuccess(code: Int, data: JSONObject?) {
                val json = data ?: JSONObject()
                if (json.optInt("result") == 1) {
                    val result = HashMap<String, String>()
                    json.optJSONObject("data")?.let { d -> d.keys().forEach { result[it] = d.optString(it) } }
                    callback.onSuccess(1, result)
                } else {
                    callback.onError(json.optInt("result"), json.optString("msg"))
                }
            }

            override fun onError(code: Int, msg: String?) {
                callback.onError(code, msg ?: "")
            }

            override fun onFailure(code: Int, msg: String?) {
                callback.onFailure(code, msg ?: "")
            }
        })
    }

    /**
     * The login result goes to the game's login callback.
     */
    fun handleLoginSuccess(params: Map<String, String>, callback: Any?) {
        notifyLogin(params, callback)
    }

    fun notifyLogin(params: Map<String, String>, callback: Any?) {
        if (callback is SDKCallback) {
            callback.onResult(1, HashMap(params))
        } else {
            LogHelper.w(TAG, "notifyLogin: no login callback")
        }
    }

    /**
     * A refused login's message (the text itself, or the "msg" of a JSON answer) goes to
     * showMessage; with no message there is nothing to show and onEmpty runs.
     */
    fun handleLoginFailure(activity: Activity, errorMsg: String, onEmpty: () -> Unit, showMessage: (String) -> Unit) {
        val msg = messageOf(errorMsg)
        LogHelper.i(TAG, "handleLoginFailure ${activity.localClassName}: $msg")
        if (msg.isEmpty()) {
            onEmpty()
        } else {
            showMessage(msg)
        }
    }

    private fun messageOf(info: String): String {
        return try {
            JSONObject(info).optString("msg")
        } catch (e: JSONException) {
            info
        }
    }

    /**
     * The platform sign-in screens answer here; the answer goes to the running sign-in.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        LogHelper.d(TAG, "onActivityResult $requestCode $resultCode")
        authAction?.onActivityResult(activity, requestCode, resultCode, data)
    }

    /**
     * The platform account signed in is the session's account; the server bound it on login.
     */
    fun bindAccount(activity: Activity, onDone: () -> Unit) {
        LogHelper.d(TAG, "bindAccount ${activity.localClassName}")
        onDone()
    }

    /**
     * Shows why the auto login failed (the "msg" of the failure info) with confirm and cancel.
     */
    fun showLoginFailDialog(activity: Activity, loginFailInfo: String, onConfirm: () -> Unit, onCancel: () -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle(ResourceUtils.getString(activity, "g1_sdk_dialog_notice"))
            .setMessage(messageOf(loginFailInfo))
            .setPositiveButton(ResourceUtils.getString(activity, "r1_sdk_confirm")) { _, _ -> onConfirm() }
            .setNegativeButton(ResourceUtils.getString(activity, "g1_sdk_cancel_text")) { _, _ -> onCancel() }
            .show()
    }
}
