package com.lanrato.riversdk.global.login.view.platform

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lanrato.riversdk.callback.ResponseCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.login2.LoginPresenter

/**
 * A login-screen button of one account type: its icon over its name; a tap runs the type's login
 * with the screen's login callback (a platform's sign-in, unless the button opens its own view).
 */
abstract class BaseAuthorizedLoginButton(
    protected val mContext: Context,
    protected val mPresenter: LoginPresenter?,
    private val callback: ResponseCallback<Map<String, String>>?
) : LinearLayout(mContext) {

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val icon = ImageView(mContext)
        icon.setImageResource(getAuthorizedAppIconResId())
        addView(icon)
        val name = TextView(mContext)
        name.setText(getAuthorizedAppNameId())
        addView(name)
        setOnClickListener { login(mContext as? Activity, callback) }
    }

    abstract fun getAuthorizedAppNameId(): Int

    abstract fun getAuthorizedAppIconResId(): Int

    abstract fun getLoginType(): UserType

    open fun login(activity: Activity?, callback: ResponseCallback<Map<String, String>>?) {
        if (activity != null && callback != null) {
            mPresenter?.performLogin(activity, getLoginType(), DataBundle(), callback)
        }
    }
}
