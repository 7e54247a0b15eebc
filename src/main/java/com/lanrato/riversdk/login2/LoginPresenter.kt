/*
 * Turns login and registration screen actions into view switches, web pages and login requests.
 * Navigation methods forward to the optional LoginContentController, so they do nothing when the
 * view is null. Credential methods check their input first, showing a centered toast from a
 * resource name and returning when a check fails. They then either call AccountLoginService
 * directly or pack the fields into a DataBundle for performLogin. performLogin runs the service
 * call in a coroutine on the main dispatcher and passes the result to the callback's success,
 * error or failure method. cancelLogin reports a -1 cancel result to the registered login callback
 * and then finishes the activity.
 */
package com.lanrato.riversdk.login2

import android.app.Activity
import android.view.Gravity
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.loginflow.AccountLoginService
import com.lanrato.riversdk.logincontract.LoginContentController
import com.lanrato.riversdk.util.StringUtils
import com.lanrato.riversdk.callback.ResponseCallback
import com.lanrato.riversdk.r1.callback.SdkResultDispatcher
import com.lanrato.riversdk.urls.UrlPaths
import com.lanrato.riversdk.webnav.WebNavigator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 登录界面的逻辑层：切换视图、校验输入并发起登录/注册请求。
 */
open class LoginPresenter(private val view: LoginContentController?) {

    /**
     * Creates a presenter with no view, as LoginEventTracker does; every method that forwards to
     * the view then does nothing.
     */
    constructor() : this(null)

    fun goBack() {
        view?.onBackPressed()
    }

    fun showLogin() {
        view?.showLoginView()
    }

    fun showRegister() {
        view?.showRegisterView()
    }

    fun showEmailLogin() {
        view?.showEmailLoginView()
    }

    fun adjustAccountVerify() {
        view?.adjustAccountVerifyLayout()
    }

    open fun showPhoneLogin() {
        view?.showPhoneLoginView()
    }

    /**
     * Opens the find-password page in the web view; unlike the policy pages, this has no VGM mode
     * split.
     */
    fun openFindPassword(activity: Activity) {
        val findPwdUrl = WebNavigator.buildFindPwdUrl()
        WebNavigator.openWebViewUrl(activity, findPwdUrl, null)
    }

    fun openServicePolicy(activity: Activity) {
        // Outside VGM mode the skin service policy page opens and the method returns early. Only
        // VGM mode reaches the VGM service page.
        if (!UrlPaths.isVgmMode) {
            val servicePolicyUrl = WebNavigator.buildSkinServicePolicyUrl()
            WebNavigator.openWebViewUrl(activity, servicePolicyUrl, null)
            return
        }
        val serviceVnUrl = WebNavigator.serviceVnUrl
        WebNavigator.openWebViewUrl(activity, serviceVnUrl, null)
    }

    fun openPrivacyPolicy(activity: Activity) {
        // Same mode split as openServicePolicy. Outside VGM mode the skin privacy policy page opens
        // instead of the VGM privacy page.
        if (!UrlPaths.isVgmMode) {
            val privacyPolicyUrl = WebNavigator.buildSkinPrivacyPolicyUrl()
            WebNavigator.openWebViewUrl(activity, privacyPolicyUrl, null)
            return
        }
        val privacyVnUrl = WebNavigator.privacyVnUrl
        WebNavigator.openWebViewUrl(activity, privacyVnUrl, null)
    }

    fun loginWithAccount(
        activity: Activity,
        account: String,
        pwd: String,
        callback: ResponseCallback<in MutableMap<String, String>>
    ) {
        // Passes no email key or code, so the bundle holds only the username and password.
        loginWithAccountAndEmail(activity, account, pwd, null, null, callback)
    }

    fun loginWithEmailKey(
        activity: Activity,
        emailKey: String?,
        callback: ResponseCallback<in MutableMap<String, String>>
    ) {
        // A null or empty key returns without a toast, and this path calls no callback method.
        if (StringUtils.isEmpty(emailKey)) {
            return
        }
        AccountLoginService.loginWithEmailKey(activity, emailKey, callback)
    }

    fun loginWithAccountAndEmail(
        activity: Activity,
        account: String,
        pwd: String,
        emailKey: String?,
        emailCode: String?,
        callback: ResponseCallback<in MutableMap<String, String>>
    ) {

        // Holds the resource name of the first check that fails; the account is checked before the
        // password, so with both empty only the account tip shows.
        var tipStringRes: String? = null
        if (StringUtils.isEmpty(account)) {
            tipStringRes = "g1_sdk_enter_account_text"
        } else if (StringUtils.isEmpty(pwd)) {
            tipStringRes = "g1_sdk_enter_pwd_text"
        }
        if (tipStringRes != null) {
            showToastRes(activity, tipStringRes)
            return
        }
        // The email key and code are added only when non-empty; for example, emailKey null and
        // emailCode "123456" gives three entries: username, password and code.
        val bundle = DataBundle().apply {
            putStringData("LOGIN_USERNAME", account)
            putStringData("LOGIN_PWD", pwd)
            if (StringUtils.isNotEmpty(emailKey)) {
                putStringData("LOGIN_EMAIL_KEY", emailKey)
            }
            if (StringUtils.isNotEmpty(emailCode)) {
                putStringData("LOGIN_EMAIL_CODE", emailCode)
            }
        }
        performLogin(activity, UserType.NORMAL_TYPE, bundle, callback)
    }

