package com.coloros.weather.service.provider;

import android.net.Uri;

import java.io.File;

public class WeatherUris {
    /**
     * Public and not final, so each URI uses the value it holds at call time.
     */
    public static String AUTHORITY = "com.oppo.weather.provider.data";

    private static final String SCHEME = "content://";

    private static final String EXTERNAL_ATTENT_CITY = "external_attent_city";
    private static final String EXTERNAL_WEATHER_INFO = "external_weather_info";
    /**
     * File.separator is "/" on Android, forming URI path segments.
     */
    public static final Uri attentCityUri(String city){
        return Uri.parse(SCHEME + AUTHORITY + File.separator + EXTERNAL_ATTENT_CITY + File.separator + city);
    }
    public static final Uri weatherInfoUri(String city){
        return Uri.parse(SCHEME + AUTHORITY + File.separator + EXTERNAL_WEATHER_INFO + File.separator + city);
    }
}
