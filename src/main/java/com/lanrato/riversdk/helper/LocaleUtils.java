package com.lanrato.riversdk.helper;

import android.content.Context;
import android.content.res.Configuration;

import com.lanrato.riversdk.global.model.SDKLanguage;

import java.util.Locale;

/**
 * The SDK's language: language numbers are positions in SDKLanguage counted from 1 (1 = simplified
 * Chinese, 2 = English, ...); 0 or an unknown number means the device language.
 */
public class LocaleUtils {

    public static Locale toLocale(int iso) {
        SDKLanguage[] all = SDKLanguage.values();
        if (iso < 1 || iso > all.length) {
            return Locale.getDefault();
        }
        SDKLanguage lang = all[iso - 1];
        String language = lang.getLanguage();
        int dash = language.indexOf('-');
        return new Locale(dash > 0 ? language.substring(0, dash) : language, lang.getCountry());
    }

    public static Configuration getConfiguration(Context context, int iso) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(toLocale(iso));
        return configuration;
    }

    /**
     * Makes the language the process default; the tag may be "en-US" or "en_US".
     */
    public static void applyLocale(String language, String tag) {
        Locale locale = tag == null || tag.isEmpty() ? new Locale(language) : Locale.forLanguageTag(tag.replace('_', '-'));
        if (locale.getLanguage().isEmpty()) {
            locale = new Locale(language);
        }
        Locale.setDefault(locale);
    }
}
