/*
 * Collects generated resource ids under short names grouped by kind, so callers in this package
 * write ArrayIds or StringIds fields instead of reaching into R. Each constant is a plain copy of
 * its R field, set when its nested class is first loaded; nothing here reads or resolves a
 * resource. The ids are only handles: callers pass them to a Context's Resources to get values, as
 * WeatherTypeHelper does with the weather type arrays.
 */
package com.coloros.weather.service;

import com.coloros.weather.R;

public final class AppResources {

    /**
     * String-array ids. Callers pick entries by position, so reordering the entries in one of
     * these arrays changes what every such lookup returns.
     */
    public static final class ArrayIds {

        public static final int aar_warn_weather_type = R.array.aar_warn_weather_type;

        public static final int aar_weather_current_locale_name = R.array.aar_weather_current_locale_name;
        public static final int aar_pm25_string_from_server_xml = R.array.aar_pm25_string_from_server_xml;

        public static final int aar_pm25_level_array = R.array.aar_pm25_level_array;
        public static final int aar_wind_direction = R.array.aar_wind_direction;
        public static final int aar_uv_description = R.array.aar_uv_description;

        public static final int aar_abbr_week_labels = R.array.aar_abbr_week_labels;
        /**
         * These two ids are pinned in res/values/public.xml.
         */
        public static final int aar_base_uv_description = R.array.aar_base_uv_description;
        public static final int aar_base_wind_direction = R.array.aar_base_wind_direction;
        /**
         * The zh, tw and en weather type arrays are read side by side at index type - 1 for types
         * 1 to 41. All three must list the same types in the same order and hold at least 41
         * entries each, or the high types throw ArrayIndexOutOfBoundsException.
         */
        public static final int aar_weather_type = R.array.aar_weather_type;
        public static final int aar_weather_type_tw = R.array.aar_weather_type_tw;
        public static final int aar_weather_type_en = R.array.aar_weather_type_en;
    }

    /**
     * Holds the one raw resource id this class exposes.
     */
    public static final class IconIds {
        /**
         * The raw resource weather, its id pinned in res/values/public.xml.
         */
        public static final int weather = R.raw.weather;
    }

    public static final class StringIds {
        public static final int aar_no_weather = R.string.aar_no_weather;
        public static final int aar_update_time_long_ago_exp = R.string.aar_update_time_long_ago_exp;
        public static final int app_name = R.string.app_name;

        public static final int aar_update_time_end_minus_exp = R.string.aar_update_time_end_minus_exp;
        public static final int aar_update_time_end_hour_exp = R.string.aar_update_time_end_hour_exp;
        public static final int aar_update_time_end_day_exp = R.string.aar_update_time_end_day_exp;

        public static final int aar_latest_weather = R.string.aar_latest_weather;
        public static final int aar_today = R.string.aar_today;
        public static final int aar_life_hour_format_unit = R.string.aar_life_hour_format_unit;
        public static final int aar_caesura_sign = R.string.aar_caesura_sign;
        public static final int aar_centigrade = R.string.aar_centigrade;
        /**
         * The degree sign, zero wind power and base weather level have their ids pinned in
         * res/values/public.xml.
         */
        public static final int aar_degree_sign = R.string.aar_degree_sign;
        public static final int aar_zero_wind_power = R.string.aar_zero_wind_power;
        public static final int aar_base_weather_level = R.string.aar_base_weather_level;
        public static final int aar_percent = R.string.aar_percent;
        public static final int aar_pressure = R.string.aar_pressure;
        public static final int aar_real_feel_temp = R.string.aar_real_feel_temp;
        public static final int aar_mbar = R.string.aar_mbar;
        public static final int aar_km = R.string.aar_km;
        public static final int aar_meter = R.string.aar_meter;
        public static final int aar_visibility = R.string.aar_visibility;
        public static final int aar_weather_humidity = R.string.aar_weather_humidity;
        public static final int aar_weather_level = R.string.aar_weather_level;
        public static final int aar_weather_uv = R.string.aar_weather_uv;
        /**
         * Ids pinned in res/values/public.xml.
         */
        public static final int aar_level_zh = R.string.aar_level_zh;
        public static final int aar_level_tw = R.string.aar_level_tw;
        public static final int aar_special_wind_power = R.string.aar_special_wind_power;

        public static final int aar_unit_district = R.string.aar_unit_district;
        public static final int aar_unit_district2 = R.string.aar_unit_district2;
        public static final int aar_unit_city = R.string.aar_unit_city;
        public static final int aar_unit_county = R.string.aar_unit_county;
        public static final int aar_unit_zhixiaxian = R.string.aar_unit_zhixiaxian;
        public static final int aar_wind_zh = R.string.aar_wind_zh;

        public static final int aar_fsignal = R.string.aar_fsignal;
    }
}
