package com.lanrato.riversdk.config

import android.content.Context
import com.lanrato.riversdk.settings.SdkSettingsLoader

/**
 * Reads one SDK setting by its key (the cloud settings stored on the device).
 */
class ConfigReader {
    companion object {
        fun getString(context: Context?, key: String, defaultValue: String): String {
            val value = SdkSettingsLoader.getString(context, key, "")
            return if (value.isEmpty()) defaultValue else value
        }
    }
}
