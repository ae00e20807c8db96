/*
 * Builds content URIs for the weather_info table: one for the whole table, and one with a key
 * appended as an extra path segment.
 */
package com.coloros.weather.citycontract;

import android.net.Uri;

import com.coloros.weather.weatherservice.router.RouterDelegate;

import java.io.File;

public class WeatherInfoUris {
    public static Uri getWeatherInfoUri() {
        return Uri.parse("content://" + RouterDelegate.providerAuthority + File.separator + "weather_info");
    }

    public static Uri getWeatherInfoUriByKey(String key) {
        return Uri.parse("content://" + RouterDelegate.providerAuthority + File.separator + "weather_info" + File.separator + key);
    }
}
