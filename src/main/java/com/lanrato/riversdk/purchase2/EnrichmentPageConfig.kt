/*
 * String settings; EnrichmentPageResolver.resolve reads only isDirectThird, thirdUrl and
 * transferPage.
 */
package com.lanrato.riversdk.purchase2

data class EnrichmentPageConfig(
    val srtl: String,
    val thirdPageVersion: String,
    val isDirectThird: String,
    val transferPage: String,
    val thirdUrl: String
)
