/*
 * Holds the special product lists in one process-wide instance, filled by init from the River SDK
 * settings. Each comma-separated setting becomes a set of ids, and the pre-registration setting
 * becomes a single string. Until init runs, every set is empty and the id is "". The setters are
 * private, so only init changes these values, and a later init replaces them all.
 */
package com.lanrato.riversdk.billing

import android.content.Context
import com.lanrato.riversdk.core.model.SDKInformation

/**
 * The special product lists from the SDK settings (play points, gift cards, level-up gifts,
 * pre-registration), as sets of product ids.
 */
class ProductConfigManager private constructor() {
    var playPointsProductIds: Set<String> = emptySet()
        private set
    var giftCardProductIds: Set<String> = emptySet()
        private set
    var levelupGiftProductIds: Set<String> = emptySet()
        private set
    var preRegisterProductId: String = ""
        private set

    fun init(context: Context) {
        val settings = SDKInformation.getInstance().getRiverSDKSettings(context)
        playPointsProductIds = split(settings.playPointsProductIds)
        giftCardProductIds = split(settings.giftCardProductIds)
        levelupGiftProductIds = split(settings.levelupGiftProductIds)
        // A null setting is stored as "", so readers never see null.
        preRegisterProductId = settings.preRegisterProductId ?: ""
    }

    private fun split(value: String?): Set<String> {
        // For example, " a, b,,a " becomes {"a","b"}: the value is split at commas, each part is
        // trimmed, blanks are dropped and duplicates collapse. A null value gives an empty set.
        return value?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }?.toSet() ?: emptySet()
    }

    companion object {
        private val instance = ProductConfigManager()

        @JvmStatic
        fun getInstance(): ProductConfigManager = instance
    }
}
