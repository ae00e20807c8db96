/*
 * Handles each incoming intent on the IntentService worker thread, one at a time. If
 * ServiceEffectCheckUtils.isSystemApp rejects the application context, it logs and returns.
 * Otherwise LocationUtils.hasCityChanged decides whether WeatherUtils.startAutoLocalCity is
 * started to refresh the located city.
 */
package com.coloros.weather.external;

import android.app.IntentService;
import android.content.Intent;

import com.coloros.weather.security.ServiceEffectCheckUtils;
import com.coloros.weather.service.util2.LocationUtils;
import com.coloros.weather.service.util2.LogUtils;
import com.coloros.weather.service.util2.WeatherUtils;

public class ExternalWeatherKeyguardService extends IntentService {

    public ExternalWeatherKeyguardService(String name) {
        super(name);
    }
    public ExternalWeatherKeyguardService() {
        super("WeatherKeyguardService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The check is made on the service's own application context, not on the sender of the
        // intent.
        if (!ServiceEffectCheckUtils.isSystemApp(getApplicationContext())) {
            LogUtils.error("WeatherKeyguardService", "no permission to access");
            return;
        }
        boolean isLocCityChanged = LocationUtils.hasCityChanged(getApplicationContext());
        LogUtils.debug("WeatherKeyguardService", "isLocationCityChanged " + isLocCityChanged);

        if (isLocCityChanged) {
            WeatherUtils.startAutoLocalCity(this);
        }
    }
}
