package com.lanrato.riversdk.global.purchase.manager.sync

import java.io.Serializable

/**
 * The purchase pages' settings from the server: page versions, the transfer and third-party page
 * addresses, whether the third page opens directly ("1"), how a link leaves the app and whether
 * the store is open.
 */
data class EnrichmentPageConfig(
    val srtl: String,
    val developerName: String,
    val thirdPageVersion: String,
    val transferPageVersion: String,
    val isDirectThird: String,
    val transferPage: String,
    val thirdUrl: String,
    val linkOutMode: Int,
    val isStoreOpen: Int
) : Serializable
