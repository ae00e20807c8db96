/*
 * Reads and writes long values in the private SharedPreferences file "data", with a built-in
 * default for each known key. The constructor fills the defaults map once. getLong passes the
 * key's default to SharedPreferences, so an unset key returns it, and putLong writes through an
 * editor.
 */
package com.coloros.weather.service.logic;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class PreferenceStore {
    /**
     * Values are boxed as Boolean, Integer or Long; only get_current_time, update_time,
     * last_local_city_id and last_local_upload_time hold a Long.
     */
    private HashMap<String, Object> defaults;
    private Context context;

    public PreferenceStore(Context c) {
        this.context = c;
        loadDefaults();
    }

    private void loadDefaults() {
        this.defaults = new HashMap();
        this.defaults.put("startup_update", Boolean.valueOf(true));
        this.defaults.put("intelligent_remind", Boolean.valueOf(true));
        this.defaults.put("weekinfo_remind", Boolean.valueOf(true));
        this.defaults.put("weather_push", Boolean.valueOf(false));
        this.defaults.put("temperature_sign", Boolean.valueOf(true));
        this.defaults.put("show_wind", Boolean.valueOf(true));
        this.defaults.put("show_humidity", Boolean.valueOf(true));
        this.defaults.put("show_ultraviolet", Boolean.valueOf(true));
        this.defaults.put("show_calendar", Boolean.valueOf(true));
        this.defaults.put("update_time_range", Integer.valueOf(0));
        this.defaults.put("range_begin_hour", Integer.valueOf(0));
        this.defaults.put("range_begin_minute", Integer.valueOf(0));
        this.defaults.put("range_end_hour", Integer.valueOf(24));
        this.defaults.put("range_end_minute", Integer.valueOf(0));
        this.defaults.put("update_gap", Integer.valueOf(2));
        this.defaults.put("current_city_weather", Boolean.valueOf(true));
        this.defaults.put("get_current_time", Long.valueOf(-1));
        this.defaults.put("last_background", Integer.valueOf(-1));
        this.defaults.put("show_video", Boolean.valueOf(true));
        this.defaults.put("play_video_sound", Boolean.valueOf(true));
        this.defaults.put("auto_update", Boolean.valueOf(true));
        this.defaults.put("update_time", Long.valueOf(-1));
        this.defaults.put("last_local_city_id", Long.valueOf(-1));
        this.defaults.put("current_language", Integer.valueOf(0));
        this.defaults.put("last_local_upload_time", Long.valueOf(0));
    }

    /**
     * The key needs a Long default: an Integer or Boolean default makes the cast throw
     * ClassCastException, and a key not in the map makes unboxing throw NullPointerException.
     */
    private long getDefaultLong(String key) {
        return ((Long) this.defaults.get(key)).longValue();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = getPreferences(this.context).edit();
        editor.putLong(key, value);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getLong right after sees the new value.
        editor.apply();
    }

    public long getLong(String key) {
        return getPreferences(this.context).getLong(key, getDefaultLong(key));
    }

    private SharedPreferences getPreferences(Context c) {
        // Mode 0 is Context.MODE_PRIVATE; a null context yields null instead of a preferences
        // object.
        return c != null ? c.getSharedPreferences("data", 0) : null;
    }
}
