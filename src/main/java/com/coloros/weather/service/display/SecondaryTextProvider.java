package com.coloros.weather.service.display;

import com.coloros.weather.service.model.CityWeather;

/**
 * The secondary text provider.
 */
public class SecondaryTextProvider implements TextProvider {

    /**
     * Null is allowed here; getText returns null instead of reading extra text.
     */
    private CityWeather info = null;

    /**
     * SecondaryTextProvider constructor.
     *
     * @param info The CityWeather object.
     */
    public SecondaryTextProvider(CityWeather info) {
        this.info = info;
    }

    @Override
    public String getText() {
        return info != null ? info.getExtra() : null;
    }

}
