/*
 * Content URIs for the weather data provider's weather tables: main, external, intraday and extra
 * life info.
 */
package com.coloros.weather.service.provider.contract;

import android.net.Uri;
import android.provider.BaseColumns;

import java.io.File;

public class WeatherInfoContract implements BaseColumns {

    /**
     * File.separator is '/' on Android, so this parses to the provider authority followed by
     * /weather_info; the other URIs follow the same pattern.
     */
    public static final Uri weatherInfoUri = Uri.parse("content://com.oppo.weather.provider.data"
            + File.separator + "weather_info");

    public static final Uri externalWeatherInfoUri = Uri.parse("content://com.oppo.weather.provider.data"
            + File.separator + "external_weather_info");

    public static final Uri intradayWeatherInfoUri = Uri.parse("content://com.oppo.weather.provider.data"
            + File.separator + "intraday_weather_info");

    public static final Uri extraLifeInfoUri = Uri.parse("content://com.oppo.weather.provider.data"
            + File.separator + "extra_life_info");

}
