/*
 * Turns one WeatherDetail into short display strings for a card: weather summary, humidity, UV,
 * wind, pressure and felt temperature. Each getter reads the detail held since construction,
 * fetches labels through the Context, and returns a placeholder ("-" or null) when the detail or
 * its field is missing. Wind direction and UV text are translated through pairs of resource
 * arrays. These arrays are cached in static fields, filled by the constructor and shared by every
 * instance of this class. A wind level has its base level word stripped and is then joined after a
 * level label.
 */
package com.coloros.weather.service.display;

import android.content.Context;

import com.coloros.weather.service.AppResources.ArrayIds;
import com.coloros.weather.service.AppResources.StringIds;
import com.coloros.weather.service.data.WeatherTypeHelper;
import com.coloros.weather.service.model.TextBlock;
import com.coloros.weather.service.model.WeatherDetail;
import com.coloros.weather.service.util2.WeatherUtils;

/**
 * The class for format information about weather which display on card.
 */
public class CompactDetailFormatter implements DetailFormatter {
    /**
     * Static caches filled by initResources. Once a load gives a non-empty array, later instances
     * reuse it and do not read resources from their own Context.
     */
    private static String[] windDirections;
    private static String[] baseWindDirections;
    private static String[] baseUvDescriptions;
    private static String[] uvDescriptions;
    private static String[] pm25Strings;
    private static String[] pm25Levels;
    private Context context;
    /**
     * May be null, in which case every public getter returns its placeholder without touching the
     * context.
     */
    private WeatherDetail weather = null;

    /**
     * CompactDetailFormatter constructor.
     *
     * @param context The application context
     * @param weather The WeatherDetail descript info about weather
     */
    public CompactDetailFormatter(Context context, WeatherDetail weather) {
        this.context = context;
        this.weather = weather;
        // Must run before any getter, because toUvDescription and formatWindDirection index the
        // static arrays without checking them.
        initResources();
    }

    @Override
    public String getWeatherDesc() {
        String summary = null;
        if (weather != null) {
            // A new WeatherTypeHelper is built on every call. The result is the subtitle of the
            // matched TextBlock, or null when the id has no match.
            WeatherTypeHelper helper = new WeatherTypeHelper(context);
            TextBlock text = helper.getWeatherType(weather.getWeatherId());
            if (text != null) {
                summary = text.getSubtitle();
            }
        }
        return summary;
    }

    @Override
    public String getHumidity() {
        String humidity = "-";
        if (weather != null) {
            String humidityVal = weather.getCurrentHumidity();
            // Only a value that passes both checks gets the humidity label and percent sign; any
            // other value leaves the card showing "-".
            if (!WeatherUtils.isNullOrNone(humidityVal) && !WeatherUtils
                    .isNotPositiveNumber(humidityVal)) {
                String cHumidity = context
                        .getString(StringIds.aar_weather_humidity);
                String percent = context.getString(StringIds.aar_percent);
                humidity = WeatherUtils.concatWithOptionalSpace(cHumidity,
                        humidityVal, percent, false);
            }
        }
        return humidity;
    }

    @Override
    public String getUvIndex() {
        // Unlike the humidity and pressure getters, the default here is null. The caller therefore
        // gets null both when the detail is missing and when it has no UV value.
        String uvIndex = null;
        if (weather != null) {
            String cUv = context.getString(StringIds.aar_weather_uv);
            String uvIndexVal = weather.getCurrentUvDesc();
            if (!WeatherUtils.isNullOrNone(uvIndexVal)) {
                // The raw UV text is first mapped to its display form by toUvDescription and then
                // joined after the UV label.
                uvIndex = WeatherUtils
                        .concatWithSpace(cUv, toUvDescription(uvIndexVal));
            }
        }
        return uvIndex;
    }

    @Override
    public String getWind() {
        String wind = null;
        if (weather != null) {
            // When the current wind power or direction fails the isNullOrNone check, the icon name
            // stands in for the level and the description stands in for the direction.
            String windLevel = WeatherUtils.isNullOrNone(weather.getCurrentWindPower())
                    ? weather.getIconName() : weather.getCurrentWindPower();
            String windDirectionText =
                    WeatherUtils.isNullOrNone(weather.getCurrentWindDirect())
                            ? weather.getDescription() : weather.getCurrentWindDirect();
            // Null is returned only when both the level and the direction are missing. A level of
            // exactly "0" is checked before any formatting and yields the zero-wind string with no
            // direction at all.
            if (WeatherUtils.isNullOrNone(windLevel)
                    && WeatherUtils.isNullOrNone(windDirectionText)) {
                wind = null;
            } else if ("0".equals(windLevel)) {
                wind = context.getString(StringIds.aar_zero_wind_power);
            } else {
                // If only one part is present, the helper for the missing part returns an empty
                // string, which is still joined with the other part.
                String wLevel = formatWindLevel(windLevel);
                String windDirection = formatWindDirection(windDirectionText);
                wind = WeatherUtils.concatWithSpace(windDirection, wLevel);
            }
        }
        return wind;
    }

