package com.coloros.weather.citycontract;

import android.net.Uri;

import com.coloros.weather.weatherservice.router.RouterDelegate;

import java.io.File;

/**
 * Content URI for the weather warning table of the provider.
 */
public class WarnUris {
    public static Uri getWeatherWarnUri() {
        return Uri.parse("content://" + RouterDelegate.providerAuthority + File.separator + "weather_warn");
    }
}
