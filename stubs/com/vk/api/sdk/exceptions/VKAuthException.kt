// Stand-in for the VK SDK's sign-in failure (com.vk.api.sdk.exceptions.VKAuthException), not on
// Maven Central.
package com.vk.api.sdk.exceptions

class VKAuthException(val webViewError: Int, val authError: String?, val isCanceled: Boolean) :
    Exception(authError ?: if (isCanceled) "canceled" else "auth failed")
