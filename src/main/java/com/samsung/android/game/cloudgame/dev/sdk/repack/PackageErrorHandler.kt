/*
 * Logs any throwable it receives as an error message, through one shared instance.
 */
package com.samsung.android.game.cloudgame.dev.sdk.repack

class PackageErrorHandler private constructor() : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        Logger.e("PackageManager error: $error")
    }

    companion object {
        val instance = PackageErrorHandler()
    }
}
