// Stand-in for the VK SDK's API request base (com.vk.api.sdk.requests.VKRequest), not on Maven
// Central: a method, its parameters, and the parse of the API's JSON answer.
package com.vk.api.sdk.requests

abstract class VKRequest<T>(val method: String) {
    val params = LinkedHashMap<String, String>()

    fun addParam(name: String, value: String?) {
        if (value != null) {
            params[name] = value
        }
    }

    abstract fun parse(response: String): T
}
