package com.lanrato.riversdk.skin

import android.content.Context
import com.lanrato.riversdk.core.model.SDKInformation

/**
 * The brand skin of the SDK's screens, from the cloud setting RIVERSDK_BRAND or the manifest's
 * RiverSDK.Brand.
 */
object SkinInfo {
    private var skinBrand: String = ""

    @JvmStatic
    fun update(context: Context) {
        val brand = com.lanrato.riversdk.settings.SdkSettingsLoader.getString(context, "RIVERSDK_BRAND", "")
        skinBrand = if (brand.isNotEmpty()) brand else SDKInformation.getInstance().getConfigBundle().getStringData("RiverSDK.Brand")
    }

    @JvmStatic
    fun getSkinBrand(): String = skinBrand
}
