/*
 * Formats UV, wind and air-quality text for an older weather service. Each value from the service
 * is located in a base string array, and the same index picks the display text from a matching
 * localized array. All arrays are static and shared by every instance. The base arrays are loaded
 * once, while refreshResources reloads the localized arrays whenever the language mode changes.
 * The constructor calls loadResources, so the arrays are ready before any getter runs. A value
 * that matches no base entry falls back to the raw value, "-", null or the first entry, depending
 * on the getter.
 */
package com.coloros.weather.citydata;

import android.content.Context;

import com.coloros.weather.R;
import com.coloros.weather.forecast.WeatherInfo;
import com.coloros.weather.exp.ExpFeatureUtils;
import com.coloros.weather.helper.WeatherInfoDescriptor;
import com.coloros.weather.util.WeatherUtils;

/**
 * 老后台服务的天气文本格式化
 */
public class WindTextFormatter extends WeatherInfoDescriptor {

    /**
     * -1 forces the first refreshResources call to load the localized arrays. After that they
     * reload only when getLanguageMode returns a different value.
     */
    private static int configMode = -1;
    /**
     * Index i of this array matches index i of windDirections, so the two arrays must stay the
     * same length and order.
     */
    private static String[] baseWindDirections;
    private static String[] windDirections;

    /**
     * Index i of this array matches index i of uvDescriptions.
     */
    private static String [] baseUvDescriptions;
    private static String[] uvDescriptions;

    /**
     * Index i of this array matches index i of pm25Levels.
     */
    private static String[] pm25Strings;
    private static String[] pm25Levels;

    private Context context;

    public WindTextFormatter(Context context, WeatherInfo weatherInfo, long currentTime, float timeZoneOffset) {
        super(context, weatherInfo, currentTime, timeZoneOffset);
        this.context = context;
        loadResources();
    }

    private void loadResources() {
        // Reloaded only while unset or empty, so a language change does not touch the base arrays.
        if (baseWindDirections == null || baseWindDirections.length == 0) {
            baseWindDirections = context.getResources().getStringArray(R.array.base_wind_direction);
        }

        if (pm25Strings == null || pm25Strings.length == 0) {
            pm25Strings = context.getResources().getStringArray(R.array.pm25_string_from_server_xml);
        }

        if (baseUvDescriptions == null || baseUvDescriptions.length == 0) {
            baseUvDescriptions = context.getResources().getStringArray(R.array.base_uv_description);
        }
        refreshResources(context);
    }

    @Override
    public String getUvDescription() {
        WeatherInfo info = getWeatherInfo();
        if (info == null) {
            return "-";
        }
        String uvDescription = "-";
        String strFormat = context.getString(R.string.weather_uv);
        String uv = info.getCurrentUvDesc();
        if (!WeatherUtils.isNoneOrEmpty(uv)) {
            return String.format(strFormat, localizeUvDescription(uv));
        }
        return uvDescription;
    }

