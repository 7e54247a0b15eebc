package com.lanrato.riversdk.logincontract

/**
 * The login screen's host view, as its presenter drives it: which child view or dialog shows.
 */
interface LoginContentController {
    fun onBackPressed()

    fun showLoginView()

    fun showRegisterView()

    fun showEmailLoginView()

    fun adjustAccountVerifyLayout()

    fun showPhoneLoginView()
}
