// Stand-in for the VK SDK's API callback (com.vk.api.sdk.VKApiCallback), not on Maven Central.
package com.vk.api.sdk

interface VKApiCallback<T> {
    fun success(result: T)
    fun fail(error: Exception)
}
