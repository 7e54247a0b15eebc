package com.lanrato.riversdk.globalconfig

import android.content.Context
import com.lanrato.riversdk.global.model.SDKLanguage
import com.lanrato.riversdk.helper.LocaleUtils

/**
 * Languages of the global SDK.
 */
object GlobalHelper {

    fun getSupportedLanguages(): List<SDKLanguage> = SDKLanguage.values().toList()

    /**
     * A language number from the settings ("2" = English) becomes the SDK language; empty or not
     * a number changes nothing.
     */
    fun updateLanguage(context: Context, language: String?) {
        val iso = language?.toIntOrNull() ?: return
        val locale = LocaleUtils.toLocale(iso)
        LocaleUtils.applyLocale(locale.language, locale.toLanguageTag())
    }
}
