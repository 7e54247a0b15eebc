package com.lanrato.riversdk.tca

import android.content.Context
import com.lanrato.riversdk.utils.SharedPrefsUtils

/**
 * The consent component: dispatchConsent resets it for this run; syncConsent records a consent
 * state (type, data, parameters) on the device.
 */
object TcaManager {
    private const val FILE = "RIVERSDK_TCA_SP_FILE"
    @Volatile
    var lastSync: Map<String, String> = emptyMap()
        private set

    fun dispatchConsent(context: Context) {
        lastSync = emptyMap()
    }

    fun syncConsent(context: Context, type: Int, data: Any?, params: Map<String, String>) {
        lastSync = params
        for ((key, value) in params) {
            SharedPrefsUtils.putString(context, FILE, "$type.$key", value)
        }
    }
}
