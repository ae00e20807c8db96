package com.coloros.weather.citycontract;

import android.net.Uri;

import com.coloros.weather.weatherservice.router.RouterDelegate;

import java.io.File;

/**
 * Content URI for the area table of the weather provider.
 */
public class AreaUris {
    public static Uri getAreaUri() {
        return Uri.parse("content://" + RouterDelegate.providerAuthority + File.separator + "area");
    }
}
