/*
 * Translates a weather code into an icon array, an icon index, a color resource, a
 * GradientTextView style or a level. A static block fills iconsByType from WeatherIconIds once,
 * when the class loads. The other methods are stateless static switches that agree on largely the
 * same groups of codes. Codes 1 and 2 are the only ones whose switch result depends on day or
 * night, and toDayCode turns them into 42 or 43 at night; since no switch lists 42 or 43, a
 * converted code falls to each default branch. getWarnTypeIndex separately matches a warning text
 * against a string-array resource.
 */
package com.coloros.weather.util;

import android.content.Context;
import android.util.SparseArray;

import com.coloros.weather.R;
import com.coloros.weather.ui.widget.GradientTextView;

public class WeatherIconMapper {

    /**
     * Keys 1 to 41 map to the four-slot arrays of WeatherIconIds. SparseArray.get returns null for
     * any other key, including 0, 42 and 43, so a lookup with a converted night code finds nothing
     * here.
     */
    public static final SparseArray<int[]> iconsByType = new SparseArray<int[]>();

    static {
        // Runs once during class initialization. put stores the array reference, so any write to a
        // WeatherIconIds array is also visible through this map.
        iconsByType.put(1, WeatherIconIds.sunnyIcons);
        iconsByType.put(2, WeatherIconIds.cloudyIcons);
        iconsByType.put(3, WeatherIconIds.cloudyNightIcons);
        iconsByType.put(4, WeatherIconIds.overcastIcons);
        iconsByType.put(5, WeatherIconIds.rainLightIcons);
        iconsByType.put(6, WeatherIconIds.rainLightNightIcons);
        iconsByType.put(7, WeatherIconIds.rainModerateIcons);
        iconsByType.put(8, WeatherIconIds.rainHeavyIcons);
        iconsByType.put(9, WeatherIconIds.rainStormIcons);
        iconsByType.put(10, WeatherIconIds.rainShowerIcons);
        iconsByType.put(11, WeatherIconIds.thunderIcons);
        iconsByType.put(12, WeatherIconIds.thunderNightIcons);
        iconsByType.put(13, WeatherIconIds.thunderHailIcons);
        iconsByType.put(14, WeatherIconIds.snowLightIcons);
        iconsByType.put(15, WeatherIconIds.snowLightNightIcons);
        iconsByType.put(16, WeatherIconIds.snowModerateIcons);
        iconsByType.put(17, WeatherIconIds.snowHeavyIcons);
        iconsByType.put(18, WeatherIconIds.snowHeavyNightIcons);
        iconsByType.put(19, WeatherIconIds.sleetIcons);
        iconsByType.put(20, WeatherIconIds.fogIcons);
        iconsByType.put(21, WeatherIconIds.sandIcons);
        iconsByType.put(22, WeatherIconIds.sandNightIcons);
        iconsByType.put(23, WeatherIconIds.dustIcons);
        iconsByType.put(24, WeatherIconIds.dustNightIcons);
        iconsByType.put(25, WeatherIconIds.hazeIcons);
        iconsByType.put(26, WeatherIconIds.drizzleIcons);
        iconsByType.put(27, WeatherIconIds.drizzleNightIcons);
        iconsByType.put(28, WeatherIconIds.freezingRainIcons);
        iconsByType.put(29, WeatherIconIds.freezingRainNightIcons);
        iconsByType.put(30, WeatherIconIds.lightSnowIcons);
        iconsByType.put(31, WeatherIconIds.windyIcons);
        iconsByType.put(32, WeatherIconIds.windyNightIcons);
        iconsByType.put(33, WeatherIconIds.tornadoIcons);
        iconsByType.put(34, WeatherIconIds.sleetNightIcons);
        iconsByType.put(35, WeatherIconIds.fogType35Icons);
        iconsByType.put(36, WeatherIconIds.fogType36Icons);
        iconsByType.put(37, WeatherIconIds.fogType37Icons);
        iconsByType.put(38, WeatherIconIds.fogType38Icons);
        iconsByType.put(39, WeatherIconIds.fogType39Icons);
        iconsByType.put(40, WeatherIconIds.fogType40Icons);
        iconsByType.put(41, WeatherIconIds.fogType41Icons);
    }

    /**
     * dayCodes and nightCodes are parallel: position i of one pairs with position i of the other,
     * so 1 pairs with 42 and 2 pairs with 43. Both must keep the same length, because toDayCode
     * indexes nightCodes with the loop index over dayCodes.
     */
    private static final int[] dayCodes = {1, 2};
    private static final int[] nightCodes = {42, 43};

