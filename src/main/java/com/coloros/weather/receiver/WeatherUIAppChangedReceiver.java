/*
 * Forwards package removal and data-clear broadcasts to UninstallUIService. Every accepted
 * broadcast starts the service, but the WeatherUIAppChanged extra is added only when the affected
 * package is com.coloros.weather: 1 for removal, 2 for cleared data.
 */
package com.coloros.weather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.coloros.weather.security.ServiceEffectCheckUtils;
import com.coloros.weather.service.util2.LogUtils;
import com.coloros.weather.service.logic.UninstallUIService;

public class WeatherUIAppChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is rejected along with a failed system-app check and logged with the same
        // message.
        if (intent == null || !ServiceEffectCheckUtils.isSystemApp(context)) {
            LogUtils.error("WeatherUIChangedReceiver", "no permission to access");
        } else {
            handleAppChange(context, intent);
        }
    }

    private void handleAppChange(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.debug("WeatherUIChangedReceiver", "OnReceive(): action = " + action);

        Intent service = new Intent(context, UninstallUIService.class);

        // 0 means neither action, so no extra is added.
        int appChangeType = 0;
        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            appChangeType = 1;
        }

        if (appChangeType != 1 && Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action)) {
            appChangeType = 2;
        }

        if (appChangeType == 1 || appChangeType == 2) {
            Uri uri = intent.getData();
            if (uri != null) {
                // Package broadcasts carry a package: URI whose scheme-specific part is the
                // package name.
                String pkgName = uri.getSchemeSpecificPart();
                LogUtils.debug("WeatherUIChangedReceiver", "pkgName = " + pkgName);
                if ("com.coloros.weather".equals(pkgName)) {
                    service.putExtra("WeatherUIAppChanged", appChangeType);
                }
            }
        }
        context.startService(service);
    }
}
