package com.lanrato.riversdk.globalpurchase

/**
 * The page a purchase opens: its address, whether it is the third-party page itself, whether
 * it was opened directly, and whether it opens in the browser rather than a web view.
 */
class EnrichmentPageTarget(
    private val url: String,
    private val thirdPage: Boolean,
    val isDirectPage: Boolean,
    val shouldOpenInExternalBrowser: Boolean = false
) {
    fun getUrl(): String = url

    fun isThirdPage(): Boolean = thirdPage
}