    private void initResources() {
        // Each array is reloaded only while it is null or empty, so the first non-empty load is
        // kept for the life of the class.
        if (windDirections == null || windDirections.length == 0) {
            windDirections = context.getResources()
                    .getStringArray(ArrayIds.aar_wind_direction);
        }
        if (baseWindDirections == null || baseWindDirections.length == 0) {
            baseWindDirections = context.getResources()
                    .getStringArray(ArrayIds.aar_base_wind_direction);
        }
        if (baseUvDescriptions == null || baseUvDescriptions.length == 0) {
            baseUvDescriptions = context.getResources()
                    .getStringArray(ArrayIds.aar_base_uv_description);
        }
        if (uvDescriptions == null || uvDescriptions.length == 0) {
            uvDescriptions = context.getResources()
                    .getStringArray(ArrayIds.aar_uv_description);
        }
        if (pm25Strings == null || pm25Strings.length == 0) {
            pm25Strings = context.getResources()
                    .getStringArray(ArrayIds.aar_pm25_string_from_server_xml);
        }
        if (pm25Levels == null || pm25Levels.length == 0) {
            pm25Levels = context.getResources()
                    .getStringArray(ArrayIds.aar_pm25_level_array);
        }
    }

    /**
     * baseUvDescriptions and uvDescriptions are read as parallel arrays: the position of the raw
     * text in the first array picks the display text in the second. A value that is not found maps
     * to index 0, so it shows the first display entry.
     */
    private String toUvDescription(String baseDescription) {
        String uvDescription = null;
        int index = indexOfString(baseDescription, baseUvDescriptions);
        uvDescription = uvDescriptions[index];
        return uvDescription;
    }

    private String formatWindLevel(String windPower) {
        String formatedLevel = "";
        if (!WeatherUtils.isNullOrNone(windPower)) {
            String specialLevel =
                    context.getString(StringIds.aar_special_wind_power);
            // The special wind-power string is tested with endsWith against the incoming value.
            // Any value that forms the tail of that string is therefore shown as zero wind.
            if (specialLevel.endsWith(windPower)) {
                formatedLevel = context.getString(StringIds.aar_zero_wind_power);
            } else {
                String baseWindLevel =
                        context.getString(StringIds.aar_base_weather_level);
                String level =
                        context.getString(StringIds.aar_weather_level);
                // Every occurrence of the base level word is removed, and the level label goes in
                // front. For example, with base word "B" and label "L", the value "3B" becomes "3"
                // and is joined as ("L", "3").
                formatedLevel = WeatherUtils.concatWithSpace(level,
                        windPower.replace(baseWindLevel, ""));
            }
        }
        return formatedLevel;
    }

    private String formatWindDirection(String direction) {
        String windzh = context.getString(StringIds.aar_wind_zh);
        String windDirection = "";
        if (!WeatherUtils.isNullOrNone(direction)) {
            String windDirectionStr = direction;
            // Text from the wind marker onward is dropped, and then at most the first two
            // characters form the lookup key. For example, with marker "M", "XYZM3" becomes "XYZ"
            // and the key is "XY".
            if (direction.contains(windzh)) {
                windDirectionStr = direction
                        .substring(0, direction.indexOf(windzh));
            }
            String key =
                    windDirectionStr.length() > 2 ? windDirectionStr
                            .substring(0, 2) : windDirectionStr;
            int index = indexOfString(key, baseWindDirections);
            // The key's position in baseWindDirections selects the entry at the same index in
            // windDirections. An unknown key falls back to entry 0.
            windDirection = windDirections[index];
        }
        return windDirection;
    }

    /**
     * Returns the index of the first exact match. It returns 0 for no match, a null string, or a
     * null or empty array, so callers cannot tell a miss from a match at position 0.
     */
    private int indexOfString(String str, String[] strArray) {
        if (str != null && strArray != null && strArray.length != 0) {
            for (int i = 0, count = strArray.length; i < count; i++) {
                if (str.equals(strArray[i])) {
                    return i;
                }
            }
            return 0;
        }
        return 0;
    }

    @Override
    public String getPressure() {
        String pressure = "-";
        if (weather != null) {
            String pressureVal = weather.getPressure();
            // Pressure is formatted only when present and passing the positive-number check. The
            // label and millibar unit are joined with the flag set to true, where humidity passes
            // false.
            if (!WeatherUtils.isNullOrNone(pressureVal) && !WeatherUtils
                    .isNotPositiveNumber(pressureVal)) {
                String mbar = context.getString(StringIds.aar_mbar);
                String cPressure = context.getString(StringIds.aar_pressure);
                pressure = WeatherUtils.concatWithOptionalSpace(cPressure,
                        pressureVal, mbar, true);
            }
        }
        return pressure;
    }

    @Override
    public String getRealFeel() {
        // The felt temperature is returned as stored, with no label or unit added, or "-" when it
        // is missing.
        String realFeel = "-";
        if (weather != null) {
            String realFeelVal = weather.getRealFeelTemp();
            if (!WeatherUtils.isNullOrNone(realFeelVal)) {
                realFeel = realFeelVal;
            }
        }
        return realFeel;
    }
}
