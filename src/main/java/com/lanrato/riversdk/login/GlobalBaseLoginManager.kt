/*
 * Drives account login for the SDK. Auto-login reads the last login type and saved credentials
 * from PrivacyManager, then either resumes a cached server session or runs a fresh login.
 * normalLogin and register build a signed parameter Bundle and hand sendLoginRequest a lambda that
 * routes the JSON reply into handleLoginResult. handleLoginResult stores account data on success,
 * and on failure clears state and reports the error. Paths that cannot proceed open
 * SDKLoginActivity with request code 14136.
 */
package com.lanrato.riversdk.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import com.lanrato.riversdk.callback.ResponseCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.HostUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.sign.SignUtils
import com.lanrato.riversdk.globalconfig.GlobalContext
import com.lanrato.riversdk.logintype.LoginTypeChecker
import com.lanrato.riversdk.privacy.PrivacyManager
import com.lanrato.riversdk.urls.UrlPaths
import com.lanrato.riversdk.util.StringUtils
import com.lanrato.riversdk.util.TimeUtils
import org.json.JSONException
import org.json.JSONObject

class GlobalBaseLoginManager : BaseLoginManager() {

    override fun showLoginView(activity: Activity) {
        showLogin(activity, null)
    }

    override fun doAutoLogin(activity: Activity, callback: ResponseCallback<Map<String, String>>) {
        val canAutoLogin = canAutoLogin(activity)
        // When auto-login is not possible, the login view opens and the callback is never invoked
        // on this path.
        if (!canAutoLogin) {
            LogHelper.i("GlobalBaseLoginManager", "doAutoLoginAction canAutoLogin=$canAutoLogin")
            showLoginView(activity)
            return
        }

        val privacy = PrivacyManager.instance
        val stringLastType = privacy.getLastLoginType(activity)
        // An empty or NULL_TYPE stored value falls back to NORMAL_TYPE; otherwise
        // UserType.toUserType must yield a value, because the non-null assertions below require
        // it.
        val loginType: UserType? = if (!StringUtils.isNotEmpty(stringLastType)
            || stringLastType == UserType.NULL_TYPE.toString()
        ) {
            UserType.NORMAL_TYPE
        } else {
            UserType.toUserType(stringLastType)
        }

        val dataBundle = DataBundle(4)
        // Saved username and password are attached only for NORMAL_TYPE; other types reach
        // performLogin with an empty bundle.
        if (loginType === UserType.NORMAL_TYPE) {
            dataBundle.putStringData("LOGIN_USERNAME", privacy.getSavedUsername(activity))
            dataBundle.putStringData("LOGIN_PWD", privacy.getSavedPassword(activity))
        }

        // The config flag defaults to true when absent, so any existing server cache is used
        // unless the flag is explicitly false.
        if (SDKInformation.getInstance().getConfigBundle().getBoolData("RiverSDK.OpenServerCache", true)
            && privacy.hasServerCache(activity)
        ) {
            loginWithCachedSession(activity, loginType!!, callback)
        } else {
            performLogin(activity, loginType!!, dataBundle, callback)
        }
    }

    override fun loginByUserType(
        activity: Activity, userType: UserType, callback: ResponseCallback<Map<String, String>>
    ) {
        showLoginView(activity)
        // The caller's callback is not passed on; NoOpCallback discards the fallback's outcome,
        // and the login view is opened first.
        performLoginFallback(activity, userType, NoOpCallback())
    }

    override fun normalLogin(
        activity: Activity, dataBundle: DataBundle, loginCallback: ResponseCallback<Map<String, String>>
    ) {
        val username = dataBundle.getStringData("LOGIN_USERNAME", "")
        val loginPwd = dataBundle.getStringData("LOGIN_PWD", "")
        val emailKey = dataBundle.getStringData("LOGIN_EMAIL_KEY", "")
        val emailCode = dataBundle.getStringData("LOGIN_EMAIL_CODE", "")

        LogHelper.i("GlobalBaseLoginManager", "normalLogin activity = $activity username = $username")
        // Missing credentials reopen the login view instead of sending a request, and
        // loginCallback is not called.
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(loginPwd)) {
            LogHelper.w("GlobalBaseLoginManager", "normalLogin the username or pwd is empty!")
            showLoginView(activity)
            return
        }

