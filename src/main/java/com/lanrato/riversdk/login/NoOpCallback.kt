/*
 * Supplies a ResponseCallback for callers such as loginByUserType that discard the login outcome.
 */
package com.lanrato.riversdk.login

import com.lanrato.riversdk.callback.ResponseCallback

// Ignores every result.
internal class NoOpCallback : ResponseCallback<Map<String, String>> {
    override fun onSuccess(statusCode: Int, params: Map<String, String>) {}
    override fun onError(statusCode: Int, msg: String) {}
    override fun onFailure(statusCode: Int, errorMsg: String) {}
}
