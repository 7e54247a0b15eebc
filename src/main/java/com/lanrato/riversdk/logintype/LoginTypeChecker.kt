package com.lanrato.riversdk.logintype

import com.lanrato.riversdk.core.login.model.UserType

/**
 * Which account types sign in again by themselves at the next start.
 */
object LoginTypeChecker {
    /**
     * A migration code is used once; no type is no account.
     */
    @JvmStatic
    fun supportsAutoLogin(userType: UserType): Boolean {
        return userType !== UserType.NULL_TYPE && userType !== UserType.MIGRATE_CODE
    }
}
