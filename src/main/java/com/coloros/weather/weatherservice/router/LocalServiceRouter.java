package com.coloros.weather.weatherservice.router;

import android.content.Context;
import android.net.Uri;

import com.coloros.weather.exp.WeatherSettingStore;
import com.coloros.weather.service.WeatherApplication;
import com.coloros.weather.service.util2.WeatherUtils;

/**
 * the service router for the data request on local machine
 */
public class LocalServiceRouter extends AbsServiceRouter {
    /**
     * Settings are read from this app's own data provider when no remote service is present.
     */
    private static final Uri settingsUri = Uri.parse("content://com.oppo.weather.provider.data/setting_sharepreference");

    @Override
    protected void create(Context context) {
        super.create(context);
        WeatherApplication.appContext = context;
        // The host of the local URI up to its ":local" tag, "com.coloros.weather", becomes the
        // service package name.
        WeatherUtils.servicePackage = getUri().getHost().split(":")[0];

    }

    @Override
    protected Uri getUri() {
        return Uri.parse("localhost://com.coloros.weather:local");
    }

    @Override
    protected void setupProvider() {
        // Points provider queries at this app's own data provider instead of the remote one.
        RouterDelegate.providerAuthority = "com.oppo.weather.provider.data";
        WeatherSettingStore.setOverrideUri(settingsUri);
    }
}
