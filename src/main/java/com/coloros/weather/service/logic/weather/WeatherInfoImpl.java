/*
 * Adapts one WeatherDetail to the CardInfo interface for display. The constructor picks a
 * DetailFormatter by RegionUtils.isExpFeature(): a WeatherTextFormatter in that case, a
 * factory-made one otherwise. It also computes a validity flag from the sunrise and sunset values.
 * Most getters read text from that formatter, while temperature and visibility read the
 * WeatherDetail directly. Every getter except the isExpFeature branch of getVisibility turns a
 * null into "-".
 */
package com.coloros.weather.service.logic.weather;

import android.content.Context;

import com.coloros.weather.service.AppResources;
import com.coloros.weather.service.card.CardInfo;
import com.coloros.weather.service.model.WeatherDetail;
import com.coloros.weather.service.display.text.WeatherTextFormatter;
import com.coloros.weather.service.util.RegionUtils;
import com.coloros.weather.service.display.DetailFormatter;
import com.coloros.weather.service.display.DetailFormatterFactory;
import com.coloros.weather.service.util2.AccuDateUtils;
import com.coloros.weather.service.util2.DateUtils2;
import com.coloros.weather.service.util2.LogUtils;
import com.coloros.weather.service.util2.WeatherUtils;

public class WeatherInfoImpl implements CardInfo {
    private boolean isValid;
    private WeatherDetail weatherDetails;
    private Context context;
    private DetailFormatter weatherSource;
    private String timeLabel;
    private long startTime;
    private long endTime;
    private float radius;
    private boolean forceRefresh;

    /**
     * detail must be non-null: the sunrise and sunset reads below dereference it, even though the
     * getters check it for null.
     */
    public WeatherInfoImpl(Context context, WeatherDetail detail, long currentTime, float forecastRadius, boolean manualRefresh) {
        this.weatherSource = null;
        this.startTime = 0L;
        this.endTime = 0L;
        // This default is replaced by forecastRadius a few lines below.
        this.radius = 8.0F;
        this.context = context;
        this.weatherDetails = detail;
        this.radius = forecastRadius;
        if (RegionUtils.isExpFeature()) {
            weatherSource = new WeatherTextFormatter(context, detail);
        } else {
            weatherSource = DetailFormatterFactory.createDetailFormatter(context, detail);
        }

        forceRefresh = manualRefresh;
        // Formatted from the wall clock, not from currentTime.
        timeLabel = AccuDateUtils.formatMonthDay(System.currentTimeMillis(), forecastRadius);
        // The start and end of the validity window are parsed from the sunrise and sunset times; a
        // null gives 0, and a non-numeric value throws NumberFormatException.
        startTime = (this.weatherDetails.getSunriseTime() == null ? 0L : Long.valueOf(this.weatherDetails.getSunriseTime()));
        endTime = (this.weatherDetails.getSunsetTime() == null ? 0L : Long.valueOf(this.weatherDetails.getSunsetTime()));
        // currentTime is checked against the window parsed above; with both bounds missing the
        // window runs from 0 to 0.
        isValid = DateUtils2.isWithinCycle(context, currentTime, startTime, endTime);
    }

    @Override
    public String getTemperature() {
        String result = null;
        if (weatherDetails != null) {
            // Temperature comes from the raw detail, not the formatter, so both regions read it
            // the same way.
            result = weatherDetails.getCurrentTemp();
        }

        if (result == null) {
            result = "-";
        }

        return result;
    }

    @Override
    public String getWeatherDesc() {
        String result = null;
        if (weatherSource != null) {
            result = weatherSource.getWeatherDesc();
        }

        if (result == null) {
            result = "-";
        }

        return result;
    }

    @Override
    public String getHumidity() {
        String result = null;
        if (weatherSource != null) {
            result = weatherSource.getHumidity();
        }

        if (result == null) {
            result = "-";
        }

        return result;
    }

    @Override
    public String getWind() {
        String result = null;
        if (weatherSource != null) {
            result = weatherSource.getWind();
        }

        if (result == null) {
            result = "-";
        }

        return result;
    }

    @Override
    public String getUvIndex() {
        // Starting with "-" only matters when no formatter exists; a null from the formatter is
        // also mapped to "-".
        String result = "-";

        if (weatherSource != null) {
            result = weatherSource.getUvIndex();
        }
        if (result == null) {
            result = "-";
        }


        return result;
    }

    @Override
    public String getPressure() {
        String result = null;
        if (weatherSource != null) {
            result = weatherSource.getPressure();
        }

        if (result == null) {
            result = "-";
        }

        return result;
    }

    public String getVisibility() {
        // Unlike the other getters, the isExpFeature branch returns the raw value, which can be
        // null.
        String result = "-";

        if (RegionUtils.isExpFeature()) {
            if (weatherDetails != null) {
                result = weatherDetails.getVisibility();
            }
        } else {
            String visibilityLabel = context.getString(AppResources.StringIds.aar_visibility);

            if (weatherDetails != null) {
                String visibilityValue = weatherDetails.getVisibility();

                // Only values passing both WeatherUtils checks are formatted; any other value
                // keeps "-".
                if (!WeatherUtils.isNullOrNone(visibilityValue) && !WeatherUtils.isNotPositiveNumber(visibilityValue)) {
                    long visibility = 0L;
                    try {
                        // A value that passes the checks but is not a whole number, such as
                        // "12.5", fails here and leaves visibility at 0, shown in meters.
                        visibility = Long.valueOf(visibilityValue);
                    } catch (NumberFormatException e) {
                        LogUtils.error("WeatherInfoImpl", "get getVisibility error.");
                    }

                    String visibilityUnit;
                    // Values above 1000 are turned into kilometers by integer division, so 2500
                    // shows as 2, while exactly 1000 stays 1000 meters.
                    if (visibility > 1000) {
                        visibility = visibility / 1000;
                        visibilityUnit = context.getString(AppResources.StringIds.aar_km);
                    } else {
                        visibilityUnit = context.getString(AppResources.StringIds.aar_meter);
                    }

                    result = WeatherUtils.concatWithOptionalSpace(visibilityLabel, String.valueOf(visibility), visibilityUnit, true);
                }
            }

            if (result == null) {
                result = "-";
            }
        }

        return result;
    }

    @Override
    public String getRealFeel() {
        String result = "-";
        if (weatherSource != null) {
            result = weatherSource.getRealFeel();
            // A "-" from the formatter is returned bare, without label or degree sign.
            if ("-".equals(result)) {
                return result;
            }

            String realFeelLabel = context.getString(AppResources.StringIds.aar_real_feel_temp);

            String degreeSymbol = context.getString(AppResources.StringIds.aar_degree_sign);

            // The isExpFeature case appends the degree sign directly to the value; otherwise
            // label, value and sign are joined by concatWithOptionalSpace with its flag false.
            if (RegionUtils.isExpFeature()) {
                result = WeatherUtils.concatNoSpace(result, degreeSymbol);
            } else {
                result = WeatherUtils.concatWithOptionalSpace(realFeelLabel, result, degreeSymbol, false);
            }
        }

        if (result == null) {
            result = "-";
        }

        return result;
    }
}
