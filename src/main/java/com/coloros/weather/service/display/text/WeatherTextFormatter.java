/*
 * Turns one WeatherDetail into display strings for the DetailFormatter interface. The constructor
 * stores a context and the detail, and each getter reads one or two detail fields and substitutes
 * a placeholder when the value is missing. For humidity it also appends a localized percent unit
 * taken from the context. Description and wind return null when there is nothing to show, while
 * humidity, UV, pressure and real-feel return "-" instead, so callers must handle both forms.
 */
package com.coloros.weather.service.display.text;

import android.content.Context;

import com.coloros.weather.service.AppResources;
import com.coloros.weather.service.model.WeatherDetail;
import com.coloros.weather.service.display.DetailFormatter;
import com.coloros.weather.service.util2.WeatherUtils;

public class WeatherTextFormatter implements DetailFormatter {
    /**
     * Used for string resources. getHumidity and getUvIndex read resources through it after the
     * null-detail check, so it must be non-null whenever the detail is non-null.
     */
    private Context context = null;
    private WeatherDetail forecastSource = null;

    public WeatherTextFormatter(Context context, WeatherDetail item) {
        this.context = context;
        forecastSource = item;
    }

    @Override
    public String getWeatherDesc() {
        // Returns null for a null item, not "-". Otherwise it falls back to the day weather when
        // the current weather is null.
        String text = null;
        if (null == forecastSource) {
            return null;
        }
        text = forecastSource.getCurrentWeather();
        text = null == text ? forecastSource.getDayWeather() : text;
        return text;
    }

    @Override
    public String getHumidity() {
        String humidity = "-";
        if (null == forecastSource) {
            return humidity;
        }
        String source = forecastSource.getCurrentHumidity();

        // A value is shown only when it passes both WeatherUtils checks, and the percent unit is
        // joined with no space. For example, a source of "65" becomes "65" followed directly by
        // the unit. A value that fails either check leaves "-".
        if (!WeatherUtils.isNullOrNone(source) && !WeatherUtils.isNotPositiveNumber(source)) {
            String unit = context.getString(AppResources.StringIds.aar_percent);
            String title = context.getString(AppResources.StringIds.aar_weather_humidity);
            humidity = WeatherUtils.concatNoSpace(source, unit);
        }
        return humidity;
    }

    @Override
    public String getWind() {
        if (null == forecastSource) {
            return null;
        }
        String direction = forecastSource.getCurrentWindPower();
        String speed = forecastSource.getCurrentWindDirect();

        // The local named direction holds the wind-power field and speed holds the wind-direction
        // field. The result is therefore the wind-direction field, one space, then the wind-power
        // field. If isNullOrNone is true for either field, the result is null.
        if (WeatherUtils.isNullOrNone(direction) || WeatherUtils.isNullOrNone(speed)) {
            return null;
        }
        return WeatherUtils.concatThree(speed, " ", direction);
    }

    @Override
    public String getUvIndex() {
        String uv = "-";
        if (null == forecastSource) {
            return uv;
        }
        String title = context.getString(AppResources.StringIds.aar_weather_uv);
        String source = forecastSource.getCurrentUvDesc();
        if (!WeatherUtils.isNullOrNone(source)) {
            uv = source;
        }
        return uv;
    }

    @Override
    public String getPressure() {
        String pressure = "-";
        if (null == forecastSource) {
            return pressure;
        }
        pressure = forecastSource.getPressure();
        if (WeatherUtils.isNullOrNone(pressure)) {
            pressure = "-";
        }
        return pressure;
    }

    @Override
    public String getRealFeel() {
        String realFeel = "-";
        if (null == forecastSource) {
            return realFeel;
        }
        realFeel = forecastSource.getRealFeelTemp();
        if (WeatherUtils.isNullOrNone(realFeel)) {
            realFeel = "-";
        }
        return realFeel;
    }
}
