package com.lanrato.riversdk.privacy

import android.content.Context
import com.lanrato.riversdk.utils.SharedPrefsUtils

/**
 * The user's privacy agreement as the device keeps it.
 */
class PrivacyManager {
    companion object {
        private const val FILE = "RIVERSDK_PRIVACY_SP_FILE"
        private const val KEY_OLD_AGREED = "isOldAggreed"

        @JvmStatic
        val instance = PrivacyManager()

        /**
         * Whether the user agreed to the agreement of the older SDK.
         */
        @JvmStatic
        fun isOldAggreed(context: Context): Boolean {
            return SharedPrefsUtils.getBoolean(context, FILE, KEY_OLD_AGREED, false)
        }
    }
}
