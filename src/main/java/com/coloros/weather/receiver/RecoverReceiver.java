/*
 * Reacts to the broadcast whose action is the auto-update-by-other-app string. When the weather
 * settings report a supported version and both context and intent are present, it stores a recover
 * flag and an update flag in the settings for later code to read. Every other action is only
 * logged.
 */
package com.coloros.weather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.coloros.weather.utils.WeatherLog;
import com.coloros.weather.utils.WeatherSettings;

/**
 * Listener of the auto update request broadcast sent by other apps.
 */
public class RecoverReceiver extends BroadcastReceiver{
    private static final String TAG = "WeatherOTAReceiver";
    private static final String ACTION_OPPO_SYS_RECOVERY_COMPLETE = "com.oppo.weather.auto_update_by_other_app";
    public RecoverReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!WeatherSettings.isSupportedVersion(context.getApplicationContext())) {
            WeatherLog.w(TAG, "isSupportedVersion false");
            return ;
        }
        if (intent == null || context == null) {
            WeatherLog.w(TAG, "intent is null " + (intent == null) + ", context is null " + (context == null));
            return;
        }

        String intentAction = intent.getAction();
        WeatherLog.d(TAG, "action = " + intentAction);
        // Both flags are set together, and nothing is cleared here. An intent with no action fails
        // this check.
        if (ACTION_OPPO_SYS_RECOVERY_COMPLETE.equals(intentAction)) {
            WeatherSettings.setRecoverFlag(context, true);
            WeatherSettings.setUpdateFlag(context, true);
        }
    }
}
