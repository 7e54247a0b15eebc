/*
 * Email login panel: it inflates its layout by resource name and routes both the login button and
 * the close icon to onClick. On login, the typed email is trimmed and kept in account, and an
 * empty value stops with a toast. Otherwise presenter.loginWithEmail is called with this view as
 * its callback. On success the base class then opens an EMAIL_LOGIN verification dialog for the
 * stored account.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.login2.LoginPresenter

open class GlobalEmailLoginView(context: Activity, presenter: LoginPresenter) :
    BasePlatformLoginView(context, presenter) {
    private var contentView: View? = null
    private var etAccount: EditText? = null
    private var btnLogin: Button? = null
    private var ivClose: ImageView? = null

    override fun initView() {
        contentView =
            LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "g1_sdk_email_login_view_layout"), this)

        etAccount = contentView?.findViewById(ResourceUtils.getResourceId(context, "et_account"))
        btnLogin = contentView?.findViewById(ResourceUtils.getResourceId(context, "btn_login"))
        ivClose = contentView?.findViewById(ResourceUtils.getResourceId(context, "iv_sdk_close"))

        btnLogin?.setOnClickListener(this)
        ivClose?.setOnClickListener(this)
        // The tag lets a parent container find this panel with findViewWithTag.
        tag = TAG
    }

    override fun onClick(v: View) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        if (v == btnLogin) {
            login()
        } else if (v == ivClose) {
            // Closing does nothing if no host dialog was set through setBaseDialog.
            mBaseDialog?.dismiss()
        }
    }

    private fun login() {
        account = etAccount?.text.toString().trim { it <= ' ' }
        // Input made only of spaces trims to an empty string and stops here without a request.
        if (TextUtils.isEmpty(account)) {
            mPresenter.showToastRes(mActivity, "g1_sdk_email_error_tip")
            return
        }

        mPresenter.loginWithEmail(mActivity, account, this)
    }

    override fun getVerifyCodeType(): GlobalVerifyCodeDialog.VerifyCodeType {
        return GlobalVerifyCodeDialog.VerifyCodeType.EMAIL_LOGIN
    }

    companion object {
        const val TAG = "GlobalEmailLoginView"
    }
}
