package com.lanrato.riversdk.global.login.view.platform

import android.content.Context
import com.lanrato.riversdk.callback.ResponseCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.login2.LoginPresenter

class GuestAuthorizedLoginBtn(context: Context, presenter: LoginPresenter, callback: ResponseCallback<Map<String, String>>) :
    UnavailableLoginBtn(context, presenter, callback) {
    override fun getPlatformName(): String = "guest"

    override fun getLoginType(): UserType = UserType.ANYNOMOUS_TYPE
}
