// Stand-in for the VK SDK's permission scopes (com.vk.api.sdk.auth.VKScope), not on Maven Central:
// the ones the app asks for.
package com.vk.api.sdk.auth

enum class VKScope {
    WALL, PHOTOS
}
