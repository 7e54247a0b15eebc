/*
 * Maps each supported SDK locale to a language tag and country code, and finds an entry from a raw
 * language and country pair.
 */
package com.lanrato.riversdk.global.model

enum class SDKLanguage(val language: String, val country: String) {
    SIMPLIFIED_CHINESE("zh-CN", "CN"),
    ENGLISH("en-US", "US"),
    TRADITIONAL_CHINESE("zh-TW", "TW"),
    HK("zh-TW", "HK"),
    MO("zh-TW", "MO"),
    VIETNAMESE("vi-VN", "VN"),
    THAI("th-TH", "TH"),
    KOREAN("ko-KR", "KR"),
    JAPANESE("ja-JP", "JP"),
    FRENCH("fr-FR", "FR"),
    GERMAN("de-DE", "DE"),
    PORTUGUESE("pt-PT", "PT"),
    SPANISH("es-ES", "ES"),
    RUSSIAN("ru-RU", "RU"),
    TURKISH("tr-TR", "TR"),
    ITALY("it-IT", "IT"),
    ARABIC("ar-SA","SA"),
    INDONESIA("in-ID","ID"),
    MALAY("ms-MY","MY"),
    DUTCH("nl-NL","NL"),
    POLAND("pl-PL","PL");

    /**
     * Joins both fields, so SIMPLIFIED_CHINESE prints as "zh-CN-CN" and HK as "zh-TW-HK".
     */
    override fun toString(): String {
        return "$language-$country"
    }

    companion object LanguageFinder {
        fun fromLanguage(language:String?, country: String?):SDKLanguage? {
            // The country match runs first and ignores case. Only when no country matches, or
            // country is null, does a case-sensitive substring match on language run. So ("zh",
            // "SG") returns SIMPLIFIED_CHINESE, the first entry listed.
            return SDKLanguage.values().firstOrNull { it.country.equals(country, ignoreCase = true) }
                ?: if (language != null) SDKLanguage.values().firstOrNull { it.language.contains(language) } else null
        }
    }
}
