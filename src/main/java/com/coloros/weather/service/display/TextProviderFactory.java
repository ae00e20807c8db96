package com.coloros.weather.service.display;

import android.content.Context;

import com.coloros.weather.service.model.CityWeather;
import com.coloros.weather.service.util2.WeatherUtils;

/**
 * The factory class for create the suitable TextProvider for the current
 * language.
 */
public class TextProviderFactory {

    /**
     * Create a TextProvider according to the language, otherwise a
     * DefaultTextProvider.
     *
     * @param context The application context
     * @param info The CityWeather object
     * @return The TextProvider, or null if context or info is null.
     */
    public static TextProvider createTextProvider(Context context,
            CityWeather info) {
        // Stays null when context or info is null, so callers must check the result before use.
        TextProvider textProvider = null;
        if (context != null && info != null) {
            // Language types 0, 1 and 2 pick a provider; any other value falls back to the default
            // provider, as type 0 does.
            int type = WeatherUtils.getLanguageType(context);
            switch (type) {
                case 0:
                    textProvider = new DefaultTextProvider(info);
                    break;
                case 1:
                    textProvider = new SecondaryTextProvider(info);
                    break;
                case 2:
                    textProvider = new PrimaryTextProvider(info);
                    break;
                default:
                    textProvider = new DefaultTextProvider(info);
                    break;
            }
        }
        return textProvider;
    }
}
