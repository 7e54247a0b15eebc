/*
 * Base class for login panels that submit an account and, once the request succeeds, open a
 * verification-code dialog for that same account. A subclass builds its layout in initView, stores
 * areaCode and account, and passes itself to the presenter as the ResponseCallback. A success
 * result is cast to a string map and routed to the open onSuccess overload, which opens
 * GlobalVerifyCodeDialog with the subclass's code type. When that dialog reports a login, the host
 * dialog given through setBaseDialog is dismissed, the account is bound, and any registered LOGIN
 * callback is notified.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.loginflow.AccountLoginService
import com.lanrato.riversdk.login2.LoginPresenter
import com.lanrato.riversdk.callback.ResponseCallback

abstract class BasePlatformLoginView(
    protected var mActivity: Activity,
    protected var mPresenter: LoginPresenter
) :
    LinearLayout(mActivity), View.OnClickListener, ResponseCallback<Any?> {
    protected var areaCode: String = ""
    protected var account: String = ""

    protected var mBaseDialog: BaseDialog? = null

    /**
     * initView runs while the base class is being constructed, so every subclass builds its layout
     * as part of construction.
     */
    init {
        initView()
    }

    override fun onSuccess(statusCode: Int, result: Any?) {
        // A null result passes the cast as null and reaches the overload below unchanged.
        val resultMap = result as Map<String, String>?
        onSuccess(statusCode, resultMap)
    }

    /**
     * Failures and errors only show the message as a toast, so no verification dialog opens.
     */
    override fun onFailure(statusCode: Int, errorMsg: String) {
        mPresenter.showToast(mActivity, errorMsg)
    }

    override fun onError(statusCode: Int, errorMsg: String) {
        mPresenter.showToast(mActivity, errorMsg)
    }

    abstract fun initView()

    interface LoginSuccessListener {
        fun onLoginSuccess(serverParams: Map<String, String>)
    }

    fun setBaseDialog(baseDialog: BaseDialog?) {
        mBaseDialog = baseDialog
    }

    open fun onSuccess(statusCode: Int, params: Map<String, String>?) {
        showVerifyCodeDialog()
    }

    /**
     * This type is passed straight into GlobalVerifyCodeDialog and decides which verification flow
     * it runs.
     */
    abstract fun getVerifyCodeType(): GlobalVerifyCodeDialog.VerifyCodeType?

    private fun showVerifyCodeDialog() {
        val verifyCodeDialog = GlobalVerifyCodeDialog(
            mActivity,
            mPresenter,
            getVerifyCodeType(),
            areaCode,
            account,
            object : LoginSuccessListener {
                override fun onLoginSuccess(params: Map<String, String>) {
                    // The host dialog is closed first; the activity itself is finished only from
                    // bindAccount's completion block.
                    mBaseDialog?.dismiss()
                    AccountLoginService.bindAccount(mActivity) {
                        mActivity.finish()
                    }
                    val loginCallback = SDKCallbackInstance.getInstance()
                        .getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
                    // With no LOGIN callback registered, the login is not reported to the caller.
                    if (loginCallback != null) {
                        AccountLoginService.notifyLogin(params, loginCallback)
                    }
                }
            }
        )
        verifyCodeDialog.show()
    }
}
