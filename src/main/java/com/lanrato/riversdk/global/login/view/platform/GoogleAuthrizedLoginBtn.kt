/*
 * A Google button for the login screen. The base init shows the name and icon found by resource
 * name, and a tap runs the inherited login, which calls the presenter's performLogin with
 * GOOGLE_TYPE and the screen's callback.
 */
package com.lanrato.riversdk.global.login.view.platform

import android.content.Context
import com.lanrato.riversdk.callback.ResponseCallback
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.login2.LoginPresenter

class GoogleAuthrizedLoginBtn(context: Context, presenter: LoginPresenter, callback: ResponseCallback<Map<String, String>>) :
    BaseAuthorizedLoginButton(context, presenter, callback) {
    override fun getAuthorizedAppNameId(): Int = ResourceUtils.getStringId(mContext, "g1_sdk_google")

    override fun getAuthorizedAppIconResId(): Int = ResourceUtils.getDrawableId(mContext, "g1_sdk_google_login_icon")

    override fun getLoginType(): UserType = UserType.GOOGLE_TYPE
}
