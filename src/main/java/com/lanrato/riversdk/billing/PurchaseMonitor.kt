package com.lanrato.riversdk.billing

import com.lanrato.riversdk.core.purchase.model.PurchaseInfo

/**
 * Watches the one purchase that is running: started when a purchase begins, finished when its
 * result reaches the game.
 */
object PurchaseMonitor {
    @Volatile
    var running: PurchaseInfo? = null
        private set

    fun start(purchaseInfo: PurchaseInfo) {
        running = purchaseInfo
    }

    fun finish() {
        running = null
    }
}
