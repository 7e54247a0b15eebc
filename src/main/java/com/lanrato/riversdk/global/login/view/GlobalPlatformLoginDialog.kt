package com.lanrato.riversdk.global.login.view

import android.app.Activity
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.login2.LoginPresenter
import com.lanrato.riversdk.loginview.LoginViewFactory

/**
 * The dialog of an email or phone login: it hosts the type's platform login view, which closes it.
 */
class GlobalPlatformLoginDialog(activity: Activity, presenter: LoginPresenter, userType: UserType) :
    BaseDialog(activity) {

    init {
        val view = LoginViewFactory.createPlatformLoginView(userType, activity, presenter)
        view?.setBaseDialog(this)
        view?.let { setContentView(it) }
    }
}
