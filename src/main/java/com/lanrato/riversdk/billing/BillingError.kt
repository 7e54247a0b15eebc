/*
 * Carries a billing failure's code, its message and an optional payload. messageOf maps the Play
 * Billing response codes to fixed text and uses a fallback for any other code. fromResponseCode
 * builds an error with that text, while of takes the caller's own message. The companion functions
 * are @JvmStatic, so Java can call them directly on BillingError.
 */
package com.lanrato.riversdk.billing

/**
 * A billing failure: the code (a Play Billing response code or an SDK inner code), its message and
 * optional data.
 */
class BillingError(val code: Int, val message: String, val data: Any? = null) {

    /**
     * The data field is left out of the text.
     */
    override fun toString(): String = "BillingError(code=$code, message=$message)"

    companion object {
        @JvmStatic
        fun messageOf(code: Int): String = when (code) {
            -3 -> "The request has reached the maximum timeout before Google Play responds."
            -2 -> "The requested feature is not supported by the Play Store on the current device."
            -1 -> "The app is not connected to the Play Store service via the Google Play Billing Library."
            0 -> "Success."
            1 -> "Transaction was canceled by the user."
            2 -> "The service is currently unavailable."
            3 -> "A user billing error occurred during processing."
            4 -> "The requested product is not available for purchase."
            5 -> "Error resulting from incorrect usage of the API."
            6 -> "Fatal error during the API action."
            7 -> "The purchase failed because the item is already owned."
            8 -> "Requested action on the item failed since it is not owned by the user."
            // Codes not listed here, such as 9 to 11, fall to the last branch; for example,
            // messageOf(10) gives "Unknown billing error.".
            12 -> "A network error occurred during the operation."
            else -> "Unknown billing error."
        }

        @JvmStatic
        fun of(code: Int, message: String): BillingError = BillingError(code, message)

        @JvmStatic
        fun fromResponseCode(code: Int): BillingError = BillingError(code, messageOf(code))
    }
}
