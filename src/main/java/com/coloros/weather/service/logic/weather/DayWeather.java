package com.coloros.weather.service.logic.weather;

import com.coloros.weather.service.model.DetailList;

/**
 * One day of a downloaded forecast, as the weather handlers fill it and UpdateWeatherDataHelper
 * writes it into weather_info; the first day also carries the current conditions, the warning
 * and the intraday (hourly) details.
 */
public class DayWeather {
    /** Epoch millis as text. */
    public String date;
    public String sourceType;

    /** Current conditions: text, or a weather type id as text. */
    public String currentWeather;
    /**
     * All current values are kept as text. Nothing in this class checks or converts them, so empty
     * or null values stay as they are.
     */
    public String currentTemp;
    public String currentWindDirect;
    public String currentWindPower;
    public String currentHumidity;
    public String currentUvDesc;
    public String realFeelTemp;
    public String pressure;
    public String visibility;
    public String rainProbability;
    public String avgAqi;
    public String avgPm25;
    public String aqiLevel;
    public String indexCode;

    public String dayWeather;
    public String dayTemp;
    public String nightWeather;
    public String nightTemp;
    /** Epoch millis as text. */
    public String sunriseTime;
    /**
     * Epoch millis as text, like sunriseTime.
     */
    public String sunsetTime;

    /** Weather type ids, used where the text is not a weather_type name. */
    public long weatherId;
    /**
     * Left at 0 unless a handler sets it; weatherId likewise.
     */
    public long dayWeatherId;
    public long nightWeatherId;

    /** Warning title and text. */
    public String warnWeather;
    public String detailWarnWeather;

    public String url;

    /** Hourly rows: key = time, value = temperature, unit = weather, iconUrl = rain probability. */
    public DetailList intradayDetails;
}
