package com.lanrato.riversdk.settings

import android.content.Context
import com.lanrato.riversdk.core.cloudsettings.RiverSDKSettings
import com.lanrato.riversdk.core.model.SDKInformation

/**
 * The SDK settings as SDKInformation holds them (the cloud settings with the config defaults).
 */
object SdkSettingsHelper {
    fun getSettings(context: Context?): RiverSDKSettings {
        return SDKInformation.getInstance().getRiverSDKSettings(context)
    }
}
