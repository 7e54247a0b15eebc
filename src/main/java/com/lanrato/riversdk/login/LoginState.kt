package com.lanrato.riversdk.login

import com.lanrato.riversdk.core.model.UserInformation

/**
 * Whether a user is signed in.
 */
object LoginState {
    @JvmStatic
    fun isLoggedIn(): Boolean {
        return UserInformation.getInstance().loginStatus
    }
}
