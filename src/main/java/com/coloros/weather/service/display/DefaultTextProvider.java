package com.coloros.weather.service.display;

import com.coloros.weather.service.model.CityWeather;

/**
 * The default text provider class.
 */
public class DefaultTextProvider implements TextProvider {

    /**
     * Null is allowed; getText then returns null rather than an address.
     */
    private CityWeather info = null;

    /**
     * DefaultTextProvider constructor.
     *
     * @param info The CityWeather object.
     */
    public DefaultTextProvider(CityWeather info) {
        this.info = info;
    }

    @Override
    public String getText() {
        return info != null ? info.getAddress() : null;
    }

}
