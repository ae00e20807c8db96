/*
 * Reacts to a broadcast by turning ExternalWeatherWidgetService on when RouterDelegate reports no
 * remote weather service, then turning this receiver's own component state off.
 */
package com.coloros.weather.weatherservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.coloros.weather.external.ExternalWeatherWidgetService;
import com.coloros.weather.util.WeatherUtils;
import com.coloros.weather.weatherservice.router.RouterDelegate;

public class EnvirStateInitReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null) {
            if (!RouterDelegate.getInstance(context).isRemoteServiceActive()) {
                WeatherUtils.changeComponentState(context, true, ExternalWeatherWidgetService.class);
            }
            // Runs whether or not the widget service was enabled, so every broadcast with a
            // non-null context ends with this receiver switched off.
            WeatherUtils.changeComponentState(context, false, EnvirStateInitReceiver.class);
        }
    }
}
