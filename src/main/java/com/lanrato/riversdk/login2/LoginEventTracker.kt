/*
 * Reports login-screen clicks as custom_sdk_ui analytics events through RiverDataMonitor, each
 * with a small map holding the button value and, for the privacy dialog, the URL. It builds
 * LoginPresenter with no view, so the view methods it inherits do nothing.
 */
package com.lanrato.riversdk.login2

import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import java.util.HashMap

/**
 * 登录相关界面的埋点上报。
 */
class LoginEventTracker : LoginPresenter() {

    fun trackPrivacyDialogClick(buttonValue: String, url: String) {
        val data = HashMap<String, Any>(4).apply {
            put("button", buttonValue)
            put("url", url)
        }
        RiverDataMonitor.getInstance().trackEvent(
            "custom_sdk_ui",
            "privacy_custom_dialog",
            data
        )
    }

    fun trackPreLoginClick(buttonValue: String) {
        val data = HashMap<String, Any>(4).apply {
            put("button", buttonValue)
        }
        RiverDataMonitor.getInstance().trackEvent(
            "custom_sdk_ui",
            "pre_loginview",
            data
        )
    }
}
