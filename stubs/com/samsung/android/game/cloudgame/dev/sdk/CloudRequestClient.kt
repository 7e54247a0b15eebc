/*
 * Stand-in for the cloud-dev SDK's client of Samsung's cloud-game service (a system service on the
 * cloud device, reached over IPC), which is not on this machine. It answers every request at once
 * with a failure saying the service can't be reached, so callers get their error callback.
 */
package com.samsung.android.game.cloudgame.dev.sdk

import android.content.Context

class CloudRequestClient(private val context: Context, private val tag: String) {

    class Response(val tag: String, val success: Boolean, val payload: String)

    fun send(kinds: List<String>, data: Map<String, String>, callback: (Response) -> Unit) {
        callback(Response(tag, false, "Cloud service is not reachable from ${context.packageName}: $kinds"))
    }
}