        UserInformation.getInstance().setThirdPlatform("mac")

        val timeStamp = TimeUtils.currentTimestamp()
        val gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID")
        // The signature input is username, password, gameCode, timestamp and secret key joined in
        // that order, e.g. "u"+"p"+"g"+"t"+"k" gives "upgtk"; the secret key is folded into sign
        // and never sent as its own parameter.
        val sign = SignUtils.sign(
            username + loginPwd + gameCode + timeStamp +
                SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY")
        )

        val params = Bundle(8)
        params.putString("loginName", username)
        params.putString("loginPwd", loginPwd)
        params.putString("timeStamp", timeStamp)
        params.putString("gameCode", gameCode)
        params.putString("gameId", gameId)
        params.putString("sign", sign)

        // The email key and code are added only when non-empty, so a plain password login omits
        // both fields.
        if (StringUtils.isNotEmpty(emailKey)) {
            params.putString("emailKey", emailKey)
        }
        if (StringUtils.isNotEmpty(emailCode)) {
            params.putString("emailCode", emailCode)
        }

        // The result handler passes isRegisterAction = false, so handleLoginResult treats this as
        // a login.
        sendLoginRequest(activity, UrlPaths.loginUrl, params, UserType.NORMAL_TYPE, username, loginCallback, { json ->
            handleLoginResult(activity, UserType.NORMAL_TYPE, false, username, loginPwd, json, loginCallback)
        })
    }

    override fun register(
        activity: Activity, dataBundle: DataBundle, loginCallback: ResponseCallback<Map<String, String>>
    ) {
        // Unlike normalLogin, registration checks connectivity first and reports code 10001
        // through onError.
        if (!HostUtil.isNetworkAvailable(activity)) {
            loginCallback.onError(10001,
                ResourceUtils.getString(activity, "g1_network_error_notice"))
            return
        }

        val username = dataBundle.getStringData("LOGIN_USERNAME", "")
        val loginPwd = dataBundle.getStringData("LOGIN_PWD", "")
        LogHelper.i("GlobalBaseLoginManager", "register activity = $activity username = $username")
        // Empty credentials end registration silently, with no callback and no login view.
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(loginPwd)) {
            LogHelper.w("GlobalBaseLoginManager", "register the username or pwd is empty!")
            return
        }

        UserInformation.getInstance().setThirdPlatform("mac")

        val timeStamp = TimeUtils.currentTimestamp()
        val gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID")
        val sign = SignUtils.sign(
            username + loginPwd + gameCode + timeStamp +
                SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY")
        )

        val params = Bundle(8)
        params.putString("loginName", username)
        params.putString("loginPwd", loginPwd)
        params.putString("timeStamp", timeStamp)
        params.putString("gameCode", gameCode)
        params.putString("gameId", gameId)
        params.putString("sign", sign)

        sendLoginRequest(activity, UrlPaths.registerUrl, params, UserType.NORMAL_TYPE, username,
            loginCallback, { json ->
                handleLoginResult(activity, UserType.NORMAL_TYPE, true, username, loginPwd, json, loginCallback)
            }, true)
    }

    override fun handleAutoLoginFailed(
        activity: Activity, errorCode: Int, errorMsg: String, callback: SDKCallback
    ) {
        LogHelper.i("GlobalBaseLoginManager", "handleAutoLoginFailed errorCode = $errorCode errorMsg=$errorMsg")
        // If errorMsg parses as JSON, its re-serialized text reaches the login activity as
        // LOGIN_FAIL_INFO; otherwise the raw message is toasted and the ordinary login view opens.
        try {
            val extraData = Bundle(4)
            extraData.putString("LOGIN_FAIL_INFO", JSONObject(errorMsg).toString())
            startLoginActivity(activity, extraData)
        } catch (e: JSONException) {
            e.printStackTrace()
            ToastUtil.toastByData(activity, errorMsg, Gravity.CENTER)
            showLoginView(activity)
        }
    }

    /**
     * This path neither clears the auto-login flag nor sets IS_CLOSE, unlike
     * startLoginActivityWithClose, but it shares request code 14136, so results arrive under the
     * same code.
     */
    private fun startLoginActivity(activity: Activity, extraData: Bundle?) {
        val intent = Intent(activity, SDKLoginActivity::class.java)
        intent.putExtra("IVIEW_CLASS_PATH", GlobalContext.getInstance().getLoginViewPath())
        if (extraData != null) {
            intent.putExtras(extraData)
        }
        activity.startActivityForResult(intent, 14136)
    }

    fun showLogin(activity: Activity, extraData: Bundle?) {
        // Closing is forbidden unless allowCloseLoginView is exactly "1"; for example "0" or null
        // yields forbidClose = true.
        startLoginActivityWithClose(activity,
            SDKInformation.getInstance().getRiverSDKSettings(activity).allowCloseLoginView != "1",
            extraData)
    }

    private fun startLoginActivityWithClose(activity: Activity, forbidClose: Boolean, data: Bundle?) {
        // Auto-login is switched off whenever the login view is shown; handleLoginResult switches
        // it back on after a successful login of a type that supports it.
        PrivacyManager.instance.setAutoLogin(activity, false)
        // A caller-supplied bundle is modified in place with IS_CLOSE; a fresh Bundle is used only
        // when none is given.
        val bundle = data ?: Bundle()
        bundle.putBoolean("IS_CLOSE", forbidClose)
        SDKLoginActivity.startActivityForResult(activity,
            GlobalContext.getInstance().getLoginViewPath(), bundle, 14136)
    }

    private fun handleLoginResult(
        activity: Activity, userType: UserType, isRegisterAction: Boolean,
        username: String, loginPwd: String, jsonObject: JSONObject, loginCallback: ResponseCallback<Map<String, String>>
    ) {
        // optInt returns 0 for a missing key, so success requires an explicit result of 1 plus a
        // data object.
        val result = jsonObject.optInt("result")
        val msg = jsonObject.optString("msg")
        val data = jsonObject.optJSONObject("data")
        if (result == 1 && data != null) {
            val privacy = PrivacyManager.instance
            privacy.saveUserInfo(activity, userType, data)
            privacy.saveAccount(activity, username, loginPwd, userType)

            // A FIRST_PLAY value of "1" records a registration event even when this is a login
            // response.
            if ("1" == data.optString("FIRST_PLAY")) {
                RiverDataMonitor.getInstance().trackSDKRegister(userType)
            }

            // Registration skips onLoginSuccess, but notifyLoginSuccess still reports success to
            // the callback in both cases.
            if (!isRegisterAction) {
                onLoginSuccess(activity, userType, username, jsonObject)
            }

            if (LoginTypeChecker.supportsAutoLogin(userType)) {
                privacy.setAutoLogin(activity, true)
            }

            notifyLoginSuccess(activity, userType, msg, data, loginCallback)
        } else {
            // Login state is cleared only for failed logins; a failed registration leaves it
            // untouched.
            if (!isRegisterAction) {
                clearLoginState(activity, userType)
            }

            val code = jsonObject.optInt("code")
            // Code -901203 on a login diverts to the email-verification callback and ends here,
            // before handleLoginError.
            if (!isRegisterAction && code == -901203) {
                notifyEmailVerification(msg, data, loginCallback)
                return
            }

            val errorCode = jsonObject.optInt("error_code")
            // When error_code is -900209, that value is reported as the error code; otherwise
            // result is reported. For example {"result":0,"error_code":-900209} reports -900209,
            // and {"result":-3} reports -3.
            if (errorCode == -900209) {
                handleLoginError(activity, userType, isRegisterAction, errorCode, msg, data, loginCallback)
            } else {
                handleLoginError(activity, userType, isRegisterAction, result, msg, data, loginCallback)
            }
        }
    }

    /**
     * 通知账号需要邮箱验证
     */
    private fun notifyEmailVerification(
        message: String,
        data: JSONObject?,
        callback: ResponseCallback<Map<String, String>>
    ) {
        // Missing data or missing fields become empty strings, so the failure payload always
        // carries msg, email and emailKey, and it is delivered with code -901203.
        val json = JSONObject()
        json.put("msg", message)
        val email = data?.optString("email") ?: ""
        json.put("email", email)
        val emailKey = data?.optString("emailKey") ?: ""
        json.put("emailKey", emailKey)
        callback.onFailure(-901203, json.toString())
    }
}
