/*
 * Sends analytics to the NearMeStatistics library, with every method gated by the shared static
 * flag enabled. Plain events go through onEvent; detailed records build a string map and go
 * through onCommon with the same id literal and a per-record event name. A NoSuchMethodError from
 * onCommon is caught so a missing library method doesn't reach the caller; only the position
 * report also clears the flag, which silences every later report in the process.
 */
package com.coloros.weather.service.util2;

import android.content.Context;

import com.coloros.weather.service.logic.weather.WeatherInfoImpl;
import com.oppo.statistics.NearMeStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticsUtils {

    /**
     * Process-wide switch read by every method; reportCurrentPositionDetail sets it to false when
     * onCommon is missing.
     */
    public static boolean enabled = true;

    public static void onUpdateWeather(Context context) {
        if (enabled) {
            NearMeStatistics.onEvent(context, "update_weather");
        }
    }

    public static void onUpdateWeatherFail(Context context) {
        if (enabled) {
            NearMeStatistics.onEvent(context, "update_weather_fail");
        }
    }


    /**
     * The map carries cityId and the manual flag as "isFresh": "1" from reportCurrentPosition, "0"
     * from reportLocation.
     */
    private static void reportCurrentPositionDetail(Context context, String cityId, double latitude, double longitude, int manual) {
        if (enabled) {
            Map<String, String> map = new HashMap<>(1);
            map.put("cityId", cityId);
            map.put("isFresh", String.valueOf(manual));
            try {
                NearMeStatistics.onCommon(context, "20013", "current_position", map);
            } catch (NoSuchMethodError ex) {
                LogUtils.error("StatisticsUtils", "NearMeStatistics exception.");
                // After the first NoSuchMethodError here, all later reports are skipped, including
                // the onEvent ones.
                enabled = false;
            }
        }
    }

    /**
     * Report current position.
     *
     * @param context
     * @param cityId
     */
    public static void reportCurrentPosition(Context context, String cityId) {
        // Passes zero coordinates and marks the report as fresh with manual = 1.
        reportCurrentPositionDetail(context, cityId, 0d, 0d, 1);
    }

    /**
     * Report location.
     *
     * @param context
     * @param cityId
     * @param latitude
     * @param longitude
     */
    public static void reportLocation(Context context, String cityId, double latitude, double longitude) {
        reportCurrentPositionDetail(context, cityId, latitude, longitude, 0);
    }

    /**
     * Report accu location.
     *
     * @param context
     * @param accuLocation
     */
    public static void reportAccuLocation(Context context, String accuLocation) {
        if (enabled) {
            Map<String, String> map = new HashMap<>(1);
            map.put("accuLocation", accuLocation);
            try {
                // Unlike the position report, a failure here is only logged and enabled stays
                // true.
                NearMeStatistics.onCommon(context, "20013", "accu_location", map);
            } catch (NoSuchMethodError ex) {
                LogUtils.error("StatisticsUtils", "NearMeStatistics exception.");
            }
        }
    }

    /**
     * Report weather info.
     *
     * @param context
     * @param cityId
     * @param weatherInfoImpls
     */
    public static void reportWeatherInfo(Context context, String cityId, List<WeatherInfoImpl> weatherInfoImpls) {
        // A null list skips the report; otherwise only the first element is read.
        if (enabled && weatherInfoImpls != null) {
            WeatherInfoImpl weatherInfoImpl = weatherInfoImpls.get(0);
            // The capacity of 1 is only an initial hint; HashMap grows to hold the eight entries
            // put below.
            Map<String, String> map = new HashMap<>(1);
            map.put("cityId", cityId);
            map.put("weatherName", weatherInfoImpl.getWeatherDesc());
            map.put("realFeelTemp", weatherInfoImpl.getRealFeel());
            map.put("currentHumidity", weatherInfoImpl.getHumidity());
            map.put("visibility", weatherInfoImpl.getVisibility());
            map.put("dayWind", weatherInfoImpl.getWind());
            map.put("currentUv", weatherInfoImpl.getUvIndex());
            map.put("pressure", weatherInfoImpl.getPressure());
            try {
                NearMeStatistics.onCommon(context, "20013", "weather_info", map);
            } catch (NoSuchMethodError ex) {
                LogUtils.error("StatisticsUtils", "NearMeStatistics exception.");
            }
        }
    }

    /**
     * Report attention cities
     *
     * @param context
     * @param cityId
     * @param userSetOrderList
     */
    public static void reportAttentionCities(Context context, String cityId, ArrayList<String> userSetOrderList) {
        if (enabled) {
            Map<String, String> map = new HashMap<>(1);
            // Joins cities in list order with a space after each, so ["a", "b"] becomes "a b "
            // with a trailing space.
            StringBuilder builder = new StringBuilder();
            int size = userSetOrderList.size();
            for (int i = 0; i < size; i++) {
                builder.append(userSetOrderList.get(i)).append(" ");
            }
            map.put("attentionCity", builder.toString());
            try {
                NearMeStatistics.onCommon(context, "20013", "attention_city_info", map);
            } catch (NoSuchMethodError ex) {
                LogUtils.error("StatisticsUtils", "NearMeStatistics exception.");
            }
        }
    }
}
