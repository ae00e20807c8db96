/*
 * Reads and writes boolean display settings in one private SharedPreferences file. Every read
 * defaults to true when a key is absent, and getBooleanSetting also returns true when no context
 * is given. saveSettings copies the String-keyed entries of a ContentValues as booleans and
 * commits them synchronously, returning whether the commit succeeded.
 */
package com.coloros.weather.service.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

public class WeatherPrefs {

    /**
     * Created eagerly when the class loads, so getInstance normally returns this one shared
     * object.
     */
    private static WeatherPrefs mInstance = new WeatherPrefs();

    public static WeatherPrefs getInstance() {
        return mInstance != null ? mInstance : new WeatherPrefs();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context != null ? context.getSharedPreferences("weather_setting", Context.MODE_PRIVATE) : null;
    }

    public boolean getBooleanSetting(Context context, String key) {
        SharedPreferences pref = getPreferences(context);
        return pref != null ? pref.getBoolean(key, true) : true;
    }

    /**
     * Returns {alert on, Celsius} in that order. Unlike getBooleanSetting, it uses the preferences
     * without a null check, so the context must not be null.
     */
    public static boolean[] getDisplaySwitches(Context context) {
        SharedPreferences pref = getPreferences(context);
        boolean alertOn = pref.getBoolean("weather_alert", true);
        boolean isCelsius = pref.getBoolean("temperature_sign", true);
        return new boolean[]{alertOn, isCelsius};
    }

    public static boolean saveSettings(Context context, ContentValues values) {
        boolean succ = false;
        SharedPreferences pref = getPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            Object[] objKeys = values.keySet().toArray();
            for (int i = 0, length = objKeys.length; i < length; i++) {
                Object key = objKeys[i];
                if (key instanceof String) {
                    // Each value must be a Boolean. A null value fails on unboxing and any other
                    // type fails on the cast, and either failure ends the save before commit.
                    editor.putBoolean((String) key, (boolean) values.get((String) key));
                }
            }
            succ = editor.commit();
        }

        return succ;

    }
}
