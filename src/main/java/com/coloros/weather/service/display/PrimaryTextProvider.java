package com.coloros.weather.service.display;

import com.coloros.weather.service.model.CityWeather;

/**
 * The primary text provider.
 */
public class PrimaryTextProvider implements TextProvider {

    /**
     * May be null; getText then returns null rather than throwing, so callers must handle a null
     * text.
     */
    private CityWeather info;

    /**
     * PrimaryTextProvider constructor.
     *
     * @param info The CityWeather object.
     */
    public PrimaryTextProvider(CityWeather info) {
        this.info = info;
    }

    @Override
    public String getText() {
        return info != null ? info.getIcon() : null;
    }

}
