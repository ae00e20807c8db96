/*
 * Wraps one CityWeather for display. Timestamp and update time come straight from it, and the
 * weather text is chosen by region. A maximum age read at construction is turned into milliseconds
 * through DateUtils2.
 */
package com.coloros.weather.service.logic.weather;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.weather.service.model.CityWeather;
import com.coloros.weather.service.util.RegionUtils;
import com.coloros.weather.service.display.TextProvider;
import com.coloros.weather.service.display.TextProviderFactory;
import com.coloros.weather.service.util2.DateUtils2;

public class WeatherSnapshot {
    private CityWeather cityWeather = null;
    private Context context = null;
    private float maxAgeHours = 8.0F;

    /**
     * weather must be non-null, since readMaxAge dereferences it here; the 8.0 field default is
     * always replaced.
     */
    public WeatherSnapshot(Context context, CityWeather weather) {
        this.context = context;
        cityWeather = weather;
        maxAgeHours = readMaxAge();
    }

    public long getTimestamp() {
        if (cityWeather != null) {
            return cityWeather.getCode();
        }

        return -1;
    }

    public String getWeatherText() {
        String weatherText = null;
        if (RegionUtils.isExpFeature()) {
            // Address text is used when the tag matches the locale; the icon text is used
            // otherwise or when the address is empty.
            if (RegionUtils.isLocaleMatch(cityWeather.getTag())) {
                weatherText = cityWeather.getAddress();
            } else {
                weatherText = cityWeather.getIcon();
            }
            if (TextUtils.isEmpty(weatherText)) {
                weatherText = cityWeather.getIcon();
            }
        } else {
            // Returns null when the factory gives no provider.
            TextProvider textProvider = TextProviderFactory.createTextProvider(context, cityWeather);
            if (textProvider != null) {
                weatherText = textProvider.getText();
            }
        }
        return weatherText;
    }

    public float readMaxAge() {
        // Converted from getCityId() with Float.valueOf.
        return Float.valueOf(cityWeather.getCityId());
    }

    public long getMaxAgeMillis() {

        // Uses the maxAgeHours cached by the constructor; it is not read again from cityWeather.
        return DateUtils2.getTimeMillisAtOffset(maxAgeHours);
    }

    public long getUpdateTime() {
        if (cityWeather == null) {
            return -1;
        }

        return cityWeather.getUpdateTime();
    }
}
