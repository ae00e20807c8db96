/*
 * Turns a JSON weather response into a list of DayWeather objects, one for each entry of the
 * "days" array, kept in order. The stream is read into a Bundle, and its "info" child supplies the
 * days, the current conditions, the warning and the hourly entries. Each day is appended to the
 * inherited forecasts list even if reading its fields failed partway. The first day also gets the
 * current conditions and warning, and it gets hourly details only when more than two days were
 * added. Forecasts are never cleared, so a second parseStream call on the same handler appends to
 * the first result.
 */
package com.coloros.weather.update;

import android.os.Bundle;
import android.os.Parcelable;

import com.coloros.weather.service.logic.weather.DayWeather;
import com.coloros.weather.service.model.DetailList;
import com.coloros.weather.service.util2.LogUtils;
import com.oppo.ajson.JsonBeanReader;
import com.oppo.ajson.JsonBeanReaderCreator;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ChinaWeatherHandler extends ForecastListHandler {
    /**
     * These fields hold the decoded response, its "info" bundle and its day and hour arrays; each
     * stays null when the matching part is absent.
     */
    private Bundle weatherBundle = null;
    private Parcelable info = null;
    private Parcelable[] days = null;
    private Parcelable[] hours = null;

    public ChinaWeatherHandler() {
        // Initialised here so parseStream can append without a null check.
        this.forecasts = new ArrayList<>();
    }

    public void parseStream(InputStream source) {
        JsonBeanReader<Bundle> bundleReader = JsonBeanReaderCreator.createBundleReader();
        try {
            // If reading fails, the exception is logged below and info stays null, so nothing is
            // appended and forecasts stays empty.
            this.weatherBundle = bundleReader.read(source);
            if (this.weatherBundle != null) {
                this.info = this.weatherBundle.getParcelable("info");
            }
        } catch (Exception e) {
            LogUtils.error("ChinaWeatherJsonHandler", "get weather info fail");
        }
        if (this.info != null) {
            this.days = ((Bundle) this.info).getParcelableArray("days");
            if (this.days != null) {
                Parcelable[] dayArray = this.days;
                int dayCount = dayArray.length;
                int index = 0;
                while (index < dayCount) {
                    // i is a copy of the current index; the loop advances with index = i + 1 after
                    // the append, so each array entry is handled once.
                    int i = index;
                    DayWeather day = new DayWeather();
                    Bundle dayInfo = (Bundle) dayArray[index];
                    try {
                        // The stored date is the decimal string of epoch milliseconds for midnight
                        // of the yyyyMMdd value in the default time zone, not the original text.
                        day.date = String.valueOf(parseDate(dayInfo.getString("date")));
                        day.dayWeather = dayInfo.getString("day_weather");
                        day.dayTemp = dayInfo.getString("day_temp");
                        day.nightWeather = dayInfo.getString("night_weather");
                        day.nightTemp = dayInfo.getString("night_temp");
                        day.sourceType = "35";
                        // Sunrise and sunset join the day's date with a time of day, parsed as
                        // "yyyyMMdd HH:mm:ss"; if either part is missing, the current time is
                        // used.
                        day.sunriseTime = String.valueOf(parseDateTime(dayInfo.getString("date"), dayInfo.getString("sunrise")));
                        day.sunsetTime = String.valueOf(parseDateTime(dayInfo.getString("date"), dayInfo.getString("sunset")));
                        // The first day also carries the current conditions and any warning
                        if (i == 0) {
                            // The current-conditions and warning blocks are guarded separately, so
                            // a failure in one still lets the other fill its fields.
                            try {
                                Bundle current = ((Bundle) this.info).getBundle("current");
                                if (current != null) {
                                    day.currentWeather = current.getString("weather");
                                    day.currentTemp = current.getString("temp");
                                    day.currentWindDirect = current.getString("wind_direction");
                                    day.currentWindPower = current.getString("wind_power");
                                    day.currentHumidity = current.getString("humidity");
                                    day.currentUvDesc = current.getString("uv");
                                    day.avgAqi = current.getString("aqi");
                                    day.avgPm25 = current.getString("avg_pm25");
                                    day.realFeelTemp = current.getString("body_temp");
                                    day.pressure = current.getString("pressure");
                                    day.visibility = current.getString("visibility");
                                }
                            } catch (Exception e) {
                                LogUtils.error("ChinaWeatherJsonHandler", "get current weather info fail");
                            }
                            try {
                                Bundle warningResource = ((Bundle) this.info).getBundle("warn");
                                if (warningResource != null) {
                                    day.warnWeather = warningResource.getString("warn_name");
                                    day.detailWarnWeather = warningResource.getString("warn_text");
                                }
                            } catch (Exception e) {
                                LogUtils.error("ChinaWeatherJsonHandler", "get warn weather info fail");
                            }
                        }
                    } catch (Exception e) {
                        // A failure here leaves the remaining fields of this day unset, but the
                        // day is still added below.
                        LogUtils.error("ChinaWeatherJsonHandler", "get days weather info fail", e);
                    }
                    // Because failed days are added too, the list length equals the length of the
                    // days array.
                    this.forecasts.add(day);
                    index = i + 1;
                }
                // With one or two days, no intradayDetails object is created at all.
                if (this.forecasts != null && this.forecasts.size() > 2) {
                    this.forecasts.get(0).intradayDetails = new DetailList();
                    this.hours = ((Bundle) this.info).getParcelableArray("hours");
                    if (this.hours != null) {
                        for (Parcelable hour : this.hours) {
                            try {
                                Bundle hourInfo = (Bundle) hour;
                                // Each hour's time, temp, weather and pcpratio strings are added
                                // as one item; a failing hour is logged and skipped while the rest
                                // are still added.
                                this.forecasts.get(0).intradayDetails.addItem(hourInfo.getString("time"), hourInfo.getString("temp"), hourInfo.getString("weather"), hourInfo.getString("pcpratio"));
                            } catch (Exception e) {
                                LogUtils.error("ChinaWeatherJsonHandler", "get Hours weather info fail", e);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the current time for null, empty or "None" (any case) input, and also when parsing
     * fails. A new formatter is built on each call.
     */
    private long parseDate(String date) {
        if (date == null || date.equals("") || date.equalsIgnoreCase("None")) {
            return System.currentTimeMillis();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            return sdf.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return System.currentTimeMillis();
        }
    }

    /**
     * Both date and time must be present and not "None"; otherwise, or if the joined text does not
     * parse, the current time is returned.
     */
    private long parseDateTime(String date, String time) {
        if (date == null || date.equals("") || date.equalsIgnoreCase("None") || time == null || time.equals("") || time.equalsIgnoreCase("None")) {
            return System.currentTimeMillis();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        try {
            return sdf.parse(date + " " + time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return System.currentTimeMillis();
        }
    }
}
