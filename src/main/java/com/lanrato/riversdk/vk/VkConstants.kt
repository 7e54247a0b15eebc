/*
 * Shared VK keys and codes: result map keys, result codes from -2 to 1, the web view request code,
 * and vk_ prefixed extra names for token and error values.
 */
package com.lanrato.riversdk.vk

object VkConstants {
    /**
     * vk result keys
     */
    const val KEY_ACCESS_TOKEN_NAME: String = "accessToken"
    const val KEY_USER_ID_NAME: String = "userId"

    /**
     * vk result codes
     */
    const val RESULT_OK: Int = 1
    const val RESULT_CANCELED: Int = -1
    const val RESULT_FAILED: Int = 0
    const val RESULT_INVALID: Int = -2

    /**
     * vk request codes
     */
    const val REQUEST_CODE_WEB_VIEW: Int = 0x1001

    /**
     * request web view params keys
     */
    const val EXTRA_TOKEN: String = "vk_token"
    const val EXTRA_ERROR: String = "vk_error"
    const val EXTRA_IS_CANCEL: String = "vk_isCancel"
    const val EXTRA_AUTH_ERROR: String = "vk_authError"
    const val EXTRA_WEB_VIEW_ERROR: String = "vk_webViewError"
}