    public WeatherIconMapper() {
    }

    /**
     * Despite the name, converts toward night codes. Only when isDay is false and the code is 1 or
     * 2 does it return the paired night code; every other input comes back unchanged. Examples:
     * (2, false) gives 43, (2, true) gives 2, and (5, false) gives 5.
     */
    public static int toDayCode(int code, boolean isDay) {
        for (int i = 0, size = dayCodes.length; i < size; i++) {
            if (dayCodes[i] == code && !isDay) {
                return nightCodes[i];
            }
        }
        return code;
    }

    /**
     * Returns the position of the first entry of the warn_weather_type array that occurs as a
     * substring of warnType, scanning in array order. Returns -1 when warnType is null or nothing
     * matches. Because the first hit wins, an entry that contains an earlier entry as a substring
     * can never be returned.
     */
    public static int getWarnTypeIndex(Context context, String warnType) {
        if (warnType != null) {
            String[] types = context.getResources().getStringArray(R.array.warn_weather_type);
            if (types != null) {
                for (int i = 0, size = types.length; i < size; i++) {
                    if (warnType.contains(types[i])) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Maps a code to an index between 1 and 16; 15 is never produced. Only codes 1 and 2 depend on
     * isDay. Unlisted codes, including 42 and 43 from toDayCode, give 2 by day and 4 by night.
     * Example: getIconIndex(false, 1) gives 3, but toDayCode(1, false) yields 42 and
     * getIconIndex(false, 42) gives 4, so calling toDayCode first changes the result.
     */
    public static int getIconIndex(boolean isDay, int code) {
        // This is the starting value; the default branch overrides it only at night.
        int index = 2;
        switch (code) {
            case 1:
                index = isDay ? 1 : 3;
                break;
            case 2:
                index = isDay ? 2 : 4;
                break;
            case 3:
                index = 5;
                break;
            case 8:
            case 20:
            case 25:
                index = 6;
                break;
            case 9:
                index = 7;
                break;
            case 4:
            case 10:
            case 26:
                index = 8;
                break;
            case 11:
            case 12:
            case 13:
            case 27:
                index = 9;
                break;
            case 5:
            case 6:
                index = 10;
                break;
            // Code 7 is the only code that yields 16.
            case 7:
                index = 16;
                break;
            case 14:
            case 15:
            case 16:
            case 30:
            case 34:
                index = 11;
                break;
            case 17:
            case 18:
            case 31:
            case 32:
                index = 12;
                break;
            // Codes 28 and 29 land on 9, the same index as 11, 12, 13 and 27.
            case 28:
            case 29:
                index = 9;
                break;
            case 21:
            case 22:
            case 23:
            case 24:
                index = 14;
                break;
            case 19:
            case 33:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
                index = 13;
                break;
            default:
                if (!isDay) {
                    index = 4;
                }
                break;
        }
        return index;
    }

    /**
     * ============================================
     * desc: text color
     */
    public static int getLocationColor(int code, boolean isDay) {
        // default is cloud
        int index = R.color.location_color_cloudy_day;
        // Returns a color resource id using the code groups of getIconIndex, but several groups
        // collapse onto one color. Codes 4, 7 to 10, 20, 25 and 26 share rain_moderate. Codes 5,
        // 6, 11 to 13 and 27 to 29 share rain_storm.
        switch (code) {
            case 1:
                index = isDay ? R.color.location_color_sunny_day : R.color.location_color_sunny_night;
                break;
            case 2:
                index = isDay ? R.color.location_color_cloudy_day : R.color.location_color_cloudy_night;
                break;
            case 3:
                index = R.color.location_color_overcast;
                break;
            case 8:
            case 20:
            case 25:
                index = R.color.location_color_rain_moderate;
                break;
            case 9:
                index = R.color.location_color_rain_moderate;
                break;
            case 4:
            case 10:
            case 26:
                index = R.color.location_color_rain_moderate;
                break;
            case 11:
            case 12:
            case 13:
            case 27:
                index = R.color.location_color_rain_storm;
                break;
            case 5:
            case 6:
                index = R.color.location_color_rain_storm;
                break;
            case 7:
                index = R.color.location_color_rain_moderate;
                break;
            case 14:
            case 15:
            case 16:
            case 30:
            case 34:
                index = R.color.location_color_snow;
                break;
            case 17:
            case 18:
            case 31:
            case 32:
                index = R.color.location_color_snow;
                break;
            case 28:
            case 29:
                index = R.color.location_color_rain_storm;
                break;
            case 21:
            case 22:
            case 23:
            case 24:
                index = R.color.location_color_sand_storm;
                break;
            case 19:
            case 33:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
                index = R.color.location_color_fog;
                break;
            // Unlisted codes, including 42 and 43, keep the cloudy day color by day and take the
            // cloudy night color at night. This mirrors the 2/4 default of getIconIndex.
            default:
                if (!isDay) {
                    index = R.color.location_color_cloudy_night;
                }
                break;
        }
        return index;
    }

    /**
     * ============================================
     * desc: gradient type
     */
    public static GradientTextView.GradientStyle getWeatherType(int code, boolean isDay) {
        // default is cloud
        GradientTextView.GradientStyle type =  GradientTextView.GradientStyle.CLOUDY;
        // Picks a style from the same groups as getLocationColor, with one split. Codes 5 and 6
        // get RAIN_THUNDER, while 11 to 13 and 27 to 29 get RAIN_STORM, although all eight share
        // one color there.
        switch (code) {
            case 1:
                type = isDay ? GradientTextView.GradientStyle.SUNNY : GradientTextView.GradientStyle.SUNNY_NIGHT;
                break;
            case 2:
                type = isDay ? GradientTextView.GradientStyle.CLOUDY : GradientTextView.GradientStyle.CLOUDY_NIGHT;
                break;
            case 3:
                type = GradientTextView.GradientStyle.OVERCAST;
                break;
            case 8:
            case 20:
            case 25:
                type = GradientTextView.GradientStyle.RAIN_MODERATE;
                break;
            case 9:
                type = GradientTextView.GradientStyle.RAIN_MODERATE;
                break;
            case 4:
            case 10:
            case 26:
                type = GradientTextView.GradientStyle.RAIN_MODERATE;
                break;
            case 11:
            case 12:
            case 13:
            case 27:
                type = GradientTextView.GradientStyle.RAIN_STORM;
                break;
            case 5:
            case 6:
                type = GradientTextView.GradientStyle.RAIN_THUNDER;
                break;
            case 7:
                type = GradientTextView.GradientStyle.RAIN_MODERATE;
                break;
            case 14:
            case 15:
            case 16:
            case 30:
            case 34:
                type = GradientTextView.GradientStyle.SNOW;
                break;
            case 17:
            case 18:
            case 31:
            case 32:
                type = GradientTextView.GradientStyle.SNOW;
                break;
            case 28:
            case 29:
                type = GradientTextView.GradientStyle.RAIN_STORM;
                break;
            case 21:
            case 22:
            case 23:
            case 24:
                type = GradientTextView.GradientStyle.SAND_STORM;
                break;
            case 19:
            case 33:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
                type = GradientTextView.GradientStyle.FOG;
                break;
            // As in the other switches, 42 and 43 land here and give CLOUDY_NIGHT only when isDay
            // is false.
            default:
                if (!isDay) {
                    type = GradientTextView.GradientStyle.CLOUDY_NIGHT;
                }
                break;
        }
        return type;
    }

    /**
     * ============================================
     * desc: level
     */
    public static int getLevel(int code) {
        // default is sunny
        int level = 1;
        // Ranks a code from 1 to 4 with no day/night input. Code 1 and any unlisted code (0, 42,
        // 43) give 1. Codes 2, 3, 19, 21 to 24 and 33 to 41 give 2. Codes 4 to 13, 20 and 25 to 29
        // give 3. Codes 14 to 18 and 30 to 32 give 4.
        switch (code) {
            case 1:
                level = 1;
                break;
            case 2:
            case 3:
                level = 2;
                break;
            case 8:
            case 20:
            case 25:
                level = 3;
                break;
            case 9:
                level = 3;
                break;
            case 4:
            case 10:
            case 26:
                level = 3;

                break;
            case 11:
            case 12:
            case 13:
            case 27:
                level = 3;

                break;
            case 5:
            case 6:
                level = 3;

                break;
            case 7:
                level = 3;
                break;
            case 14:
            case 15:
            case 16:
            case 30:
                level = 4;
                break;
            case 17:
            case 18:
            case 31:
            case 32:
                level = 4;
                break;
            case 28:
            case 29:
                level = 3;
                break;
            case 21:
            case 22:
            case 23:
            case 24:
                level = 2;
                break;
            case 19:
            case 33:
            // Code 34 ranks 2 here with codes 19 and 33 to 41, whereas the other three switches
            // group it with the snow codes 14, 15, 16 and 30.
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
                level = 2;
                break;
            default:
                break;
        }
        return level;
    }

}
