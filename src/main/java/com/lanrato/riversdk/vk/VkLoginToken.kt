/*
 * Holds the strings of one VK login, and toString prints every field by name. The companion
 * constants give each field a VK_ prefixed key name.
 */
package com.lanrato.riversdk.vk

data class VkLoginToken(
    val accessToken: String,
    val secret: String,
    val userId: String,
    val phone: String,
    val email: String,
    val phoneAccessKey: String
) {
    override fun toString(): String {
        return "LoginToken{accessToken='$accessToken', secret='$secret', userId='$userId', phone='$phone', email='$email', phoneAccessKey='$phoneAccessKey'}"
    }

    companion object {
        const val KEY_ACCESS_TOKEN: String = "VK_ACCESS_TOKEN"
        const val KEY_PHONE_ACCESS_KEY: String = "VK_PHONE_ACCESS_KEY"
        const val KEY_PHONE: String = "VK_PHONE"
        const val KEY_EMAIL: String = "VK_EMAIL"
        const val KEY_SECRET: String = "VK_SECRET"
        const val KEY_USER_ID: String = "VK_USERID"
    }
}
