/*
 * Tells which platform APIs the running Android version offers.
 */
package com.samsung.android.game.cloudgame.dev.sdk.repack

import android.os.Build

class PlatformUtil private constructor() {

    fun isApi33OrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    companion object {
        val instance = PlatformUtil()
    }
}
