package com.lanrato.riversdk.globalconfig

import android.app.Application
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.SDKInformation

/**
 * The global SDK's context: its configuration (theme colour, application).
 */
object GlobalContext {

    /**
     * The theme colour is the name of a colour resource, from the manifest's RiverSDK.ThemeColor.
     */
    class SdkConfig {
        fun getThemeColor(): String? {
            return SDKInformation.getInstance().getConfigBundle().getStringData("RiverSDK.ThemeColor")
        }

        fun getApplication(): Application? {
            return RiverSDKApplicationProxy.getContext()?.applicationContext as? Application
        }
    }

    private val sdkConfig = SdkConfig()

    fun getSdkConfig(): SdkConfig = sdkConfig
}
