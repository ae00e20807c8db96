package com.coloros.weather;

/**
 * The UI code's name for the application class: getAppContext(), uiHandler and the rest are the
 * static members of {@link com.coloros.weather.service.WeatherApplication}, which the manifest
 * registers.
 */
public class WeatherApplication extends com.coloros.weather.service.WeatherApplication {
}
