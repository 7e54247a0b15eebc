package com.lanrato.riversdk.globalconfig

import android.app.Application
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.global.resource.DefaultUIAdapter
import com.lanrato.riversdk.global.resource.UIAdapter
import com.lanrato.riversdk.urls.UrlPaths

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

    private val uiAdapter: UIAdapter by lazy { DefaultUIAdapter() }

    /**
     * The UI strategy that builds the login screen's views.
     */
    fun loginViewFactory(): UIAdapter = uiAdapter

    /**
     * The web screen's content view (the class UIAdapter.getWebContentClassName names) and the
     * user centre page (the passport home on the page server).
     */
    class GlobalPermanentHelper {
        fun getContentViewPath(): String = "com.lanrato.riversdk.global.webview.view.GlobalWebContentView"

        fun getUserCenterUrl(): String = UrlPaths.passportHomeUrl
    }

    private val globalPermanentHelper = GlobalPermanentHelper()

    fun getGlobalPermanentHelper(): GlobalPermanentHelper = globalPermanentHelper
}
