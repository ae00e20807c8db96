package com.coloros.weather.service.display;

import android.content.Context;

import com.coloros.weather.service.model.WeatherDetail;
import com.coloros.weather.service.util2.WeatherUtils;

/**
 * The factory class for create the suitable DetailFormatter for the current
 * language.
 */
public class DetailFormatterFactory {

    /**
     * Create a DetailFormatter according to the language, otherwise a
     * StandardDetailFormatter.
     *
     * @param context The application context
     * @param weather The weather information
     * @return The DetailFormatter, or null if context or weather is null
     */
    public static DetailFormatter createDetailFormatter(Context context,
            WeatherDetail weather) {
        // Stays null if either argument is null, as the documented contract says.
        DetailFormatter detailFormatter = null;
        if (context != null && weather != null) {
            // Types 0, 1 and 2 choose the standard, extended and compact formatters; any other
            // value uses the standard one.
            int type = WeatherUtils.getLanguageType(context);
            switch (type) {
                case 0:
                    detailFormatter = new StandardDetailFormatter(context,
                            weather);
                    break;
                case 1:
                    detailFormatter = new ExtendedDetailFormatter(context,
                            weather);
                    break;
                case 2:
                    detailFormatter = new CompactDetailFormatter(context,
                            weather);
                    break;
                default:
                    detailFormatter = new StandardDetailFormatter(context, weather);
                    break;
            }
            // The result is not used here; the wind text is evaluated once on creation.
            detailFormatter.getWind();
        }
        return detailFormatter;
    }
}
