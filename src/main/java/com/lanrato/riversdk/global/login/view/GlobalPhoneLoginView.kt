/*
 * Builds its form in code, stacking an area-code field, a number field and a confirm button
 * vertically. A tap on the button trims both fields and passes number and area code to the
 * presenter's loginWithPhone, with this view as the listener. Its verify-code type, PHONE_LOGIN,
 * is what makes GlobalVerifyCodeDialog sign in through loginWithPhoneCode rather than the email
 * call.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.login2.LoginPresenter

/**
 * Phone entry (area code and number): the server sends a code by SMS, which the verify-code
 * dialog then asks for.
 */
class GlobalPhoneLoginView(context: Activity, presenter: LoginPresenter) :
    BasePlatformLoginView(context, presenter) {
    private lateinit var etAreaCode: EditText
    private lateinit var etPhone: EditText
    private lateinit var btnLogin: Button

    /**
     * The fields are created here, not at declaration, so reading any of them before initView has
     * run throws the lateinit error.
     */
    override fun initView() {
        orientation = VERTICAL
        etAreaCode = EditText(mActivity)
        etPhone = EditText(mActivity)
        btnLogin = Button(mActivity)
        btnLogin.text = ResourceUtils.getString(mActivity, "r1_sdk_confirm")
        btnLogin.setOnClickListener(this)
        addView(etAreaCode)
        addView(etPhone)
        addView(btnLogin)
        tag = TAG
    }

    override fun onClick(v: View) {
        if (v == btnLogin) {
            // Both values are stored on the inherited fields before the call, and an empty field
            // goes on as an empty string with no check here.
            areaCode = etAreaCode.text.toString().trim()
            account = etPhone.text.toString().trim()
            mPresenter.loginWithPhone(mActivity, account, areaCode, this)
        }
    }

    override fun getVerifyCodeType(): GlobalVerifyCodeDialog.VerifyCodeType {
        return GlobalVerifyCodeDialog.VerifyCodeType.PHONE_LOGIN
    }

    companion object {
        const val TAG = "GlobalPhoneLoginView"
    }
}
