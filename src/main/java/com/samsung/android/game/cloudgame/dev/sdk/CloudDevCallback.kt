/*
 * Defines the listener for SDK results. The untagged, deprecated methods log an error by default
 * and forward to the tagged ones with the tag "dev".
 */
package com.samsung.android.game.cloudgame.dev.sdk

import com.samsung.android.game.cloudgame.dev.sdk.repack.Logger

interface CloudDevCallback {
    fun onError(tag: String, reason: String)

    fun onSuccess(tag: String, kinds: Map<String, String>)

    @Deprecated(
        message = "Add parameter named tag.",
        replaceWith = ReplaceWith("onError(tag, reason)")
    )
    /**
     * Implementers must override the tagged onError, so this default always reaches it unless it
     * is overridden too.
     */
    fun onError(reason: String) {
        Logger.loge("Using deprecated onError.")
        onError("dev", reason)
    }

    @Deprecated(
        message = "Add parameter named tag.",
        replaceWith = ReplaceWith("onSuccess(tag, kinds)")
    )
    fun onSuccess(kinds: Map<String, String>) {
        Logger.loge("Using deprecated onSuccess.")
        onSuccess("dev", kinds)
    }
}
