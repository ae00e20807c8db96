/*
 * Reacts to system broadcasts for boot, statistics activation and locale change by scheduling
 * weather updates, locating the current city or migrating stored weather data. Each action is
 * dropped unless the application context passes the system-app check, and unrecognised actions do
 * nothing.
 */
package com.coloros.weather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.coloros.weather.security.ServiceEffectCheckUtils;
import com.coloros.weather.service.WeatherApplication;
import com.coloros.weather.service.util.RegionUtils;
import com.coloros.weather.service.logic.WeatherJobScheduler;
import com.coloros.weather.service.util2.LogUtils;
import com.coloros.weather.service.util2.PermissionUtils;
import com.coloros.weather.service.util2.WeatherUtils;

public class OppoWeatherReceiver extends BroadcastReceiver {
    private static final String TAG = "OppoWeatherReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ServiceEffectCheckUtils.isSystemApp(context)) {
            LogUtils.error(TAG, "no permission to access");
            return;
        }

        String action = intent.getAction();
        // Boot schedules the update job unconditionally but locates only on a provisioned device,
        // while the statistics action locates without that check.
        if ("android.intent.action.OPPO_BOOT_COMPLETED".equals(action)) {
            onBootCompleted();
        } else if ("android.intent.action.ACTIVATE_STATISTICS".equals(action)) {
            locateOnBoot(WeatherApplication.appContext);
        } else if ("android.intent.action.LOCALE_CHANGED".equals(action)) {
            // When RegionUtils.isExpFeature is true, a locale change triggers a new location;
            // otherwise stored weather data is migrated instead.
            if (RegionUtils.isExpFeature()) {
                locateOnBoot(WeatherApplication.appContext);
            } else {
                migrateWeatherInfo();
            }
        }
    }

    private void onBootCompleted() {
        Context context = WeatherApplication.appContext;

        // Schedule the update job
        WeatherJobScheduler jobScheduler = new WeatherJobScheduler(context);
        jobScheduler.launchUpdateOnceAfterDelay();

        // Locate the current city once setup is complete
        if (WeatherUtils.isDeviceProvisioned(context)) {
            locateOnBoot(context);
        } else {
            LogUtils.warn("OppoWeatherReceiver boot locate but isBootRegistCompleted false!");
        }
    }

    /**
     * Stops silently without a network; with a network, location starts only if permissions are
     * present or can be granted.
     */
    private void locateOnBoot(Context context) {
        if (!WeatherUtils.isNetworkConnected(context)) {
            return;
        }

        LogUtils.debug("OppoWeatherReceiver boot locate, Network is OK.");

        if (!PermissionUtils.checkAndGrantPermissions(context)) {
            LogUtils.warn("OppoWeatherReceiver boot locate but checkSelfPermissionAndGrant failed!");
            return;
        }

        WeatherUtils.startAutoLocalCity(context);
    }

    private void migrateWeatherInfo() {
        WeatherUtils.migrateOldWeatherInfo();
    }
}
