package com.lanrato.riversdk.globalconfig

import android.app.Application
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.SDKInformation

/**
 * The global SDK's context: its configuration (theme colour, application) and its screens.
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

    /**
     * The global SDK's screens: the login activity shows the login content view named here.
     */
    class Instance {
        fun getLoginViewPath(): String = "com.lanrato.riversdk.global.login.view.GlobalLoginContentView"
    }

    private val sdkConfig = SdkConfig()
    private val instance = Instance()

    fun getInstance(): Instance = instance

    fun getSdkConfig(): SdkConfig = sdkConfig
}
