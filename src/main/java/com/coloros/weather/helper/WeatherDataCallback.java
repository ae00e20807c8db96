package com.coloros.weather.helper;

/**
 * Base callback for per-city update results; override onWeatherUpdated().
 */
public class WeatherDataCallback {

    /**
     * the callback of weather updated
     *
     * @param cityId        cityId
     * @param needUpdateAll needUpdateAll
     * @param result        result
     */
    public void onWeatherUpdated(long cityId, boolean needUpdateAll, int result) {
        //no-op
    }
}
