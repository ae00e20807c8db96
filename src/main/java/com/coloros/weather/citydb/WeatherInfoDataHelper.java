/*
 * Reads a city's daily weather rows from the weather content provider and turns each row into a
 * WeatherInfo. getCityWeatherList queries the weather_info URI keyed by city id, oldest date
 * first, and passes each row to readWeatherInfo. readWeatherInfo looks up each column by name, and
 * reads the air-quality, link and timing columns only when WeatherCompatUtils does not report the
 * old service. Links pass through localizeUrl to match the device locale, and numeric text goes
 * through parseIntSafe.
 */
package com.coloros.weather.citydb;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.coloros.weather.citycontract.WeatherInfoUris;
import com.coloros.weather.forecast.WeatherInfo;
import com.coloros.weather.citydata.WeatherCompatUtils;
import com.coloros.weather.util.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import libcore.io.IoUtils;

public class WeatherInfoDataHelper extends BaseDataHelper {
    public WeatherInfoDataHelper(Context context) {
        super(context);
    }

    /**
     * Returns null rather than an empty list when the id is negative, the query gives no cursor,
     * or there are no rows. If a row throws partway through, the loop stops and the rows already
     * added are returned.
     */
    public List<WeatherInfo> getCityWeatherList(int cityId) {
        Cursor cursor = null;
        List<WeatherInfo> list = null;
        if (cityId >= 0) {
            try {
                // A null projection asks for every column, which readWeatherInfo needs because it
                // finds each column by name.
                cursor = this.resolver.query(WeatherInfoUris.getWeatherInfoUriByKey(String.valueOf(cityId)), null, null, null, "date ASC");
                if (cursor != null && cursor.moveToFirst()) {
                    list = new ArrayList<>();
                    do {
                        list.add(readWeatherInfo(cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                DebugLog.error("WeatherInfoDataHelper", "getOneCityWeatherInfoList Exception");
            } finally {
                // Runs on both the success and the exception path, so the cursor is closed either
                // way.
                IoUtils.closeQuietly(cursor);
            }
        }
        return list;
    }

    /**
     * Reads only the row the cursor already points at and never moves the cursor.
     */
    private WeatherInfo readWeatherInfo(Cursor cursor) {
        WeatherInfo weatherInfo = new WeatherInfo();
        weatherInfo.setWeatherId(cursor.getInt(cursor.getColumnIndex("weather_id")));
        weatherInfo.setDayWeatherId(cursor.getInt(cursor.getColumnIndex("day_weather_id")));
        weatherInfo.setNightWeatherId(cursor.getInt(cursor.getColumnIndex("night_weather_id")));
        weatherInfo.setDate(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
        weatherInfo.setWarnWeather(cursor.getString(cursor.getColumnIndex("warn_weather")));
        weatherInfo.setDetailWarnWeather(cursor.getString(cursor.getColumnIndex("detail_warn_weather")));
        weatherInfo.setCurrentWeather(cursor.getString(cursor.getColumnIndex("current_weather")));
        weatherInfo.setCurrentTemp(cursor.getString(cursor.getColumnIndex("current_temp")));
        weatherInfo.setCurrentWindDirect(cursor.getString(cursor.getColumnIndex("current_wind_direct")));
        weatherInfo.setCurrentWindPower(cursor.getString(cursor.getColumnIndex("current_wind_power")));
        weatherInfo.setCurrentHumidity(cursor.getString(cursor.getColumnIndex("current_humidity")));
        // UV index is stored as text, so a null or non-numeric value becomes 0 instead of failing
        // the whole row.
        weatherInfo.setCurrentUvIndex(parseIntSafe(cursor.getString(cursor.getColumnIndex("current_uv_index"))));
        weatherInfo.setCurrentUvDesc(cursor.getString(cursor.getColumnIndex("current_uv_desc")));
        weatherInfo.setDayWeather(cursor.getString(cursor.getColumnIndex("day_weather")));
        weatherInfo.setDayTemp(cursor.getInt(cursor.getColumnIndex("day_temp")));
        weatherInfo.setNightWeather(cursor.getString(cursor.getColumnIndex("night_weather")));
        weatherInfo.setNightTemp(cursor.getInt(cursor.getColumnIndex("night_temp")));
        weatherInfo.setRealFeelTemp(cursor.getString(cursor.getColumnIndex("real_feel_temp")));
        weatherInfo.setRainProbability(cursor.getString(cursor.getColumnIndex("rain_probability")));
        weatherInfo.setPressure(cursor.getString(cursor.getColumnIndex("pressure")));
        weatherInfo.setVisibility(cursor.getString(cursor.getColumnIndex("visibility")));
        weatherInfo.setAvgPm25(cursor.getInt(cursor.getColumnIndex("avg_pm25")));
        weatherInfo.setAvgAqi(cursor.getInt(cursor.getColumnIndex("avg_aqi")));
        weatherInfo.setAqiLevel(cursor.getString(cursor.getColumnIndex("aqi_level")));
        weatherInfo.setSunriseTime(cursor.getString(cursor.getColumnIndex("sunrise_time")));
        weatherInfo.setSunsetTime(cursor.getString(cursor.getColumnIndex("sunset_time")));
        // For the old service the fields set below are left unset on the new WeatherInfo.
        if (!WeatherCompatUtils.isOldService()) {
            weatherInfo.setAqiCo(cursor.getString(cursor.getColumnIndex("aqi_co")));
            weatherInfo.setAqiNo(cursor.getString(cursor.getColumnIndex("aqi_no")));
            weatherInfo.setAqiNo2(cursor.getString(cursor.getColumnIndex("aqi_no2")));
            weatherInfo.setAqiO3(cursor.getString(cursor.getColumnIndex("aqi_o3")));
            weatherInfo.setAqiSo(cursor.getString(cursor.getColumnIndex("aqi_so")));
            weatherInfo.setAqiPm10(cursor.getString(cursor.getColumnIndex("pm10")));
            weatherInfo.setCurrentWeatherId(parseIntSafe(cursor.getString(cursor.getColumnIndex("current_wind_degrees"))));
            String observedAdLink = cursor.getString(cursor.getColumnIndex("ad_link"));
            String dailyAdLink = cursor.getString(cursor.getColumnIndex("daily_ad_link"));
            String sourceAdLink = cursor.getString(cursor.getColumnIndex("source_ad_link"));
            // Null or empty links come back unchanged from localizeUrl.
            weatherInfo.setObservedAdLink(localizeUrl(observedAdLink));
            weatherInfo.setDailyAdLink(localizeUrl(dailyAdLink));
            weatherInfo.setSourceAdLink(localizeUrl(sourceAdLink));
            long updateTimeMillis = cursor.getLong(cursor.getColumnIndex("current_expired"));
            long expireTime = cursor.getLong(cursor.getColumnIndex("days_expired"));
            long fetchTime = cursor.getLong(cursor.getColumnIndex("aqi_expired"));
            long cacheTime = cursor.getLong(cursor.getColumnIndex("warn_expired"));
            weatherInfo.setUpdateTimeMillis(updateTimeMillis);
            weatherInfo.setExpireTime(expireTime);
            weatherInfo.setFetchTime(fetchTime);
            weatherInfo.setCacheTime(cacheTime);
        }
        return weatherInfo;
    }

    // Replaces the language parts of the link with the default locale.
    private String localizeUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Locale locale = Locale.getDefault();
            // Locale.toString lowercased, so en_US becomes en_us, and langTag then becomes en-us.
            String wholeLang = locale.toString().toLowerCase(Locale.getDefault());
            String country = locale.getCountry();
            String language = locale.getLanguage();
            String langTag = wholeLang.replace("_", "-");
            // The language code fil is swapped for tl, and the country keeps its case, so fil_PH
            // gives language tl and tag tl-PH.
            if ("fil".equals(language)) {
                language = "tl";
                langTag = "tl-" + country;
            }
            // Makes three first-match rewrites: the first lang=xx-yy pair becomes lang=<langTag>,
            // the first two-letter path segment becomes /<language>/, and the first &version=
            // followed by a digit is removed. With en_US, ".../fr/page?lang=fr-fr&version=3"
            // becomes ".../en/page?lang=en-us".
            return url.replaceFirst("lang=[a-zA-Z]{2}-[a-zA-Z]{2}", "lang=" + langTag)
                    .replaceFirst("/[a-zA-Z]{2}/", "/" + language + "/").replaceFirst("&version=\\d", "");
        }
        return url;
    }

    /**
     * Returns 0 for null, empty, non-numeric or out-of-int-range text, so a failed parse cannot be
     * told apart from a stored zero.
     */
    private int parseIntSafe(String temp) {
        try {
            return Integer.parseInt(temp);
        } catch (Exception e) {
            return 0;
        }
    }
}
