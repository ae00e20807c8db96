/*
 * Produces a card's detail strings from one WeatherDetail, taking the summary from the TextBlock
 * title and showing the UV value as received. Getters read the detail kept since construction and
 * return "-" or null when the detail or a field is missing. Only wind direction goes through a
 * translation table. That table is two parallel resource arrays cached in static fields, which the
 * constructor fills and all instances share. A wind level gets the level label appended, or a
 * space inserted before the label, unless the level is empty or equals the special wind-power
 * string.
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
public class StandardDetailFormatter implements DetailFormatter {

    /**
     * Static caches shared by every instance. After the first non-empty load, later constructors
     * keep the existing arrays whatever Context they receive.
     */
    private static String[] windDirections;
    private static String[] baseWindDirections;
    private static String[] pm25Strings;
    private static String[] pm25Levels;
    private Context context;
    /**
     * When null, each public getter returns its placeholder.
     */
    private WeatherDetail weather = null;

    /**
     * StandardDetailFormatter constructor.
     *
     * @param context The application context
     * @param weather The WeatherDetail descript info about weather
     */
    public StandardDetailFormatter(Context context, WeatherDetail weather) {
        this.context = context;
        this.weather = weather;
        // Must run before any getter, because toWindDirection indexes these arrays without
        // checking them.
        initResources();
    }

    private void initResources() {
        // An array is reloaded only while it is still null or empty.
        if (windDirections == null || windDirections.length == 0) {
            windDirections = context.getResources()
                    .getStringArray(ArrayIds.aar_wind_direction);
        }
        if (baseWindDirections == null || baseWindDirections.length == 0) {
            baseWindDirections = context.getResources()
                    .getStringArray(ArrayIds.aar_base_wind_direction);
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

    @Override
    public String getWeatherDesc() {
        String summary = null;
        if (weather != null) {
            WeatherTypeHelper helper = new WeatherTypeHelper(context);
            TextBlock text = helper.getWeatherType(weather.getWeatherId());
            if (text != null) {
                // Uses the title of the matched TextBlock. The result stays null when the detail
                // is absent or the id has no match.
                summary = text.getTitle();
            }
        }
        return summary;
    }

    @Override
    public String getHumidity() {
        String humidity = "-";
        if (weather != null) {
            String humidityVal = weather.getCurrentHumidity();
            // The label and percent sign are added only to a value that passes both checks;
            // otherwise the result is "-".
            if (!WeatherUtils.isNullOrNone(humidityVal) && !WeatherUtils
                    .isNotPositiveNumber(humidityVal)) {
                String percent = context.getString(StringIds.aar_percent);
                String cHumidity = context
                        .getString(StringIds.aar_weather_humidity);
                humidity = WeatherUtils.concatWithOptionalSpace(cHumidity,
                        humidityVal, percent, false);
            }
        }
        return humidity;
    }

    @Override
    public String getUvIndex() {
        String uvIndex = "-";
        if (weather != null) {
            String cUv = context.getString(StringIds.aar_weather_uv);
            String uvIndexVal = weather.getCurrentUvDesc();
            if (!WeatherUtils.isNullOrNone(uvIndexVal)) {
                // The raw UV text is attached after the label with no lookup or translation.
                uvIndex = WeatherUtils.concatNoSpace(cUv, uvIndexVal);
            }
        }
        return uvIndex;
    }

    @Override
    public String getWind() {
        String wind = null;
        if (weather != null) {
            // The icon name stands in for a missing wind power, and the description stands in for
            // a missing wind direction.
            String windLevel = WeatherUtils.isNullOrNone(weather.getCurrentWindPower())
                    ? weather.getIconName() : weather.getCurrentWindPower();
            String windDirectionText =
                    WeatherUtils.isNullOrNone(weather.getCurrentWindDirect())
                            ? weather.getDescription() : weather.getCurrentWindDirect();
            // Null is returned only when both parts are missing. An exact "0" level yields the
            // zero-wind string before any label or direction work.
            if (WeatherUtils.isNullOrNone(windLevel)
                    && WeatherUtils.isNullOrNone(windDirectionText)) {
                wind = null;
            } else if ("0".equals(windLevel)) {
                wind = context.getString(StringIds.aar_zero_wind_power);
            } else {
                String wind_level =
                        context.getString(StringIds.aar_weather_level);
                // There are three cases, shown here with label "L". The level "4" becomes "4 L".
                // The level "4L" also becomes "4 L", because every occurrence of the label gets a
                // space put before it. An empty level, or one exactly equal to the special
                // wind-power string, is kept as is.
                String wLevel =
                        !WeatherUtils.isNullOrNone(windLevel)
                                && !windLevel.endsWith(wind_level)
                                && !windLevel.equals(context.getString(
                                StringIds.aar_special_wind_power))
                                ? (windLevel + " " + wind_level)
                                : (!WeatherUtils.isNullOrNone(windLevel)
                                        && windLevel.endsWith(wind_level)
                                        ? windLevel
                                        .replace(wind_level, " " + wind_level)
                                        : windLevel);
                // A missing direction gives an empty string, which is still joined with the level.
                String windDirection = toWindDirection(windDirectionText);
                wind = WeatherUtils.concatWithSpace(windDirection, wLevel);
            }
        }
        return wind;
    }

    private String toWindDirection(String direction) {
        String windDirection = "";
        if (!WeatherUtils.isNullOrNone(direction)) {
            String windZh = context.getString(StringIds.aar_wind_zh);
            String windDirectionStr = direction;
            // Text from the wind marker onward is dropped, and at most the first two characters
            // become the key. For example, with marker "M", "XYZM3" gives "XYZ" and the key "XY".
            if (direction.contains(windZh)) {
                windDirectionStr = direction
                        .substring(0, direction.indexOf(windZh));
            }
            String key =
                    windDirectionStr.length() > 2 ? windDirectionStr
                            .substring(0, 2) : windDirectionStr;
            int index = indexOfString(key, baseWindDirections);
            // The key's index in baseWindDirections picks the same index in windDirections. A miss
            // falls back to entry 0.
            windDirection = windDirections[index];
        }
        return windDirection;
    }

    /**
     * Returns the first exact-match index, or 0 on a miss, a null string, or a null or empty
     * array.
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
            // The label and millibar unit are applied only to a present, positive value, with the
            // flag set to true.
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
        // Returns the stored felt temperature unchanged, or "-" when it is missing.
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
