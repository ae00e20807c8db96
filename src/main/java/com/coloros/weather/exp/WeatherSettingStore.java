package com.coloros.weather.exp;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.coloros.weather.service.prefs.WeatherPrefs;
import com.coloros.weather.util.DebugLog;

/**
 * The UI's reader of the user's settings ("weather_alert", "temperature_sign"). With an override
 * URI set (the local router sets the provider's setting_sharepreference) they are read through
 * the provider, which answers one row with a column per switch (1 on, -1 off); otherwise, and for
 * any other key, from service/prefs/WeatherPrefs.
 */
public class WeatherSettingStore {

    private static volatile Uri overrideUri;

    public static void setOverrideUri(Uri uri) {
        overrideUri = uri;
    }

    public static boolean getBooleanSetting(Context context, String key) {
        // Only these two keys have provider columns. Any other key gets null here and always goes
        // to WeatherPrefs.
        String column = "weather_alert".equals(key) ? "weatherAlertSwitch"
                : "temperature_sign".equals(key) ? "weatherTemperSign" : null;
        // The volatile field is read once so the check and the query use the same URI while
        // setOverrideUri may run on another thread.
        Uri uri = overrideUri;
        if (uri != null && column != null && context != null) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Anything but 1, including the provider's -1, reads as off. A missing column
                    // throws and falls back to the prefs below.
                    return cursor.getInt(cursor.getColumnIndexOrThrow(column)) == 1;
                }
            } catch (Exception e) {
                DebugLog.error("WeatherSettingStore", "getBooleanSetting " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Also reached when the query fails, returns null or has no rows.
        return WeatherPrefs.getInstance().getBooleanSetting(context, key);
    }
}
