/*
 * Derives language and locale strings from the default JVM locale. getAppLanguage maps the
 * language, and for Chinese also the country, onto a fixed set of codes. getLocaleTag joins the
 * upper-cased language and country codes with a hyphen.
 */
package com.coloros.weather.util;

import android.text.TextUtils;

import java.util.Locale;

public class LocaleUtil {
    /**
     * 获取当前系统语言
     *
     * @return 语言
     */
    public static String getAppLanguage() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        // Chinese is split by country; for example, zh_TW gives "zh-tw". A Chinese locale with any
        // other country, or none, gives plain "zh".
        if (language.equals("zh")) {
            if (country.equalsIgnoreCase("tw")) {
                language = "zh-tw";
            } else if (country.equalsIgnoreCase("hk")) {
                language = "zh-hk";
            } else if (country.equalsIgnoreCase("sg")) {
                language = "zh-sg";
            } else if (country.equalsIgnoreCase("cn")) {
                language = "zh-cn";
            } else {
                language = "zh";
            }
        } else if (language.equals("in")) {
            language = "id";
        } else if (language.equals("my")) {
            language = "my";
        } else if (language.equals("nb")) {
            language = "no";
        } else if (language.equals("si")) {
            language = "si";
        } else if (language.equals("ta")) {
            language = "en";
        } else if (language.equals("pa")
                || language.equals("te")
                || language.equals("kn")
                || language.equals("ml")
                || language.equals("or")
                || language.equals("as")
                || language.equals("mr")) {
            language = "en";
        } else if (language.equals("km")) {
            language = "en";
        } else if (language.equals("lo")) {
            language = "en";
        } else if (language.equals("ne")) {
            language = "ne";
        } else if (language.equals("ug")) {
            language = "zh-cn";
        } else if (language.equals("bo")) {
            language = "zh-cn";
        } else if (language.equals("fil")) {
            language = "tl";
        }
        return language;
    }

    public static String getLocaleTag() {
        String language = getLanguageCode();
        // The language code arrives upper-cased, so this compare must ignore case. The replacement
        // stays lower-case, so fil_PH gives "tl-PH", while en_US gives "EN-US" and a locale with
        // no country gives, for example, "EN-".
        if (language.equalsIgnoreCase("fil")) {
            language = "tl";
        }
        String country = getCountryCode();
        return language + "-" + country;
    }

    public static String getCountryCode() {
        String countryCode = "CN";
        Locale locale = Locale.getDefault();
        if (locale != null) {
            countryCode = locale.getCountry();
            if (!TextUtils.isEmpty(countryCode)) {
                countryCode = countryCode.toUpperCase(locale);
            }
        }
        return countryCode;
    }

    private static String getLanguageCode() {
        String languageCode = "ZH";
        Locale locale = Locale.getDefault();
        if (locale != null) {
            languageCode = locale.getLanguage();
            if (!TextUtils.isEmpty(languageCode)) {
                languageCode = languageCode.toUpperCase(locale);
            }
        }
        return languageCode;
    }
}
