package com.lanrato.riversdk.globalpurchase

/**
 * The page a purchase opens: its address, whether it is the third-party page itself, and whether
 * it was opened directly.
 */
class EnrichmentPageTarget(private val url: String, private val thirdPage: Boolean, val isDirectPage: Boolean) {
    fun getUrl(): String = url

    fun isThirdPage(): Boolean = thirdPage
}