    fun showToast(activity: Activity?, text: String?) {
        ToastUtil.toastByData(activity, text, Gravity.CENTER)
    }

    fun showToastRes(activity: Activity?, textRes: String?) {
        ToastUtil.toastByResName(activity, textRes, Gravity.CENTER)
    }

    fun cancelLogin(activity: Activity?) {
        // The safe cast gives null when no login callback is registered or it is not an
        // SDKCallback, and that null is passed on.
        val callback =
            SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN) as? SDKCallback
        val userCancel = ResourceUtils.getString(activity, "r1_user_cancel")
        // Reports code -1 with the localized user-cancel text before closing the screen.
        SdkResultDispatcher.notifyResult(-1, userCancel, callback)
        finishActivity(activity)
    }

    open fun loginWithPhone(
        activity: Activity,
        phone: String?,
        areaCode: String?,
        callback: ResponseCallback<in MutableMap<String, String>>
    ) {
        AccountLoginService.loginWithPhone(activity, phone, areaCode, callback)
    }

    fun loginWithEmail(
        activity: Activity,
        email: String?,
        callback: ResponseCallback<in MutableMap<String, String>>
    ) {
        // Emptiness is checked first, then email format; either failure shows the email error
        // toast through the two-argument toastByResName rather than showToastRes, and the method
        // stops.
        if (StringUtils.isEmpty(email) || !StringUtils.isEmail(email)) {
            ToastUtil.toastByResName(activity, "g1_sdk_email_error_tip")
            return
        }
        AccountLoginService.loginWithEmail(activity, email, callback)
    }

    open fun loginWithPhoneCode(
        activity: Activity,
        phone: String?,
        areaCode: String?,
        code: String?,
        isBind: Boolean,
        isSubscribedNews: Boolean,
        callback: ResponseCallback<in MutableMap<String, String>>
    ) {
        // Booleans are sent as the strings "1" or "0", and the phone number goes under the shared
        // platform-account key; no field is checked for emptiness here.
        val bundle = DataBundle().apply {
            putStringData("LOGIN_PLATFORM_ACCOUNT", phone)
            putStringData("LOGIN_VERIFY_CODE", code)
            putStringData("LOGIN_AREA_CODE", areaCode)
            putStringData("LOGIN_CHECK_IS_BIND", if (isBind) "1" else "0")
            putStringData("LOGIN_SUB_NEWS", if (isSubscribedNews) "1" else "0")
        }
        performLogin(activity, UserType.PHONE_TYPE, bundle, callback)
    }

    fun loginWithEmailCode(
        activity: Activity,
        email: String?,
        code: String?,
        isBind: Boolean,
        callback: ResponseCallback<in MutableMap<String, String>>
    ) {
        val bundle = DataBundle().apply {
            // Same layout as the phone-code bundle, but with no area code and no news subscription
            // flag.
            putStringData("LOGIN_PLATFORM_ACCOUNT", email)
            putStringData("LOGIN_VERIFY_CODE", code)
            putStringData("LOGIN_CHECK_IS_BIND", if (isBind) "1" else "0")
        }
        performLogin(activity, UserType.EMAIL_TYPE, bundle, callback)
    }

    fun performLogin(
        activity: Activity,
        userType: UserType,
        dataBundle: DataBundle,
        callback: ResponseCallback<in MutableMap<String, String>>
    ) {
        // The coroutine is not tied to the activity's lifecycle, so it keeps running even if the
        // activity finishes first; Dispatchers.Main makes the callback methods run on the main
        // thread.
        GlobalScope.launch(Dispatchers.Main) {
            val result = AccountLoginService.performLogin(activity, userType, dataBundle)
            // isSuccess is checked before isError, and a result that is neither goes to onFailure
            // with its code and message.
            if (result.isSuccess) {
                callback.onSuccess(result.code, result.data)
            } else if(result.isError){
                callback.onError(result.code, result.message)
            } else {
                callback.onFailure(result.code, result.message)
            }
        }
    }

    fun registerWithAccount(
        activity: Activity,
        account: String,
        pwd: String,
        confirmPwd: String,
        callback: ResponseCallback<in MutableMap<String, String>>
    ) {
        // Checks in order: account present, both passwords present, passwords equal; for example,
        // account "a", pwd "x" and confirmPwd "y" pass the first two checks and end at the
        // mismatch tip.
        var tipStringRes: String? = null
        if (StringUtils.isEmpty(account)) {
            tipStringRes = "g1_sdk_enter_account_text"
        } else if (StringUtils.isEmpty(pwd) || StringUtils.isEmpty(confirmPwd)) {
            tipStringRes = "g1_sdk_enter_pwd_text"
        } else if (!StringUtils.isEqual(pwd, confirmPwd)) {
            tipStringRes = "g1_sdk_password_not_match"
        }
        if (tipStringRes != null) {
            showToastRes(activity, tipStringRes)
            return
        }
        // Registration calls AccountLoginService directly instead of building a DataBundle for
        // performLogin.
        AccountLoginService.registerWithAccount(activity, account, pwd, callback)
    }

    fun finishActivity(activity: Activity?) {
        // Skips an activity that is already finishing, so finish is not called twice; a null
        // activity is ignored, which matters because cancelLogin can pass null.
        if (activity != null && !activity.isFinishing) {
            activity.finish()
        }
    }
}
