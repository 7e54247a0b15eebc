package com.lanrato.riversdk.phone

/**
 * Phone login (a code by SMS) runs on a phone-login SDK whose version the game configures; this
 * build carries no such SDK, so phone login is not offered.
 */
object PhoneLoginConfig {
    fun isSupported(): Boolean = isConfigPhoneSdkVersion()

    fun isConfigPhoneSdkVersion(): Boolean = false
}
