/*
 * Lays out one vertical LinearLayout holding an account field, two masked password fields and the
 * register and back buttons, in that order. Register trims all three fields and passes them to the
 * presenter's registerWithAccount together with a GlobalLoginView.LoginCallback. The view checks
 * nothing itself, so empty fields and unequal passwords reach the presenter as typed.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.view.IView
import com.lanrato.riversdk.login2.LoginPresenter

/**
 * Registers a new account (name, password twice); the new account is signed in as a login is.
 * Back returns to the login view.
 */
class GlobalRegisterView(activity: Activity, bundle: Bundle?, private val presenter: LoginPresenter) :
    IView(activity, bundle) {
    /**
     * These are built before the init block runs, because property initializers run in declaration
     * order ahead of it, and init reads them to set hints, input types and listeners.
     */
    private val etAccount = EditText(activity)
    private val etPassword = EditText(activity)
    private val etConfirmPassword = EditText(activity)
    private val btnRegister = Button(activity)
    private val btnBack = Button(activity)

    init {
        tag = TAG
        val root = LinearLayout(activity)
        root.orientation = LinearLayout.VERTICAL
        etAccount.hint = ResourceUtils.getString(activity, "g1_sdk_enter_account_text")
        etPassword.hint = ResourceUtils.getString(activity, "g1_sdk_enter_pwd_text")
        etConfirmPassword.hint = ResourceUtils.getString(activity, "g1_sdk_enter_pwd_text")
        // Only the two password fields are masked; the account field keeps the default text input.
        for (et in arrayOf(etPassword, etConfirmPassword)) {
            et.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        btnRegister.text = ResourceUtils.getString(activity, "g1_sdk_register_text")
        btnBack.text = ResourceUtils.getString(activity, "g1_sdk_back_text")
        btnRegister.setOnClickListener(this)
        btnBack.setOnClickListener(this)
        // The order of this array is the order on screen, top to bottom.
        for (v in arrayOf(etAccount, etPassword, etConfirmPassword, btnRegister, btnBack)) {
            root.addView(v)
        }
        addView(root)
    }

    override fun onClick(v: View) {
        if (v == btnRegister) {
            presenter.registerWithAccount(
                mActivity,
                etAccount.text.toString().trim(),
                etPassword.text.toString().trim(),
                etConfirmPassword.text.toString().trim(),
                GlobalLoginView.LoginCallback(mActivity, presenter)
            )
        } else if (v == btnBack) {
            presenter.goBack()
        }
    }

    companion object {
        const val TAG = "GlobalRegisterView"

        /**
         * JvmStatic lets Java callers write GlobalRegisterView.newInstance without going through
         * Companion.
         */
        @JvmStatic
        fun newInstance(activity: Activity, bundle: Bundle?, presenter: LoginPresenter): IView {
            return GlobalRegisterView(activity, bundle, presenter)
        }
    }
}
