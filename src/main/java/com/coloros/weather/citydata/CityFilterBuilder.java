/*
 * Builds an SQL WHERE fragment that matches a search term as a substring of several city-name
 * columns. The trimmed, lower-cased term goes straight into a LIKE literal. The current language
 * mode decides whether the city_name_zhtw column is searched as well.
 */
package com.coloros.weather.citydata;

import android.content.Context;

import com.coloros.weather.util.WeatherUtils;

public class CityFilterBuilder {

    /**
     * Returns null for a null or blank term. For "Bei" in the default mode the result is city_name
     * LIKE '%bei%' OR city_pinyin LIKE '%bei%' OR city_short LIKE '%bei%'. Mode 1 appends OR
     * city_name_zhtw LIKE '%bei%'.
     */
    public static String buildCityQuery(String query, Context context) {
        String selection = null;
        if (query == null || query.trim().isEmpty()) {
            return selection;
        }
        int languageMode = WeatherUtils.getLanguageMode(context);
        // single quotes are doubled so the term stays inside the SQL string literal
        query = query.trim().toLowerCase().replace("'", "''");
        String eq = " LIKE '%" + query + "%'";
        String or = " LIKE '%" + query + "%' OR ";
        switch (languageMode) {
            case 1:
                selection = "city_name" + or + "city_pinyin" + or
                        + "city_short" + or + "city_name_zhtw" + eq;
                break;
            default:
                selection = "city_name" + or + "city_pinyin" + or
                        + "city_short" + eq;
                break;
        }
        return selection;
    }
}
