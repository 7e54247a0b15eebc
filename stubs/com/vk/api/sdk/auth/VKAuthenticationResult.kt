// Stand-in for the VK SDK's sign-in result (com.vk.api.sdk.auth.VKAuthenticationResult), not on
// Maven Central.
package com.vk.api.sdk.auth

import com.vk.api.sdk.exceptions.VKAuthException

sealed class VKAuthenticationResult {
    class Success(val token: VKAccessToken) : VKAuthenticationResult()
    class Failed(val exception: VKAuthException) : VKAuthenticationResult()
}
