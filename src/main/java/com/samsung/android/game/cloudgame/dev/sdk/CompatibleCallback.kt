/*
 * The deprecated SDK entry points use this class to wrap the caller's callback.
 */
package com.samsung.android.game.cloudgame.dev.sdk

/**
 * Forwards tagged callbacks to a callback that only implements the deprecated, untagged methods.
 */
internal class CompatibleCallback(private val callback: CloudDevCallback) : CloudDevCallback {
    /**
     * The tag is dropped here. A default untagged method then adds it back as "dev".
     */
    override fun onError(tag: String, reason: String) {
        callback.onError(reason)
    }

    override fun onSuccess(tag: String, kinds: Map<String, String>) {
        callback.onSuccess(kinds)
    }
}
