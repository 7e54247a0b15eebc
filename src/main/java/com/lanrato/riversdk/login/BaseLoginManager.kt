package com.lanrato.riversdk.login

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.callback.ResponseCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.privacy.PrivacyManager
import com.lanrato.riversdk.urls.UrlPaths
import com.lanrato.riversdk.util.TimeUtils
import com.lanrato.riversdk.webresource.RequestSender
import org.json.JSONObject

/**
 * The login job common to every platform: which login runs at start, the requests to the account
 * server and what a result does (session kept, result map to the caller).
 */
abstract class BaseLoginManager {

    abstract fun showLoginView(activity: Activity)

    abstract fun doAutoLogin(activity: Activity, callback: ResponseCallback<Map<String, String>>)

    abstract fun loginByUserType(activity: Activity, userType: UserType, callback: ResponseCallback<Map<String, String>>)

    abstract fun normalLogin(activity: Activity, dataBundle: DataBundle, loginCallback: ResponseCallback<Map<String, String>>)

    abstract fun register(activity: Activity, dataBundle: DataBundle, loginCallback: ResponseCallback<Map<String, String>>)

    abstract fun handleAutoLoginFailed(activity: Activity, errorCode: Int, errorMsg: String, callback: SDKCallback)

    /**
     * Auto login runs when the last login left it on and an account type was kept.
     */
    open fun canAutoLogin(activity: Activity): Boolean {
        val privacy = PrivacyManager.instance
        return privacy.isAutoLogin(activity) && !privacy.getLastLoginType(activity).isNullOrEmpty()
    }

    /**
     * Signs in with the session the server gave last time (user id and token); a refused session
     * falls back to the login of the saved account.
     */
    fun loginWithCachedSession(activity: Activity, userType: UserType, callback: ResponseCallback<Map<String, String>>) {
        val privacy = PrivacyManager.instance
        val params = Bundle(4)
        params.putString("userId", privacy.getSessionUserId(activity))
        params.putString("loginToken", privacy.getSessionToken(activity))
        params.putString("loginType", userType.name)
        sendLoginRequest(activity, UrlPaths.autoLoginV2Url, params, userType, privacy.getSavedUsername(activity), callback, { json ->
            val data = json.optJSONObject("data")
            if (json.optInt("result") == 1 && data != null) {
                privacy.saveUserInfo(activity, userType, data)
                onLoginSuccess(activity, userType, privacy.getSavedUsername(activity), json)
                notifyLoginSuccess(activity, userType, json.optString("msg"), data, callback)
            } else {
                LogHelper.i(TAG, "cached session refused: ${json.optString("msg")}")
                privacy.clearSession(activity)
                if (userType === UserType.NORMAL_TYPE) performLoginFallback(activity, userType, callback) else loginByUserType(activity, userType, callback)
            }
        })
    }

    /**
     * The login of one account type with the given data; a type with no login of its own here
     * goes through loginByUserType.
     */
    fun performLogin(activity: Activity, userType: UserType, dataBundle: DataBundle, callback: ResponseCallback<Map<String, String>>) {
        LogHelper.i(TAG, "performLogin userType=$userType")
        if (userType === UserType.NORMAL_TYPE) {
            normalLogin(activity, dataBundle, callback)
        } else {
            loginByUserType(activity, userType, callback)
        }
    }

    /**
     * The login again with what is saved for the type (the account and password of a normal
     * account).
     */
    fun performLoginFallback(activity: Activity, userType: UserType, callback: ResponseCallback<Map<String, String>>) {
        if (userType === UserType.NORMAL_TYPE) {
            val privacy = PrivacyManager.instance
            val dataBundle = DataBundle(4)
            dataBundle.putStringData("LOGIN_USERNAME", privacy.getSavedUsername(activity))
            dataBundle.putStringData("LOGIN_PWD", privacy.getSavedPassword(activity))
            normalLogin(activity, dataBundle, callback)
        } else {
            LogHelper.i(TAG, "performLoginFallback no saved login for $userType")
        }
    }

    /**
     * Posts a login request (the common parameters, then the call's own, which may replace them)
     * and hands the answer to onJson; no answer reports onFailure.
     */
    fun sendLoginRequest(
        activity: Activity, url: String, params: Bundle, userType: UserType, username: String,
        callback: ResponseCallback<Map<String, String>>, onJson: (JSONObject) -> Unit, isRegister: Boolean = false
    ) {
        LogHelper.i(TAG, "sendLoginRequest userType=$userType username=$username isRegister=$isRegister")
        val map = HashMap<String, String>()
        for (key in params.keySet()) {
            map[key] = params.getString(key) ?: ""
        }
        RequestSender.send(activity, url, map, true, object : ResponseCallback<JSONObject> {
            override fun onSuccess(code: Int, data: JSONObject?) {
                onJson(data ?: JSONObject())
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
     * The session starts: the user and the time it signed in are kept.
     */
    open fun onLoginSuccess(activity: Activity, userType: UserType, username: String, json: JSONObject) {
        PrivacyManager.instance.saveLastLoginType(activity, userType)
        UserInformation.getInstance().setLoginTimeStamp(TimeUtils.currentTimestamp())
    }

    /**
     * The map the game gets for a signed-in user.
     */
    fun notifyLoginSuccess(activity: Activity, userType: UserType, msg: String, data: JSONObject, callback: ResponseCallback<Map<String, String>>) {
        val user = UserInformation.getInstance()
        val result = HashMap<String, String>()
        val keys = data.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            result[key] = data.optString(key)
        }
        result["msg"] = msg
        result["userType"] = userType.name
        result["userId"] = user.userId
        result["timeStamp"] = user.loginTimeStamp
        result["device"] = SDKInformation.getInstance().deviceInfo ?: ""
        result["gameCode"] = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE") ?: ""
        for (key in arrayOf("channelId", "is_gp_bind", "is_fb_bind", "is_tw_bind", "afid")) {
            if (!result.containsKey(key)) {
                result[key] = ""
            }
        }
        callback.onSuccess(1, result)
    }

    /**
     * A refused login ends any session of that type.
     */
    fun clearLoginState(activity: Activity, userType: UserType) {
        PrivacyManager.instance.clearSession(activity)
        PrivacyManager.instance.setAutoLogin(activity, false)
        UserInformation.getInstance().clearInfo(activity)
    }

    fun handleLoginError(
        activity: Activity, userType: UserType, isRegister: Boolean, code: Int, msg: String,
        data: JSONObject?, callback: ResponseCallback<Map<String, String>>
    ) {
        LogHelper.i(TAG, "handleLoginError userType=$userType isRegister=$isRegister code=$code msg=$msg")
        callback.onError(code, msg)
    }

    companion object {
        private const val TAG = "BaseLoginManager"
    }
}
