/*
 * Result of EnrichmentPageResolver.resolve: page URL, direct flag, tracking flag.
 */
package com.lanrato.riversdk.purchase2

data class EnrichmentPageTarget(
    val baseUrl: String,
    val isDirect: Boolean,
    val shouldTrackDirect: Boolean
)
