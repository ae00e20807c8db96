package com.coloros.weather.helper;

/**
 * Base class with no-op hooks; subclasses override only the events they need.
 */
public class WeatherListener {
    /**
     * is called When the weather is updated
     */
    public void onUpdating() {
    }

    /**
     * It is called when the observed city data changes
     */
    public void onDataChanged() {
    }

    /**
     * It is called on a refresh request
     */
    public void onRefresh() {
    }
}
