/*
 * Turns a JSON daily-forecast stream into a list of DayWeather entries and adds live current
 * conditions fetched over HTTP. parseStream reads the whole stream, works out today's Julian day
 * for the configured hour offset, and passes the "DailyForecasts" array to parseForecasts.
 * parseForecasts fills each day field by field, tolerating missing keys, and keeps at most nine
 * days from today onward. It then makes one current-conditions request, plus one alerts request
 * when RegionUtils.isExpFeature() is on, and copies the values onto the kept days through small
 * getters that return null or a default when data is missing. The result replaces the inherited
 * forecasts list that getForecasts returns.
 */
package com.coloros.weather.update;

import android.text.TextUtils;

import com.coloros.weather.service.WeatherApplication;
import com.coloros.weather.service.util.RegionUtils;
import com.coloros.weather.service.logic.weather.DayWeather;
import com.coloros.weather.service.util2.AccuDateUtils;
import com.coloros.weather.service.util2.LogUtils;
import com.coloros.weather.service.util2.WeatherUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccuWeatherHandler extends ForecastListHandler {
    /**
     * City key placed into the path of both the current-conditions URL and the alerts URL.
     */
    private String locationKey;
    /**
     * Hour offset kept as text, for example "5.5", and parsed with Float.valueOf in parseStream,
     * so it must be numeric.
     */
    private String timeZoneOffset;
    private static String TAG = "AccuWeatherHandler";

    public AccuWeatherHandler(String locationKey, String offset) {
        this.locationKey = locationKey;
        this.timeZoneOffset = offset;
        // Starts with an empty list so getForecasts gives an empty list, not null, if parseStream
        // fails or is never called.
        forecasts = new ArrayList<DayWeather>();
    }

    /**
     * Reads the whole stream into one string before parsing, because JSONObject needs the complete
     * text; the reader is closed in finally whether parsing succeeds or fails.
     */
    public void parseStream(InputStream input) {
        InputStreamReader reader = null;
        BufferedReader bReader = null;
        StringBuilder builder = new StringBuilder();
        String line;
        try {
            reader = new InputStreamReader(input);
            bReader = new BufferedReader(reader);
            while ((line = bReader.readLine()) != null) {
                builder.append(line);
            }
            // Lines are joined without separators, which is harmless for JSON because line breaks
            // are only whitespace there.
            final JSONObject json = new JSONObject(builder.toString());
            final JSONArray directory = json.getJSONArray("DailyForecasts");
            // utc date range validator
            final float offsetHours = Float.valueOf(timeZoneOffset);
            // Today's Julian day in the offset's zone is the lower bound that parseForecasts uses
            // to drop days already past.
            final int todayJdUtc = AccuDateUtils.getJulianDay(System.currentTimeMillis(), offsetHours);
            // Replaces the field only on success; on an IO or JSON failure the previous list,
            // initially the empty one from the constructor, stays in place.
            forecasts = parseForecasts(directory, offsetHours, todayJdUtc, "");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            if (bReader != null) {
                try {
                    bReader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Builds a fresh local list that shadows the field; each key group sits in its own try so a
     * missing key loses only that field, not the day.
     */
    private ArrayList<DayWeather> parseForecasts(
            final JSONArray directory, final float offsetHours, final int todayJd, final String title) {
        final ArrayList<DayWeather> forecasts = new ArrayList<DayWeather>();
        final int lenOfWeather = directory.length();
        DayWeather day;
        for (int i = 0; i < lenOfWeather; i++) {
            day = new DayWeather();
            try {
                final JSONObject data = directory.getJSONObject(i);
                try {
                    String date = data.getString("EpochDate");
                    // org.json's getString turns a JSON null into the text "null", so that case is
                    // checked alongside the empty string; the continue drops the day before the
                    // date filter.
                    if (date == null
                            || date.equals("")
                            || date.equals("null")) {
                        RegionUtils.logMessage("Data missing, You will not see the weather info of the day.");
                        continue;
                    }
                    // EpochDate is in seconds, so appending "000" makes a millisecond string, for
                    // example "1700000000" becomes "1700000000000", the form the later Julian-day
                    // check expects.
                    day.date = date + "000";
                } catch (JSONException e) {

                }

                try {
                    final JSONObject temperature = data.getJSONObject("Temperature");
                    day.dayTemp = "" + WeatherUtils.toCelsius(temperature.getJSONObject("Maximum").getDouble("Value"));
                    // dayTemp is assigned before the Minimum lookup, so a missing Minimum leaves
                    // nightTemp unset while dayTemp keeps its value.
                    day.nightTemp = "" + WeatherUtils.toCelsius(temperature.getJSONObject("Minimum").getDouble("Value"));
                } catch (JSONException e) {

                }
                try {
                    final JSONObject daily = data.getJSONObject("Day");
                    day.dayWeather = daily.getString("IconPhrase");
                    day.rainProbability = daily.getString("RainProbability");
                    final int dayIcon = daily.getInt("Icon");
                    // Icon codes outside 0..44 are mapped as 0 before RegionUtils.mapWeatherType,
                    // for example 50 becomes mapWeatherType(0).
                    day.dayWeatherId = RegionUtils.mapWeatherType((dayIcon > 44 || dayIcon < 0) ? 0 : dayIcon);
                    day.currentWeather = "" + RegionUtils.mapWeatherType((dayIcon > 44 || dayIcon < 0) ? 0 : dayIcon);
                    // In the expanded-feature mode the day's phrase and id replace the mapped code
                    // stored in currentWeather just above.
                    if (RegionUtils.isExpFeature()) {
                        day.currentWeather = day.dayWeather;
                        day.weatherId = day.dayWeatherId;
                    }
                } catch (JSONException e) {
                    RegionUtils.logMessage("GET day date fail!!!");
                }

                try {
                    final JSONObject night = data.getJSONObject("Night");
                    day.nightWeather = night.getString("IconPhrase");
                    final int nightIcon = night.getInt("Icon");
                    day.nightWeatherId = RegionUtils.mapWeatherType((nightIcon > 44 || nightIcon < 0) ? 0 : nightIcon);
                } catch (JSONException e) {
                    RegionUtils.logMessage("GET night date fail!!!");
                }

                try {
                    final JSONObject sun = data.getJSONObject("Sun");
                    // Sunrise and sunset are read only in the expanded-feature mode; otherwise the
                    // "Sun" object is fetched and not used.
                    if (RegionUtils.isExpFeature()) {
                        try {
                            // Seconds become milliseconds by appending "000"; a missing time is
                            // stored as "0" so the field is never left unset.
                            day.sunriseTime = sun.getLong("EpochRise") + "000";
                        } catch (JSONException nullSunriseInfo) {
                            day.sunriseTime = "0";
                            RegionUtils.logMessage("sunrise is null");
                        }
                        try {
                            day.sunsetTime = sun.getLong("EpochSet") + "000";
                        } catch (JSONException nullSunsetInfo) {
                            day.sunsetTime = "0";
                            RegionUtils.logMessage("sunset is null");
                        }
                    }
                } catch (JSONException e) {
                    RegionUtils.logMessage("GET sunrise and sunset fail!!!");
                }
                try {
                    day.url = data.getString("MobileLink");
                } catch (JSONException e) {
                    RegionUtils.logMessage("GET mobile url fail!!!");
                }
                try {
                    JSONArray polutionArray = data.getJSONArray("AirAndPollen");
                    // Only the first AirAndPollen entry is used.
                    JSONObject airAndPollenObj = polutionArray.getJSONObject(0);
                    double value = airAndPollenObj.getDouble("Value");
                    // Rounded to a whole number before the level lookup, for example 42.6 becomes
                    // "43".
                    day.avgAqi = String.valueOf((int) Math.round(value));
                    day.aqiLevel = RegionUtils.getPm25Description(WeatherApplication.appContext, day.avgAqi);
                } catch (JSONException e) {
                    RegionUtils.logMessage("GET AirAndPollen fail!");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Long.valueOf(day.date) throws if the date was never set or is malformed; such a day
            // is skipped rather than aborting the whole parse.
            try {
                // Keeps a day only if its Julian day in the offset zone is today or later, and
                // stops adding once nine days are kept, so later entries are ignored.
                if (AccuDateUtils.getJulianDay(Long.valueOf(day.date), offsetHours) >= todayJd
                        && forecasts.size() < 9) {
                    forecasts.add(day);
                }
            } catch (NumberFormatException e) {
                RegionUtils.logMessage("Date missing, You will not see the weather info of the day.");
            }
        }

        // Blocking network request made once per parse, after the loop, even when no day was kept;
        // on failure it returns an empty object, so each getter below falls back to null or its
        // default.
        final JSONObject current = fetchCurrentConditions(locationKey);
        JSONObject currentAlert = null;
        // currentAlert stays null outside the expanded-feature mode and is read only inside that
        // mode's branch.
        if (RegionUtils.isExpFeature()) {
            currentAlert = fetchCurrentAlerts(locationKey);
        }
        // A missing WeatherIcon yields 0, which is then passed to mapWeatherType like any other
        // code.
        final int iconCode = RegionUtils.mapWeatherType(getWeatherIcon(current));
        final String temperature = getMetricValue(current, "Temperature");
        final String relativeHumidity = getRelativeHumidity(current);
        final String windDirection = getWindDirection(current);
        final String windForce = getWindPower(current);
        final String uvText = getUvText(current);
        final String realFeelTemperature = getMetricValue(current, "RealFeelTemperature");
        final String pressureValue = getMetricValue(current, "Pressure");
        final String visibilityUnit = getMetricUnit(current, "Visibility");
        final String visibilityValue = getMetricValue(current, "Visibility");
        final String pressureUnitValue = getMetricValueWithUnit(current, "Pressure");
        final String visibilityUnitValue = getMetricValueWithUnit(current, "Visibility");
        final String mobileUrl = getFieldString(current, "MobileLink");
        // apply the current conditions to every kept day
        for (int i = 0; i < forecasts.size(); i++) {
            // Only the first kept day gets the current weather text or icon, the alert fields and
            // the conditions link; every day gets the shared current values after this block.
            if (i == 0) {
                if (RegionUtils.isExpFeature()) {
                    forecasts.get(i).weatherId = iconCode;
                    forecasts.get(i).currentWeather = getFieldString(current, "WeatherText");
                    forecasts.get(i).warnWeather = getColorDescription(currentAlert);
                    forecasts.get(i).detailWarnWeather = getAreaSummary(currentAlert);
                    forecasts.get(i).url = mobileUrl;
                } else {
                    forecasts.get(i).currentWeather = iconCode + "";
                }
            }
            forecasts.get(i).currentTemp = temperature;
            forecasts.get(i).currentHumidity = relativeHumidity;
            forecasts.get(i).currentWindDirect = windDirection;
            forecasts.get(i).currentWindPower = windForce;
            forecasts.get(i).currentUvDesc = uvText;
            forecasts.get(i).realFeelTemp = realFeelTemperature;
            // The expanded-feature mode shows "Value Unit" strings; the other mode shows the
            // rounded pressure and visibility converted to metres when the unit is "km".
            if (RegionUtils.isExpFeature()) {
                forecasts.get(i).pressure = pressureUnitValue;
                forecasts.get(i).visibility = visibilityUnitValue;
            } else {
                forecasts.get(i).pressure = pressureValue;
                if (visibilityUnit != null && "km".equals(visibilityUnit)) {
                    forecasts.get(i).visibility = convertVisibility(visibilityValue);
                } else {
                    forecasts.get(i).visibility = visibilityValue;
                }
            }
        }
        return forecasts;
    }

    /**
     * @param locationKey city key
     * @return JSONObject
     */
    private JSONObject fetchCurrentConditions(
            final String locationKey) {
        // Empty default, so on a non-200 status or any exception the caller gets an object that
        // makes every lookup fail rather than a null.
        JSONObject json = new JSONObject();
        HttpClient httpClient;
        HttpResponse httpResponse;
        String url = "";
        try {
            final String savedLanguage = RegionUtils.getNormalizedLanguage();
            url =
                    "https://api.accuweather.com/currentconditions/v1/" +
                            locationKey + ".json?apikey=YOUR_API_KEY" + "&details=true" + "&metric=true" +
                            "&language=" + savedLanguage;
            // The key parameter is removed from the URL before logging.
            RegionUtils.logMessage("getCurrentTempAndWeather url : " + url.replace("apikey=YOUR_API_KEY", ""));
            httpClient = new DefaultHttpClient();
            httpResponse = httpClient.execute(new HttpGet(url));
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                final String chars = EntityUtils.toString(httpResponse.getEntity());
                final JSONArray jsonArray = new JSONArray(chars);
                // The response is a JSON array, and only its first element is used.
                json = jsonArray.getJSONObject(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            RegionUtils.logMessage("Exception " + e.getMessage());
        }
        return json;
    }

    /**
     * Returns the English direction in the expanded-feature mode and the localized one otherwise;
     * null if the data is null or a key is missing.
     */
    private String getWindDirection(final JSONObject currentConditionsData) {
        String res = null;
        if (currentConditionsData != null) {
            try {
                final JSONObject windInfo = currentConditionsData.getJSONObject("Wind");
                final JSONObject direction = windInfo.getJSONObject("Direction");
                if (RegionUtils.isExpFeature()) {
                    res = direction.getString("English");
                } else {
                    res = direction.getString("Localized");
                }
            } catch (JSONException e) {
                RegionUtils.logMessage("GET getWindDirection fail!");
            }
        }
        return res;
    }

    /**
     * In the expanded-feature mode returns the raw "Value Unit" text; otherwise rounds the metric
     * speed and maps it to a band. A missing key returns null, while a null argument leaves the
     * sentinel -10000, which formatWindScale turns into "0".
     */
    private String getWindPower(final JSONObject currentConditionsData) {
        int res = -10000;
        if (currentConditionsData != null) {
            try {
                final JSONObject windInfo = currentConditionsData.getJSONObject("Wind");
                final JSONObject speed = windInfo.getJSONObject("Speed");
                final JSONObject metric = speed.getJSONObject("Metric");
                if (RegionUtils.isExpFeature()) {
                    return metric.getString("Value") + " " + metric.getString("Unit");
                } else {
                    res = (int) Math.round(metric.getDouble("Value"));
                }
            } catch (JSONException e) {
                RegionUtils.logMessage("GET getWindPower fail!");
                return null;
            }
        }
        return formatWindScale(res);
    }

    /**
     * Maps a rounded speed to a band label by upper bounds, for example 15 gives "3-4" and 29
     * gives "5-6"; zero, negatives and values above 300 all give "0".
     */
    private String formatWindScale(int res) {
        if (res <= 0) {
            return "0";
        } else if (res > 0 && res <= 5) {
            return "1-2";
        } else if (res > 5 && res <= 11) {
            return "2-3";
        } else if (res > 11 && res <= 19) {
            return "3-4";
        } else if (res > 19 && res <= 28) {
            return "4-5";
        } else if (res > 28 && res <= 38) {
            return "5-6";
        } else if (res > 38 && res <= 49) {
            return "6-7";
        } else if (res > 49 && res <= 61) {
            return "7-8";
        } else if (res > 61 && res <= 74) {
            return "8-9";
        } else if (res > 74 && res <= 88) {
            return "9-10";
        } else if (res > 88 && res <= 102) {
            return "10-11";
        } else if (res > 102 && res <= 117) {
            return "11-12";
        } else if (res > 117 && res <= 149) {
            return "12-13";
        } else if (res > 149 && res <= 166) {
            return "13-14";
        } else if (res > 166 && res <= 183) {
            return "14-15";
        } else if (res > 183 && res <= 201) {
            return "15-16";
        } else if (res > 201 && res <= 220) {
            return "16-17";
        } else if (res > 220 && res <= 300) {
            return "17+";
        } else {
            return "0";
        }
    }

    /**
     * Rounds the "Metric.Value" under key to an int, for example 21.6 becomes "22"; -10000 marks
     * "not read", so a missing key or null data returns null.
     */
    private String getMetricValue(
            final JSONObject currentConditionsData, final String key) {
        String res = null;
        int value = -10000;
        try {
            if (currentConditionsData != null) {
                value = (int) Math.round(currentConditionsData.getJSONObject(key)
                        .getJSONObject("Metric").getDouble(("Value")));
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // A real reading equal to -10000 would also be reported as null.
        if (value != -10000) {
            res = value + "";
        }
        return res;
    }

    /**
     * Returns the "Metric.Unit" text under key, or null when absent; the caller compares it with
     * "km" to decide on conversion.
     */
    private String getMetricUnit(
            final JSONObject currentConditionsData, final String key) {
        String unit = null;
        try {
            if (currentConditionsData != null) {
                final JSONObject subJSONObject = currentConditionsData.getJSONObject(key);
                unit = subJSONObject.getJSONObject("Metric").getString(("Unit"));
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return unit;
    }

    /**
     * Same sentinel scheme as getMetricValue: -10000 means not read, so the result is null when
     * the key or the data is missing.
     */
    private String getRelativeHumidity(final JSONObject currentConditionsData) {
        String res = null;
        int rh = -10000;
        try {
            if (currentConditionsData != null) {
                rh = currentConditionsData.getInt("RelativeHumidity");
            }
        } catch (final JSONException e) {
            RegionUtils.logMessage("GET RelativeHumidity fail!");
        }
        if (rh != -10000) {
            res = rh + "";
        }
        return res;
    }

    private String getUvText(final JSONObject currentConditionsData) {
        String res = null;
        try {
            if (currentConditionsData != null) {
                res = currentConditionsData.getString("UVIndexText");
            }
        } catch (final JSONException e) {
            RegionUtils.logMessage("GET getUVText fail!");
        }
        return res;
    }

    /**
     * Defaults to 0 when the data is null or WeatherIcon is absent.
     */
    private int getWeatherIcon(final JSONObject currentConditionsData) {
        int res = 0;
        try {
            if (currentConditionsData != null) {
                res = currentConditionsData.getInt("WeatherIcon");
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Converts a kilometre string to whole metres, for example "9.7" becomes "9700"; empty or
     * unparsable input gives "0".
     */
    private String convertVisibility(final String visibility) {
        String ret = "0";
        if (TextUtils.isEmpty(visibility)) {
            return "0";
        }
        try {
            // The cast truncates rather than rounds, so "1.2345" becomes "1234".
            ret = String.valueOf((int) (Float.valueOf(visibility) * 1000));
        } catch (final NumberFormatException e) {
            LogUtils.error(TAG, "convetVisibility2m FAIL.");
            ret = "0";
        }
        return ret;
    }

    /**
     * Returns the raw string for key, or null when the data is null or the key is absent.
     */
    private String getFieldString(
            JSONObject currentConditionsData, final String key) {
        String res = null;
        try {
            if (currentConditionsData != null) {
                res = currentConditionsData.getString(key);
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Joins the metric value and unit with a space, as in "10 km"; null when either part is
     * missing.
     */
    private String getMetricValueWithUnit(final JSONObject currentConditionsData, final String key) {
        String res = null;
        try {
            if (currentConditionsData != null) {
                final JSONObject subJSONObject = currentConditionsData.getJSONObject(key).getJSONObject("Metric");
                res = subJSONObject.getString(("Value")) + " " + subJSONObject.getString("Unit");
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Builds "Hex/description" from an alert, or just the description when no colour was read; the
     * Localized text is preferred over English.
     */
    private String getColorDescription(final JSONObject currentData) {
        String cityColor = null;
        if (currentData != null) {
            String color = null;
            String descZh = null;
            String descEn = null;
            try {
                color = currentData.getJSONObject("Color").getString("Hex");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Localized and English are read in one try, so if either is missing the result
                // stays null even when the colour was found.
                final JSONObject description = currentData.getJSONObject("Description");
                descZh = description.getString("Localized");
                descEn = description.getString("English");
                if (color != null) {
                    if (descZh != null) {
                        cityColor = color + "/" + descZh;
                    } else {
                        cityColor = color + "/" + descEn;
                    }
                } else {
                    if (descZh != null) {
                        cityColor = descZh;
                    } else {
                        cityColor = descEn;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return cityColor;
    }

    /**
     * Returns the Summary of the first Area entry of an alert, or null if the alert is null or
     * that path is missing.
     */
    private String getAreaSummary(final JSONObject currentData) {
        String result = null;
        if (currentData != null) {
            try {
                result = currentData.getJSONArray("Area").getJSONObject(0).getString("Summary");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * @param locationKey city code
     * @return JSONObject
     */
    private JSONObject fetchCurrentAlerts(
            final String locationKey) {
        // Same request pattern as fetchCurrentConditions, without the metric flag; an empty object
        // comes back on failure, and then the alert getters return null.
        JSONObject json = new JSONObject();
        HttpClient httpClient;
        HttpResponse httpResponse;
        String url = "";
        try {
            final String savedLanguage = RegionUtils.getNormalizedLanguage();
            url =
                    "https://api.accuweather.com/alerts/v1/" +
                            locationKey + ".json?apikey=YOUR_API_KEY" + "&details=true" +
                            "&language=" + savedLanguage;
            RegionUtils.logMessage("getCurrentAlertWeather url : " + url.replace("apikey=YOUR_API_KEY", ""));
            httpClient = new DefaultHttpClient();
            httpResponse = httpClient.execute(new HttpGet(url));
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                final String chars = EntityUtils.toString(httpResponse.getEntity());
                final JSONArray jsonArray = new JSONArray(chars);
                json = jsonArray.getJSONObject(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            RegionUtils.logMessage("Exception " + e.getMessage());
        }
        return json;
    }
}
