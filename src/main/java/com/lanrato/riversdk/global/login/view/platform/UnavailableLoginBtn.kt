package com.lanrato.riversdk.global.login.view.platform

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.callback.ResponseCallback
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.login2.LoginPresenter

/**
 * Stands in for the third-party sign-ins (guest device login, Facebook, Google, Naver, Twitter,
 * Line, Huawei), whose SDKs and services are not in this build: the button shows, and a tap
 * reports the login as failed.
 */
abstract class UnavailableLoginBtn(
    context: Context, presenter: LoginPresenter?, callback: ResponseCallback<Map<String, String>>?
) : BaseAuthorizedLoginButton(context, presenter, callback) {

    /**
     * The platform's name in its resource names (g1_sdk_<name>, g1_sdk_<name>_login_icon); a
     * function, as the base class asks for them while it is built.
     */
    abstract fun getPlatformName(): String

    override fun getAuthorizedAppNameId(): Int = ResourceUtils.getStringId(mContext, "g1_sdk_${getPlatformName()}")

    override fun getAuthorizedAppIconResId(): Int =
        ResourceUtils.getDrawableId(mContext, "g1_sdk_${getPlatformName()}_login_icon")

    override fun login(activity: Activity?, callback: ResponseCallback<Map<String, String>>?) {
        callback?.onFailure(-1, ResourceUtils.getString(mContext, "r1_sdk_login_failed"))
    }
}
