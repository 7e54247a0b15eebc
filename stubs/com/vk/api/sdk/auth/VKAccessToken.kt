// Stand-in for the VK SDK's access token (com.vk.api.sdk.auth.VKAccessToken), not on Maven Central:
// the token's fields, saved to and restored from a Bundle.
package com.vk.api.sdk.auth

import android.os.Bundle

class VKAccessToken(
    val userId: Long,
    val accessToken: String,
    val secret: String?,
    val email: String?,
    val phone: String?,
    val phoneAccessKey: String?
) {
    fun save(bundle: Bundle) {
        bundle.putLong("user_id", userId)
        bundle.putString("access_token", accessToken)
        bundle.putString("secret", secret)
        bundle.putString("email", email)
        bundle.putString("phone", phone)
        bundle.putString("phone_access_key", phoneAccessKey)
    }

    companion object {
        fun restore(bundle: Bundle): VKAccessToken? {
            val accessToken = bundle.getString("access_token") ?: return null
            return VKAccessToken(bundle.getLong("user_id"), accessToken, bundle.getString("secret"),
                bundle.getString("email"), bundle.getString("phone"), bundle.getString("phone_access_key"))
        }
    }
}
