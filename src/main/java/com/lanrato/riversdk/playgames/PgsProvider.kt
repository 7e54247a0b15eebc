package com.lanrato.riversdk.playgames

import com.lanrato.riversdk.pgs.PgsManager

/**
 * The process's one Play Games state.
 */
object PgsProvider {
    @JvmStatic
    val manager: PgsManager = PgsManager()
}
