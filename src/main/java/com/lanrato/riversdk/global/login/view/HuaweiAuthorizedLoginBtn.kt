/*
 * Huawei variant of BaseAuthorizedLoginButton: supplies its label and icon, looked up by resource
 * name at runtime, its user type, and a login action handed to the presenter.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.login.LoginPresenter
import com.lanrato.riversdk.Callbacks.R.AuthCallback

/**
 * 华为应用内授权登录按钮
 */
class HuaweiAuthorizedLoginBtn(context: Context, presenter: LoginPresenter, callback: AuthCallback<MutableMap<String, String>>) : BaseAuthorizedLoginButton(context, presenter, callback) {
    override fun getAuthorizedAppNameId(): Int {
        // Returns a string resource id found by name, not the text itself.
        return ResourceUtils.getStringId(mContext, "g1_sdk_huawei")
    }

    override fun getAuthorizedAppIconResId(): Int {
        return ResourceUtils.getDrawableId(mContext, "g1_sdk_huawei_login_icon")
    }

    override fun getLoginType(): UserType {
        // Tags this button's login as a Huawei account.
        return UserType.HUAWEI_TYPE
    }

    override fun login(activity: Activity?, callback: AuthCallback<MutableMap<String, String>>?) {
        // Forwards the callback given here, not the one from the constructor; a null mPresenter
        // makes this a no-op.
        mPresenter?.huaweiLogin(activity, callback)
    }

}
