/*
 * Shows a prompt, one code field and a confirm button, and confirm signs in through the presenter
 * with the trimmed code. The type picks the call: PHONE_LOGIN uses loginWithPhoneCode with area
 * code and account, while any other value, null included, uses loginWithEmailCode with the account
 * alone. On success the dialog closes and the result map goes to the listener. Errors and failures
 * only show their message as a toast.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.lanrato.riversdk.callback.ResponseCallback
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.login2.LoginPresenter

/**
 * Asks for the code the server sent to the email address or phone and signs in with it; a
 * successful login goes to the listener.
 */
class GlobalVerifyCodeDialog(
    activity: Activity,
    private val presenter: LoginPresenter,
    private val type: VerifyCodeType?,
    private val areaCode: String,
    private val account: String,
    private val listener: BasePlatformLoginView.LoginSuccessListener
) : BaseDialog(activity) {

    enum class VerifyCodeType { EMAIL_LOGIN, PHONE_LOGIN }

    private val etCode = EditText(activity)

    init {
        val root = LinearLayout(activity)
        root.orientation = LinearLayout.VERTICAL
        val tip = TextView(activity)
        tip.text = ResourceUtils.getString(activity, "g1_sdk_enter_verify_code_text")
        root.addView(tip)
        root.addView(etCode)
        val btnLogin = Button(activity)
        btnLogin.text = ResourceUtils.getString(activity, "r1_sdk_confirm")
        btnLogin.setOnClickListener { login() }
        root.addView(btnLogin)
        setContentView(root)
    }

    private fun login() {
        val code = etCode.text.toString().trim()
        // An empty code sends nothing, and the prompt's own text is reused as the toast asking for
        // it.
        if (code.isEmpty()) {
            presenter.showToastRes(mActivity, "g1_sdk_enter_verify_code_text")
            return
        }
        val callback = object : ResponseCallback<MutableMap<String, String>> {
            override fun onSuccess(statusCode: Int, params: MutableMap<String, String>) {
                // The dialog is dismissed before the listener runs, so it is already closed when
                // the listener is called.
                dismiss()
                listener.onLoginSuccess(params)
            }

            // On both error paths the dialog stays open, so the player can correct the code and
            // press confirm again.
            override fun onError(statusCode: Int, errorMsg: String) {
                presenter.showToast(mActivity, errorMsg)
            }

            override fun onFailure(statusCode: Int, errorMsg: String) {
                presenter.showToast(mActivity, errorMsg)
            }
        }
        // The area code is used only on the phone path; the email path ignores it.
        if (type == VerifyCodeType.PHONE_LOGIN) {
            presenter.loginWithPhoneCode(mActivity, account, areaCode, code, false, false, callback)
        } else {
            presenter.loginWithEmailCode(mActivity, account, code, false, callback)
        }
    }
}
