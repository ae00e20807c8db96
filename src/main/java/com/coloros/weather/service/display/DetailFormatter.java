package com.coloros.weather.service.display;

/**
 * Display texts of one WeatherDetail; DetailFormatterFactory picks the implementation for the
 * current language.
 */
public interface DetailFormatter {

    /**
     * Each method returns ready-to-show text for one field of the detail.
     */
    String getWeatherDesc();

    String getHumidity();

    String getWind();

    String getUvIndex();

    String getPressure();

    String getRealFeel();
}
