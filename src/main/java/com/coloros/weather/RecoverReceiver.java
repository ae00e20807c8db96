/*
 * Handles the broadcast that requests an automatic update by another app: it marks the city sync
 * done when the remote service is active, turns the show-location-city flag on, and notifies
 * observers of the followed-city URI.
 */
package com.coloros.weather;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.coloros.weather.citycontract.LocationUris;
import com.coloros.weather.util.DebugLog;
import com.coloros.weather.util.WeatherUtils;
import com.coloros.weather.weatherservice.router.RouterDelegate;

public class RecoverReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || context == null) {
            DebugLog.warn("RecoverReceiver", "intent is null " + (intent == null) + ", context is null " + (context == null));
            return;
        }
        final String action = intent.getAction();
        if ("com.oppo.weather.auto_update_by_other_app".equals(action)) {
            // Without an active remote service the sync flag is left as it is, so
            // DatabaseOTAService can still run its copy later.
            if (RouterDelegate.getInstance(context).isRemoteServiceActive()) {
                WeatherUtils.saveAppSyncDataState(context, true);
            }
            WeatherUtils.saveShowLocationCity(context, true);
            final ContentResolver resolver = context.getContentResolver();
            if (resolver != null) {
                resolver.notifyChange(LocationUris.getAttentCityUri(), null);
            }
        }
    }
}
