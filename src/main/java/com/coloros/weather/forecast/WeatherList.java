package com.coloros.weather.forecast;

import android.content.Context;

import com.coloros.weather.R;

import java.util.ArrayList;

/**
 * Holds display entries for a forecast list; items is exposed directly, so callers may change it
 * without going through these methods.
 */
public class WeatherList {
    public ArrayList<Entry> items;
    public int selectedIndex;
    public long updateTime;

    public WeatherList() {
        items = new ArrayList<>();
    }

    /**
     * The given list is stored, not copied, so later changes by the caller show up here; a null
     * list makes every later call throw.
     */
    public WeatherList(ArrayList<Entry> items) {
        this.items = items;
    }

    /**
     * Add an entry to the list
     * @param time forecast time, epoch milliseconds
     */
    public void addItem(String time, String temperature, String weatherType,
                        String rainProbability) {
        items.add(new Entry(time, temperature, weatherType, rainProbability));
    }

    /**
     * Insert an entry into the list
     * @param index insert position, ignored when -1
     * @param entry   entry
     */
    public void insertItem(int index, Entry entry) {
        // An index of -1 drops the entry silently; any other out-of-range index throws
        // IndexOutOfBoundsException from ArrayList.
        if (index != -1) {
            items.add(index, entry);
        }
    }

    /**
     * Throws NumberFormatException when the stored text is null, empty or not a plain integer, for
     * example "23°".
     */
    public int getTemperature(int index) {
        return Integer.parseInt(items.get(index).temperature);
    }

    public int getWeatherType(int index) {
        return Integer.parseInt(items.get(index).weatherType);
    }

    public String getTime(int index) {
        return items.get(index).time;
    }

    public String getLocaleName(Context context, int localeType) {
        String[] names = context.getResources().getStringArray(R.array.weather_current_locale_name);
        // types 42 and 43 share the names of types 1 and 2
        if (localeType == 42) {
            localeType = 1;
        } else if (localeType == 43) {
            localeType = 2;
        }
        // Types are 1-based into the string array, so type 1 gives names[0]; zero, negatives or
        // types past the array end give an empty string.
        return (localeType - 1 >= 0 && (localeType - 1) < names.length) ? names[localeType - 1] : "";
    }

    /**
     * Entry in the list.
     */
    public static class Entry {

        /**
         * The contents of the entry.
         */
        public String time;
        public String temperature;
        public String weatherType;
        public String rainProbability;
        private int reserved = 0;

        public Entry(String time, String temperature, String weatherType, String rainProbability) {
            this.time = time;
            this.temperature = temperature;
            this.weatherType = weatherType;
            this.rainProbability = rainProbability;
        }
    }
}
