/*
 * Builds a card's detail strings from one WeatherDetail, taking the summary from the TextBlock
 * content and keeping the wind level's own wording. Getters read the detail kept since
 * construction, fetch labels from the Context, and fall back to "-" or null when data is missing.
 * UV and wind-direction text are translated through parallel resource arrays. These arrays are
 * held in static fields that the constructor fills and that every instance of this class shares.
 * The only change made to a wind level is swapping one level word for another, with a space in
 * front.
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
public class ExtendedDetailFormatter implements DetailFormatter {
    /**
     * Shared by all instances. The first non-empty load is kept, and later constructors given
     * another Context do not replace it.
     */
    private static String[] windDirections;
    private static String[] baseWindDirections;
    private static String[] baseUvDescriptions;
    private static String[] uvDescriptions;
    private static String[] pm25Strings;
    private static String[] pm25Levels;
    private Context context;
    /**
     * When null, every public getter returns its placeholder and reads nothing from the context.
     */
    private WeatherDetail weather = null;

    /**
     * ExtendedDetailFormatter constructor.
     *
     * @param context The application context
     * @param weather The WeatherDetail descript info about weather
     */
    public ExtendedDetailFormatter(Context context, WeatherDetail weather) {
        this.context = context;
        this.weather = weather;
        // Must run before any getter, since the UV and direction lookups index these arrays
        // directly.
        initResources();
    }

    @Override
    public String getWeatherDesc() {
        String summary = null;
        if (weather != null) {
            WeatherTypeHelper helper = new WeatherTypeHelper(context);
            TextBlock text = helper.getWeatherType(weather.getWeatherId());
            if (text != null) {
                // Uses the content of the matched TextBlock. The result stays null when the detail
                // is absent or the id has no match.
                summary = text.getContent();
            }
        }
        return summary;
    }

    @Override
    public String getHumidity() {
        String humidity = "-";
        if (weather != null) {
            String humidityVal = weather.getCurrentHumidity();
            // The label and percent sign are added only when the value passes both checks;
            // otherwise the result stays "-".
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
        // Defaults to "-". The translated UV description is attached straight after the UV label
        // with concatNoSpace.
        String uvIndex = "-";
        if (weather != null) {
            String cUv = context.getString(StringIds.aar_weather_uv);
            String uvIndexVal = weather.getCurrentUvDesc();
            if (!WeatherUtils.isNullOrNone(uvIndexVal)) {
                uvIndex = WeatherUtils.concatNoSpace(cUv,
                        toUvDescription(uvIndexVal));
            }
        }
        return uvIndex;
    }

    @Override
    public String getWind() {
        String wind = null;
        if (weather != null) {
            // The icon name replaces a missing wind power, and the description replaces a missing
            // wind direction.
            String windLevel = WeatherUtils.isNullOrNone(weather.getCurrentWindPower())
                    ? weather.getIconName() : weather.getCurrentWindPower();
            String windDirectionText =
                    WeatherUtils.isNullOrNone(weather.getCurrentWindDirect())
                            ? weather.getDescription() : weather.getCurrentWindDirect();
            // Null is returned only when both the level and the direction are missing. A level of
            // exactly "0" short-circuits to the zero-wind string before any formatting or
            // direction lookup.
            if (WeatherUtils.isNullOrNone(windLevel)
                    && WeatherUtils.isNullOrNone(windDirectionText)) {
                wind = null;
            } else if ("0".equals(windLevel)) {
                wind = context.getString(StringIds.aar_zero_wind_power);
            } else {
                String wLevel = formatWindLevel(windLevel);
                // When the level ends with the aar_level_zh word, every occurrence of that word is
                // replaced by a space plus the aar_level_tw word. For example, with words "Z" and
                // "T", "5Z" becomes "5 T". Any other level passes through unchanged.
                wLevel = wLevel.endsWith(
                        context.getString(StringIds.aar_level_zh))
                        ? wLevel
                        .replace(context.getString(StringIds.aar_level_zh),
                                " " + context
                                        .getString(StringIds.aar_level_tw))
                        : wLevel;
                // A missing direction yields an empty string, which is still joined with the
                // level.
                String windDirection = formatWindDirection(windDirectionText);
                wind = WeatherUtils.concatWithSpace(windDirection, wLevel);
            }
        }
        return wind;
    }

    private void initResources() {
        // An array is reloaded only while it is null or empty.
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

    private String toUvDescription(String baseDescription) {
        String uvDescription = null;
        // The raw text's index in baseUvDescriptions picks the entry at the same index in
        // uvDescriptions. Unknown text falls back to index 0.
        int index = indexOfString(baseDescription, baseUvDescriptions);
        uvDescription = uvDescriptions[index];
        return uvDescription;
    }

    private String formatWindLevel(String windPower) {
        String formatedLevel = "";
        if (!WeatherUtils.isNullOrNone(windPower)) {
            String specialLevel =
                    context.getString(StringIds.aar_special_wind_power);
            // A value that forms the tail of the special wind-power string becomes the zero-wind
            // string. Any other value is returned untouched, with no label added.
            if (specialLevel.endsWith(windPower)) {
                formatedLevel = context.getString(StringIds.aar_zero_wind_power);
            } else {
                formatedLevel = windPower;
            }
        }
        return formatedLevel;
    }

    private String formatWindDirection(String direction) {
        String windzh = context.getString(StringIds.aar_wind_zh);
        String windDirection = "";
        if (!WeatherUtils.isNullOrNone(direction)) {
            String windDirectionStr = direction;
            // Everything from the wind marker on is cut, and then the first two characters at most
            // become the key. For example, with marker "M", "XYZM3" gives "XYZ" and the key "XY".
            if (direction.contains(windzh)) {
                windDirectionStr = direction
                        .substring(0, direction.indexOf(windzh));
            }
            String key =
                    windDirectionStr.length() > 2 ? windDirectionStr
                            .substring(0, 2) : windDirectionStr;
            int index = indexOfString(key, baseWindDirections);
            // The matched index in baseWindDirections selects the same index in windDirections. A
            // key that is not found maps to entry 0.
            windDirection = windDirections[index];
        }
        return windDirection;
    }

    /**
     * Gives the first exact-match index, or 0 for a miss, a null string, or a null or empty array.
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
            // The pressure label and millibar unit are applied only to a present, positive value,
            // with the flag set to true; otherwise the result stays "-".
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
        // Returns the stored felt temperature as is, or "-" when it is missing.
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
