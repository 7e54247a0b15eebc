package com.lanrato.riversdk.billing

/**
 * Purchase failures of the SDK's own checks, with the text they report.
 */
enum class PurchaseError(private val text: String) {
    GENERAL("Error during purchase");

    fun message(): String = text
}
