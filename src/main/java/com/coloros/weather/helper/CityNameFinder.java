/*
 * Looks up the stored weather rows for one city id and reads two strings from the first row where
 * both are present. Each getter runs a fresh query through WeatherInfoDataHelper, and nothing is
 * cached between calls.
 */
package com.coloros.weather.helper;

import android.content.Context;

import com.coloros.weather.forecast.WeatherInfo;
import com.coloros.weather.citydb.WeatherInfoDataHelper;
import com.coloros.weather.util.WeatherUtils;

import java.util.List;

public class CityNameFinder {
    private Context context;
    private long cityId;

    public CityNameFinder(Context context, long cityId) {
        this.context = context;
        this.cityId = cityId;
    }

    public String getCityName() {
        WeatherInfo weatherInfo = findCurrentCity();
        // Returns getDetailWarnWeather of the chosen row, or null when the table has no rows for
        // this id.
        return weatherInfo != null ? weatherInfo.getDetailWarnWeather() : null;
    }

    public String getCityRegion() {
        WeatherInfo weatherInfo = findCurrentCity();
        return weatherInfo != null ? weatherInfo.getWarnWeather() : null;
    }

    private WeatherInfo findCurrentCity() {
        WeatherInfoDataHelper cityListTable = new WeatherInfoDataHelper(context);
        // The long id is narrowed to int for the query, so ids beyond the int range wrap.
        List<WeatherInfo> attendedCityList = cityListTable.getCityWeatherList((int) this.cityId);
        WeatherInfo attendedCity = null;
        // If no row passes isValidCity, the loop ends with the last row still assigned, and that
        // row is returned even though it lacks one of the strings.
        if (!(attendedCityList == null || attendedCityList.size() <= 0)) {
            int size = attendedCityList.size();
            for (int i = 0; i < size; i++) {
                attendedCity = attendedCityList.get(i);
                if (isValidCity(attendedCity)) {
                    break;
                }
            }
        }
        return attendedCity;
    }

    private boolean isValidCity(WeatherInfo weatherInfo) {
        return (weatherInfo == null || WeatherUtils.isNoneOrEmpty(weatherInfo.getWarnWeather()) || WeatherUtils.isNoneOrEmpty(weatherInfo.getDetailWarnWeather())) ? false : true;
    }
}
