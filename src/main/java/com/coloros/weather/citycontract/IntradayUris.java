package com.coloros.weather.citycontract;

import android.net.Uri;

import com.coloros.weather.weatherservice.router.RouterDelegate;

import java.io.File;

/**
 * Content URI for the hourly (intraday) weather table.
 */
public class IntradayUris {
    public static Uri getIntradayWeatherUri() {
        // The authority is read on every call, so a changed value is picked up.
        return Uri.parse("content://" + RouterDelegate.providerAuthority + File.separator + "intraday_weather_info");
    }
}
