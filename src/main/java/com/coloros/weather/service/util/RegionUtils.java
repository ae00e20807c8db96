/*
 * Locale and region helpers. getNormalizedLanguage maps the device locale to a language code,
 * isLocaleMatch decides whether a region or locale string fits the device locale, and isNetLocked
 * checks the device's net-lock region property against the list from RegionListParser. The class
 * also parses version names into numbers, maps source weather codes to local types, and picks a
 * PM2.5 description by concentration band. It caches a system-feature flag that initExpFeature
 * must set before isExpFeature reports it.
 */
package com.coloros.weather.service.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemProperties;

import com.coloros.weather.service.AppResources;
import com.coloros.weather.service.util2.LogUtils;

import java.util.ArrayList;
import java.util.Locale;

public class RegionUtils {

    /**
     * False until initExpFeature runs, and not read again afterwards, so it reflects the feature
     * as it was at that call.
     */
    private static boolean sExpFeature = false;

    public static void logMessage(String msg) {
        LogUtils.info(msg);
    }

    /**
     * Chinese locales keep their country: zh_TW gives "zh-tw", and a zh country outside the four
     * listed gives bare "zh". The legacy Java code "in" becomes "id", "nb" becomes "no", and
     * Uyghur becomes "zh-cn". The listed South and Southeast Asian languages fall back to "en".
     * Any other language is returned bare.
     */
    public static String getNormalizedLanguage() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        if (language.equals("zh")) {
            if (country.equalsIgnoreCase("tw")) {
                return "zh-tw";
            } else if (country.equalsIgnoreCase("hk")) {
                return "zh-hk";
            } else if (country.equalsIgnoreCase("sg")) {
                return "zh-sg";
            } else if (country.equalsIgnoreCase("cn")) {
                return "zh-cn";
            } else {
                return "zh";
            }
        } else if (language.equals("in")) {
            return "id";
        } else if (language.equals("my")) {   //burmese
            return "en";
        } else if (language.equals("nb")) {   //norwegian
            return "no";
        } else if (language.equals("si")) {
            return "en";
        } else if (language.equals("ta")) {     // tamil language
            return "en";
        } else if (language.equals("pa")       // punjabi language
                || language.equals("te")       // telugu language
                || language.equals("kn")       // kannada language
                || language.equals("ml")       // malayalam language
                || language.equals("or") //odia
                || language.equals("as") //assamese
                || language.equals("mr")) {//marathi
            return "en";
        } else if (language.equals("km")) {     //khmer: Cambodia
            return "en";
        } else if (language.equals("lo")) {     //lao: Laos
            return "en";
        } else if (language.equals("ne")) {     //nepali
            return "en";
        } else if (language.equals("ug")) {     // Uyghur
            return "zh-cn";
        }
        return language;
    }

    public static boolean isExpFeature() {
        return sExpFeature;
    }

    public static void initExpFeature(Context context) {
        PackageManager pm = context.getPackageManager();
        sExpFeature = pm.hasSystemFeature("oppo.version.exp");
    }

    public static boolean isNetLocked(Context context) {
        // When the property is unset, the string "None" is looked up instead. Each call reloads
        // the region list, which may query the provider and parse XML.
        String region = SystemProperties.get("ro.oppo.region.netlock", "None");
        ArrayList<String> list = RegionListParser.loadRegionList(context);
        return null != list && list.contains(region);
    }

    /**
     * Checks run in order, and the later ones can only turn the result true. The first check is a
     * match with the default locale string, its language or its country, or containment of the
     * language. Failing that, a Chinese-looking region matches a Chinese device language. Finally,
     * null, "" or " " always matches, and "tl_PH" matches a "fil" device. With device en_US,
     * "en_GB" matches by containment, while "fr" does not.
     */
    public static boolean isLocaleMatch(String contextRegion){
        boolean result = false;
        // KZ and kk_KZ are treated as ru_RU before any comparison, so they match a Russian device
        // locale.
        if(null != contextRegion && (contextRegion.equalsIgnoreCase("KZ") || contextRegion.equalsIgnoreCase("kk_KZ"))){
            contextRegion = "ru_RU";
        }
        if (null != contextRegion && ( contextRegion.equalsIgnoreCase( ""+ Locale.getDefault())
                || contextRegion.equalsIgnoreCase( ""+ Locale.getDefault().getLanguage())
                || contextRegion.equalsIgnoreCase(Locale.getDefault().getCountry().toString()) || contextRegion.contains( Locale.getDefault().getLanguage() ) ) ) {
            result = true;
        }
        else {
            if ( null != contextRegion && ( contextRegion.contains( "zh" ) || contextRegion.equalsIgnoreCase( "CN" )
                    || contextRegion.equalsIgnoreCase( "TW" ) || contextRegion.equalsIgnoreCase( "HK" ) ) /*zh_CN zh*/) {
                if (Locale.getDefault().getLanguage().contains( "zh" )) {
                    result = true;
                }
            }
        }
        if (contextRegion == null || contextRegion.equals("") || contextRegion.equals(" ") ) {
            result = true;
        }
        if (contextRegion != null && contextRegion.equalsIgnoreCase("tl_PH")&&  Locale.getDefault().getLanguage().equalsIgnoreCase("fil") ) {
            result = true;
        }
        return result;
    }

    /**
     * Handles three forms. Digits only, such as "42", give 42. Text with a dash before an
     * underscore takes the number between them, so "v-105_x" gives 105. Underscore only gives
     * Integer.MAX_VALUE minus the leading number, so "5_x" gives 2147483642 and a larger prefix
     * yields a smaller id. A dash without an underscore, or a part that is not a number, leaves
     * -1.
     */
    public static long parseVersionId(String versionname) {
        long versionId = -1;
        int dashIndex = versionname.indexOf('-');
        int underscoreIndex = versionname.indexOf('_');
        try {
            if (-1 == dashIndex && -1 == underscoreIndex) {
                versionId = Long.valueOf(versionname);
            } else if (-1 != dashIndex && -1 != underscoreIndex) {
                versionId = Long.valueOf(versionname.substring(dashIndex + 1, underscoreIndex));
            } else if (-1 == dashIndex && -1 != underscoreIndex) {
                versionId = Integer.MAX_VALUE
                        - Integer.valueOf(versionname.substring(0, underscoreIndex));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return versionId;
    }

    // Maps a source weather code to the local weather type; unknown codes map to 0.
    public static int mapWeatherType(int weatherType) {
        // Examples: 12 and 40 both give 8, 31 gives 17, and 0, negative numbers or 45 all give 0.
        int dest = 0;
        switch (weatherType) {
            case 8:
            case 32:
                dest = 3;
                break;
            case 12:
            case 13:
            case 14:
            case 39:
            case 40:
                dest = 8;
                break;
            case 24:
            case 26:
                dest = 6;
                break;
            case 25:
            case 28:
            case 29:
            case 27:
                dest = 7;
                break;
            case 31:
                dest = 17;
                break;
            case 9:
            case 19:
            case 20:
            case 21:
            case 43:
                dest = 15;
                break;
            case 10:
            case 22:
            case 23:
            case 44:
                dest = 16;
                break;
            case 11:
                dest = 19;
                break;
            case 1:
            case 2:
            case 3:
            case 30:
            case 33:
            case 34:
                dest = 1;
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 35:
            case 36:
            case 37:
            case 38:
                dest = 2;
                break;
            case 15:
            case 16:
            case 17:
            case 18:
            case 41:
            case 42:
                dest = 9;
                break;
            default:
                dest = 0;
                break;
        }
        return dest;
    }

    public static String getPm25Description(Context context, String pm2_5Num) {
        String pm2_5 = null;
        int pm = 0;
        try {
            // Non-numeric or null text is returned unchanged rather than described, so "N/A" comes
            // back as "N/A".
            pm = Integer.valueOf(pm2_5Num).intValue();
        } catch (NumberFormatException e) {
            return pm2_5Num;
        }
        String[] pm25Array = context.getResources().getStringArray(AppResources.ArrayIds.aar_pm25_string_from_server_xml);
        // Each band is inclusive at its top: up to 50 is index 0, 51 to 100 is index 1, and so on,
        // with above 300 at index 5. For example, 120 falls in 101 to 150 and gives the third
        // entry, and negative values take the first entry. The resource array needs at least six
        // entries.
        if (pm <= 50) {
            pm2_5 = pm25Array[0];
        } else if (pm > 50 && pm <= 100) {
            pm2_5 = pm25Array[1];
        } else if (pm > 100 && pm <= 150) {
            pm2_5 = pm25Array[2];
        } else if (pm > 150 && pm <= 200) {
            pm2_5 = pm25Array[3];
        } else if (pm > 200 && pm <= 300) {
            pm2_5 = pm25Array[4];
        } else if (pm > 300) {
            pm2_5 = pm25Array[5];
        }
        return pm2_5;
    }
}
