/*
 * Clears stored weather data on the IntentService worker thread, depending on the
 * "WeatherUIAppChanged" extra. State 1 clears only when the package checked by
 * WeatherUtils.isPackageInstalled is absent, and state 2 clears unconditionally. Any other value,
 * or a missing extra (read as 0), does nothing.
 */
package com.coloros.weather.service.logic;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.coloros.weather.service.util2.WeatherUtils;

public class UninstallUIService extends IntentService {
    public UninstallUIService(String name) {
        super(name);
    }

    public UninstallUIService() {
        super("UninstallUIService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        int state = intent.getIntExtra("WeatherUIAppChanged", 0);
        if (state == 1) {
            if (!WeatherUtils.isPackageInstalled(context, "com.coloros.weather")) {
                WeatherUtils.clearWeatherData(context);
            }
        } else if (state == 2) {
            WeatherUtils.clearWeatherData(context);
        }
    }
}
