/*
 * Does the same check as EnvirStateInitReceiver, but on the IntentService worker thread, and can
 * switch the external widget service either way, so it ends up enabled exactly when no remote
 * weather service is found.
 */
package com.coloros.weather.weatherservice;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.coloros.weather.external.ExternalWeatherWidgetService;
import com.coloros.weather.util.DebugLog;
import com.coloros.weather.util.WeatherUtils;
import com.coloros.weather.weatherservice.router.RouterDelegate;

public class EnvirStateInitService extends IntentService {
    public EnvirStateInitService() {
        super("EnvirStateInitService");
    }

    public EnvirStateInitService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        checkExterWeatherState(this);
    }

    /**
     * Enable the external weather component only when the remote weather service is absent.
     */
    private void checkExterWeatherState(Context context) {
        if (context != null) {
            // whether the remote weather service is installed
            boolean isSystemExist = RouterDelegate.getInstance(context).isRemoteServiceActive();
            // query the exter weather component is enable
            boolean state = WeatherUtils.getComponentState(context, ExternalWeatherWidgetService.class);

            // Equal flags mean a mismatch. Remote present and widget enabled (true, true) turns
            // the widget off; remote absent and widget disabled (false, false) turns it on.
            // Unequal flags are already consistent and change nothing.
            if (isSystemExist == state) {
                WeatherUtils.changeComponentState(context, !isSystemExist, ExternalWeatherWidgetService.class);
            }

            DebugLog.debug("EnvirStateInitService", "checkExterWeatherState isSystemExist = " + isSystemExist + " state = " + state);
        }
    }
}
