// Stand-in for the VK SDK's token-expiry listener (com.vk.api.sdk.VKTokenExpiredHandler), not on
// Maven Central.
package com.vk.api.sdk

interface VKTokenExpiredHandler {
    fun onTokenExpired()
}