    @Override
    public String getWindDescription() {
        String windDescription = "-";
        WeatherInfo weatherInfo = getWeatherInfo();
        if (weatherInfo == null) {
            return windDescription;
        }
        String power = weatherInfo.getCurrentWindPower();
        String direction = weatherInfo.getCurrentWindDirect();
        if (WeatherUtils.isNoneOrEmpty(power)) {
            windDescription = "-";
        } else {
            String format;
            String wind_level_unit;
            if ("0".equals(power)) {
                windDescription = context.getString(R.string.zero_wind_power);
            } else if (context.getString(R.string.special_wind_power).endsWith(power)) {
                windDescription = context.getString(R.string.zero_wind_power);
            } else if (ExpFeatureUtils.hasExpFeature(context)) {
                format = context.getString(R.string.weather_wind_speed);
                wind_level_unit = context.getString(R.string.base_wind_speed_unit);
                String wind_power = power;
                if(wind_power.endsWith(wind_level_unit)){
                    // Every occurrence of the unit is removed, then all spaces. For example, "12"
                    // + " " + unit becomes "12".
                    wind_power = power.replace(wind_level_unit, "");
                    wind_power = wind_power.replaceAll(" ", "");
                }
                if(WeatherUtils.isNoneOrEmpty(direction)){
                    windDescription = String.format(context.getString(R.string.weather_wind_speed_no_direct),wind_power);
                } else {
                    windDescription = String.format(format, direction, wind_power);
                }
            } else {
                format = context.getString(R.string.weather_level);
                wind_level_unit = context.getString(R.string.base_weather_level);
                String wind_level = power;
                if (wind_level.endsWith(wind_level_unit)) {
                    wind_level = wind_level.replace(wind_level_unit, "");
                }
                // Returns null for an unmatched direction, so an unknown direction falls back to
                // the no-direction format instead of showing the raw text.
                String windDirection = getWindDirectionText(direction);
                if(WeatherUtils.isNoneOrEmpty(windDirection)) {
                    windDescription = String.format(context.getString(R.string.weather_level_no_direct), wind_level);
                } else {
                    windDescription = String.format(format, windDirection, wind_level);
                }
            }
            if (windDescription == null) {
                windDescription = "-";
            }
        }
        return windDescription;
    }

    @Override
    public String getAirQualityLevel() {
        WeatherInfo weatherInfo = getWeatherInfo();
        if (null == weatherInfo) {
            return "-";
        }
        String pm25 = weatherInfo.getAqiLevel();
        int windIndex = indexOfValue(pm25, pm25Strings);
        if (windIndex < 0 || windIndex >= pm25Levels.length) {
            return (pm25 == null) ? "-" : pm25;
        }
        return pm25Levels[windIndex];
    }

    /**
     * The index is clamped into the localized array. An unmatched value (-1) gives the first
     * entry, and with five entries an index of 7 gives the last one, index 4.
     */
    private String localizeUvDescription(String uv) {
        int uvIndex = indexOfValue(uv, baseUvDescriptions);
        int maxLength = uvDescriptions.length - 1;
        int index = Math.min(maxLength, Math.max(0, uvIndex));
        return null != uvDescriptions ? uvDescriptions[index] : null;
    }

    /**
     * Returns "" for an empty direction. Otherwise the text is cut at the first wind_zh marker and
     * cut to at most two characters, so for example "AB" + marker becomes "AB". The result is then
     * looked up in baseWindDirections. Returns null when there is no match or no localized array.
     */
    private String getWindDirectionText(String direction) {
        if (WeatherUtils.isNoneOrEmpty(direction)) {
            return "";
        }
        String windDirection = context.getString(R.string.wind_zh);
        if (direction.contains(windDirection)) {
            direction = direction.substring(0, direction.indexOf(windDirection));
        }
        String diff = direction;
        if (direction.length() > 2) {
            diff = direction.substring(0, 2);
        }
        int windIndex = indexOfValue(diff, baseWindDirections);
        if (null == windDirections || windDirections.length <= windIndex || windIndex <= -1) {
            return null;
        }
        return windDirections[windIndex];
    }

    /**
     * Returns the index of the first exact, case-sensitive match. Returns -1 for a null value, a
     * null or empty list, or no match.
     */
    private int indexOfValue(String value, String[] list) {
        if ((value == null) || list == null || list.length == 0) {
            return -1;
        }
        for (int i = 0, len = list.length; i < len; i++) {
            if (value.equals(list[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Static, so it can be called on a language change without an instance. A null context is
     * ignored. All three localized arrays are reloaded together, which keeps them in step with the
     * same language mode.
     */
    public static void refreshResources(Context context) {
        if (context != null) {
            if (configMode != WeatherUtils.getLanguageMode(context)) {
                configMode = WeatherUtils.getLanguageMode(context);
                windDirections = context.getResources().getStringArray(R.array.wind_direction);
                uvDescriptions = context.getResources().getStringArray(R.array.uv_description);
                pm25Levels = context.getResources().getStringArray(R.array.pm25_level_array);
            }
        }
    }
}
