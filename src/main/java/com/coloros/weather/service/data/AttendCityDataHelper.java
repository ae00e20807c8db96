/*
 * Reads and writes the followed-city table and its forecast rows through a content resolver,
 * turning cursor rows into CityWeather and WeatherDetail objects. City readers go through
 * readCity, which picks one of two CityWeather constructors depending on
 * RegionUtils.isExpFeature(); forecast readers build one WeatherDetail per row, and attachWeather
 * joins the two lists by matching a city's code to each detail's city id. Flag helpers mark rows
 * updated or current through URIs from AttendUriHolder, and getNextNotUpdatedId picks a row still
 * waiting for refresh. Every method that opens a cursor closes it in finally, and most fall back
 * to a sentinel value such as -1, -2, 0 or null when nothing is found or an exception is caught.
 * resortAfterLocaleChange collects sort updates and deletes and applies them in one batch.
 */
package com.coloros.weather.service.data;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.coloros.weather.service.model.CityWeather;
import com.coloros.weather.service.model.WeatherDetail;
import com.coloros.weather.service.util.RegionUtils;
import com.coloros.weather.service.provider.AttendUriHolder;
import com.coloros.weather.service.provider.contract.AttentCityContract;
import com.coloros.weather.service.util2.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on the inherited query, closeCursor and resolver members for all provider access; apart
 * from LOG_TAG the helper keeps no fields of its own, so calls share no state between them.
 */
public class AttendCityDataHelper extends com.coloros.weather.service.data.BaseDataHelper {

    /**
     * Used only by the log lines in resortAfterLocaleChange.
     */
    private final static String LOG_TAG = "AttentCityDataHelper";

    public AttendCityDataHelper(Context context) {
        super(context);
    }

    /**
     * Counts rows of the city table. When includeLocal is false the selection wraps
     * localCityFilter in NOT (...), so rows matching that filter are left out; when true no
     * selection is passed and every row counts. The sort order has no effect on the count. Returns
     * 0 if the query yields no cursor or throws.
     */
    public int getCount(boolean includeLocal) {
        int count = 0;
        Cursor c = null;
        String[] projection = new String[] {
            "_id", "city_id"
        };
        try {
            c = query(AttentCityContract.attentCityUri, projection,
                    includeLocal ? null : "NOT (" + AttentCityContract.localCityFilter + ")", "sort ASC");
            if (c != null) {
                count = c.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return count;
    }

    /**
     * Returns the _id, column 0 of the projection, of the lowest-sorted row that matches
     * localCityFilter, or -1 when no row matches or the query fails. getCurrentCityId uses this as
     * its fallback when no row is marked current.
     */
    public long getFirstId() {
        long id = -1;
        String[] projection = new String[] {
            "_id", "city_id"
        };
        Cursor c = null;
        try {
            c = query(AttentCityContract.attentCityUri, projection, AttentCityContract.localCityFilter, "sort ASC");
            if (c != null && c.moveToFirst()) {
                id = c.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return id;
    }

    /**
     * Loads every city and every forecast row in two separate queries and joins them in memory. If
     * either list comes back null, attachWeather leaves the cities untouched, so the result may be
     * null or hold cities without attached forecasts.
     */
    public List<CityWeather> getCitiesWithWeather() {
        List<WeatherDetail> weathers = getAllWeather();
        List<CityWeather> cities = getAllCities();
        return attachWeather(cities, weathers);
    }

    /**
     * For each non-null city, collects every detail whose getCityId() equals the city's getCode()
     * and replaces the city's forecasts with that list, keeping the order of forecasts (date
     * ascending when it comes from getAllWeather). A city with no matching detail gets an empty
     * list. If either input is null or empty nothing is changed and cities is returned as passed.
     * Example: cities with codes 101 and 202 and details for 101, 101 and 303 leave city 101 with
     * two forecasts and city 202 with none. The join costs cities times forecasts comparisons.
     */
    public List<CityWeather> attachWeather(List<CityWeather> cities, List<WeatherDetail> forecasts) {
        if (cities != null && cities.size() > 0) {
            if (forecasts != null && forecasts.size() > 0) {
                int citiesCount = cities.size();
                for (int i = 0; i < citiesCount; i++) {
                    CityWeather c = cities.get(i);
                    if (c != null) {
                        int cityId = c.getCode();
                        List<WeatherDetail> weathers = new ArrayList<WeatherDetail>();
                        for (WeatherDetail forecastWeatherDetail : forecasts) {
                            int reqId = forecastWeatherDetail.getCityId();
                            if (cityId == reqId) {
                                weathers.add(forecastWeatherDetail);
                            }
                        }
                        c.setForecasts(weathers);
                        cities.set(i, c);
                    }
                }
            }
        }
        return cities;
    }

    /**
     * Counts rows matching localCityFilter without sorting. An empty cursor makes moveToFirst
     * false, so the count stays 0, which is the same value getCount would have given.
     */
    public int countAttended() {
        Cursor c = null;
        int count = 0;
        String[] projection = new String[] {
            "_id"};
        try {
            c = query(AttentCityContract.attentCityUri, projection, AttentCityContract.localCityFilter, null);
            if (c != null && c.moveToFirst()) {
                count = c.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return count;
    }

    /**
     * Reads one city from the per-row URI built from id, then loads forecasts keyed by the city's
     * getCode() rather than by id: the id addresses the table row while forecasts are looked up by
     * code. Returns null when no row exists or readCity throws; the forecasts set on the city may
     * be null when getWeatherForCity finds no rows.
     */
    public CityWeather getCityById(int id) {
        Cursor c = null;
        CityWeather city = null;
        try {
            Uri uri = AttendUriHolder.getCityUri(String.valueOf(id));
            c = query(uri);
            if (c != null && c.moveToFirst()) {
                city = readCity(id, c);
                List<WeatherDetail> weathers = getWeatherForCity(city.getCode());
                city.setForecasts(weathers);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return city;
    }

    /**
     * Same row lookup as getCityById but without loading forecasts, so setForecasts is never
     * called on the returned city.
     */
    public CityWeather getCityByRowId(long rowId) {
        Cursor c = null;
        CityWeather city = null;
        try {
            Uri uri = AttendUriHolder.getCityUri(String.valueOf(rowId));
            c = query(uri);
            if (c != null && c.moveToFirst()) {
                city = readCity(rowId, c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return city;
    }

    /**
     * Maps the row the cursor currently points at to a CityWeather, so the caller must have
     * positioned the cursor on a row first. Column indexes are looked up by name on each call, so
     * the cursor must carry every named column; only is_manually_add is optional. The id comes
     * from the caller rather than from the row and is narrowed to int for the constructor.
     */
    private CityWeather readCity(long id, Cursor c) {
        int sourceCityIndex = c.getColumnIndex("city_id");
        int cityNameIndex = c.getColumnIndex("city_name");
        int cityNameENIndex = c.getColumnIndex("city_name_en");
        int cityNameTWIndex = c.getColumnIndex("city_name_tw");
        int cityCodeIndex = c.getColumnIndex("city_code");
        int updateTimeIndex = c.getColumnIndex("update_time");
        int currentIndex = c.getColumnIndex("current");
        int sortIndex = c.getColumnIndex("sort");
        int updatedIndex = c.getColumnIndex("is_updated");
        int locationIndex = c.getColumnIndex("location");
        int timeZoneIndex = c.getColumnIndex("time_zone");
        int isValidIndex = c.getColumnIndex("valid");
        int fullIndex = c.getColumnIndex("full_address");

        // The city_id column becomes the second constructor argument in both branches below.
        int sourceCity = c.getInt(sourceCityIndex);

        String cityName = c.getString(cityNameIndex);
        String cityNameEN = c.getString(cityNameENIndex);
        String cityNameTW = c.getString(cityNameTWIndex);
        String cityCode = c.getString(cityCodeIndex);
        long updateTime = c.getLong(updateTimeIndex);
        int current = c.getInt(currentIndex);
        int sort = c.getInt(sortIndex);
        int updated = c.getInt(updatedIndex);
        String location = c.getString(locationIndex);
        String timeZone = c.getString(timeZoneIndex);
        // Only the value 1 counts as valid; 0 or any other number gives false.
        boolean isValid = c.getInt(isValidIndex) == 1 ? true : false;
        String full = c.getString(fullIndex);

        int isManualAddIndex = c.getColumnIndex("is_manually_add");
        int isManualAdd = 0;
        // getColumnIndex returns -1 for a missing column, so this check lets cursors without
        // is_manually_add still be read, with 0 as the default.
        if (isManualAddIndex > -1) {
            isManualAdd = c.getInt(isManualAddIndex);
        }

        CityWeather city = null;
        // An empty or null full_address forces isValid to true whatever the valid column says; for
        // example valid 0 with no full address gives true. Only the non-exp branch passes isValid
        // on.
        isValid = TextUtils.isEmpty(full) ? true : isValid;
        // The exp branch also reads the locale column and uses the constructor without the TW
        // name, the validity flag and the full address; the other branch passes those three values
        // and no locale.
        if (RegionUtils.isExpFeature()) {
            int localeIndex = c.getColumnIndex("locale");
            String local = c.getString(localeIndex);
            city = new CityWeather((int)id, sourceCity, cityName, cityNameEN, cityCode, updateTime, current, sort,
                    updated, location, timeZone, local, isManualAdd);
        } else {
            city = new CityWeather((int)id, sourceCity, cityName, cityNameEN, cityNameTW, cityCode,
                    updateTime, current, sort, updated, location, timeZone, isValid, full, isManualAdd);
        }
        return city;
    }

    /**
     * All rows, ordered by the sort column ascending.
     */
    public List<CityWeather> getAllCities() {
        return queryCities("sort ASC");
    }

    /**
     * Queries every column of the city table through a null projection, so readCity finds all the
     * columns it asks for, ordered by sortby. Returns null rather than an empty list when the
     * table is empty or the query throws before the first row; if readCity throws on a later row,
     * the list filled so far is returned.
     */
    public List<CityWeather> queryCities(String sortby) {
        Cursor c = null;
        List<CityWeather> cities = null;
        try {
            c = query(AttentCityContract.attentCityUri, null, null, sortby);
            if (c != null && c.moveToFirst()) {
                cities = new ArrayList<CityWeather>();
                do {
                    int idIndex = c.getColumnIndex("_id");
                    // _id is read as an int and widened to long before being handed to readCity.
                    long _id = c.getInt(idIndex);
                    CityWeather city = readCity(_id, c);
                    cities.add(city);
                }
                while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return cities;
    }

    /**
     * Orders all rows by update_time ascending and returns the first row's value, column 1 of the
     * projection, which is the smallest update time. Returns 0 for an empty table or on error.
     * Because insertCity stores update_time 0, a row whose time has not been changed since
     * insertion also makes this return 0.
     */
    public long getOldestUpdateTime() {
        long time = 0;
        Cursor c = null;
        final String[] PROJECTION_TIME = new String[] {
            "_id",
            "update_time"
        };
        try {
            // Calls resolver.query directly with all five arguments instead of the inherited query
            // helper.
            c = resolver
                    .query(AttentCityContract.attentCityUri, PROJECTION_TIME, null,
                            null, "update_time ASC");
            if (c != null) {
                boolean data = c.moveToFirst();
                if (data) {
                    time = c.getLong(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            closeCursor(c);
        }
        return time;
    }

    /**
     * Reads every forecast row for all cities, ordered by date ascending, into WeatherDetail
     * objects. It includes city_id so attachWeather can group the details by city. Returns null
     * when there are no rows.
     */
    public List<WeatherDetail> getAllWeather() {
        List<WeatherDetail> forecastWeathers = null;
        Cursor c = null;
        try {
            Uri uri = AttendUriHolder.getForecastUri(String.valueOf(""));
            c = query(uri, null, null,
                    "date ASC");
            if (c != null && c.moveToFirst()) {
                forecastWeathers = new ArrayList<WeatherDetail>();
                do {
                    WeatherDetail detail = new WeatherDetail();

                    int cityIdIndex = c.getColumnIndex("city_id");
                    int hour0WeatherIndex = c.getColumnIndex("weather_id");
                    int hour1WeatherIndex = c.getColumnIndex("day_weather_id");
                    int hour2WeatherIndex = c.getColumnIndex("night_weather_id");

                    detail.setCityId(c.getInt(cityIdIndex));
                    detail.setWeatherId(c.getInt(hour0WeatherIndex));
                    detail.setDayWeatherId(c.getInt(hour1WeatherIndex));
                    detail.setNightWeatherId(c.getInt(hour2WeatherIndex));

                    int dateIndex = c.getColumnIndex("date");
                    // Under the exp feature the date column is read as text and parsed with
                    // Long.valueOf, so non-numeric text throws NumberFormatException and ends the
                    // loop through the catch below; the source url is read only here. Otherwise
                    // the date is read directly as a long.
                    if (RegionUtils.isExpFeature()) {
                        detail.setTimestamp(Long.valueOf(c.getString(dateIndex)));
                        detail.setSourceUrl(c.getString(c.getColumnIndex("url")));
                    } else{
                        detail.setTimestamp(Long.valueOf(c.getLong(dateIndex)));
                    }

                    int warnWeatherIndex = c.getColumnIndex("warn_weather");
                    int detailWarnWeatherIndex = c.getColumnIndex("detail_warn_weather");
                    int currentWeatherIndex = c.getColumnIndex("current_weather");
                    int currentTempIndex = c.getColumnIndex("current_temp");
                    int currentWindDirectIndex = c.getColumnIndex("current_wind_direct");
                    int currentWindPowerIndex = c.getColumnIndex("current_wind_power");
                    int currentHumidityIndex = c.getColumnIndex("current_humidity");
                    int currentUVIndexIndex = c.getColumnIndex("current_uv_index");
                    int currentUVDescIndex = c.getColumnIndex("current_uv_desc");
                    int dayWeatherIndex = c.getColumnIndex("day_weather");
                    int dayTempIndex = c.getColumnIndex("day_temp");
                    int nightWeatherIndex = c.getColumnIndex("night_weather");
                    int nightTempIndex = c.getColumnIndex("night_temp");
                    int realFeelTempIndex = c.getColumnIndex("real_feel_temp");
                    int rainProbabilityIndex = c.getColumnIndex("rain_probability");
                    int pressureIndex = c.getColumnIndex("pressure");
                    int visibilityIndex = c.getColumnIndex("visibility");
                    int avgPm25Index = c.getColumnIndex("avg_pm25");
                    int avgAqiIndex = c.getColumnIndex("avg_aqi");
                    int aqiLevelIndex = c.getColumnIndex("aqi_level");

                    // Day and night temperatures, the PM2.5 average and the AQI average are read
                    // as ints; every other field is read as a string.
                    detail.setWarnWeather(c.getString(warnWeatherIndex));
                    detail.setDetailWarnWeather(c.getString(detailWarnWeatherIndex));
                    detail.setCurrentWeather(c.getString(currentWeatherIndex));
                    detail.setCurrentTemp(c.getString(currentTempIndex));
                    detail.setCurrentWindDirect(c.getString(currentWindDirectIndex));
                    detail.setCurrentWindPower(c.getString(currentWindPowerIndex));
                    detail.setCurrentHumidity(c.getString(currentHumidityIndex));
                    detail.setCurrentUvIndex(c.getString(currentUVIndexIndex));
                    detail.setCurrentUvDesc(c.getString(currentUVDescIndex));
                    detail.setDayWeather(c.getString(dayWeatherIndex));
                    detail.setDayTemp(c.getInt(dayTempIndex));
                    detail.setNightWeather(c.getString(nightWeatherIndex));
                    detail.setNightTemp(c.getInt(nightTempIndex));
                    detail.setRealFeelTemp(c.getString(realFeelTempIndex));
                    detail.setRainProbability(c.getString(rainProbabilityIndex));
                    detail.setPressure(c.getString(pressureIndex));
                    detail.setVisibility(c.getString(visibilityIndex));
                    detail.setAvgPm25(c.getInt(avgPm25Index));
                    detail.setAvgAqi(c.getInt(avgAqiIndex));
                    detail.setAqiLevel(c.getString(aqiLevelIndex));

                    forecastWeathers.add(detail);
                }
                while (c.moveToNext());
            }
        } catch (Exception e) {
            // the rows read so far are returned
        } finally {
            closeCursor(c);
        }
        return forecastWeathers;
    }

    /**
     * Reads the forecast rows of one city, ordered by date ascending. A negative cityId skips the
     * query and returns null, and an empty result also gives null. Unlike getAllWeather it reads
     * sunrise and sunset times, and it sets the detail's city id only under the exp feature, so
     * outside that feature getCityId() on these details is never filled from the row.
     */
    public List<WeatherDetail> getWeatherForCity(int cityId) {
        List<WeatherDetail> forecastWeathers = null;
        Cursor c = null;
        if (cityId >= 0) {
            try {
                Uri uri = AttendUriHolder.getForecastUri(String.valueOf(cityId));
                c = query(uri, null, null,
                        "date ASC");
                if (c != null && c.moveToFirst()) {
                    forecastWeathers = new ArrayList<WeatherDetail>();
                    do {
                        WeatherDetail detail = new WeatherDetail();

                        int hour0WeatherIndex = c.getColumnIndex("weather_id");
                        int hour1WeatherIndex = c.getColumnIndex("day_weather_id");
                        int hour2WeatherIndex = c.getColumnIndex("night_weather_id");

                        detail.setWeatherId(c.getInt(hour0WeatherIndex));
                        detail.setDayWeatherId(c.getInt(hour1WeatherIndex));
                        detail.setNightWeatherId(c.getInt(hour2WeatherIndex));

                        int dateIndex = c.getColumnIndex("date");
                        // The exp branch reads city_id, the date parsed from text, and the source
                        // url; a non-numeric date throws and stops the loop as in getAllWeather.
                        if (RegionUtils.isExpFeature()) {
                            int cityIdIndex = c.getColumnIndex("city_id");
                            detail.setCityId(c.getInt(cityIdIndex));
                            detail.setTimestamp(Long.valueOf(c.getString(dateIndex)));
                            int detailUrlIndex = c.getColumnIndex("url");
                            detail.setSourceUrl(c.getString(detailUrlIndex));
                        } else{
                            detail.setTimestamp(Long.valueOf(c.getLong(dateIndex)));
                        }

                        int warnWeatherIndex = c.getColumnIndex("warn_weather");
                        int detailWarnWeatherIndex = c.getColumnIndex("detail_warn_weather");
                        int currentWeatherIndex = c.getColumnIndex("current_weather");
                        int currentTempIndex = c.getColumnIndex("current_temp");
                        int currentWindDirectIndex = c.getColumnIndex("current_wind_direct");
                        int currentWindPowerIndex = c.getColumnIndex("current_wind_power");
                        int currentHumidityIndex = c.getColumnIndex("current_humidity");
                        int currentUVIndexIndex = c.getColumnIndex("current_uv_index");
                        int currentUVDescIndex = c.getColumnIndex("current_uv_desc");
                        int dayWeatherIndex = c.getColumnIndex("day_weather");
                        int dayTempIndex = c.getColumnIndex("day_temp");
                        int nightWeatherIndex = c.getColumnIndex("night_weather");
                        int nightTempIndex = c.getColumnIndex("night_temp");
                        int realFeelTempIndex = c.getColumnIndex("real_feel_temp");
                        int rainProbabilityIndex = c.getColumnIndex("rain_probability");
                        int pressureIndex = c.getColumnIndex("pressure");
                        int visibilityIndex = c.getColumnIndex("visibility");
                        int avgPm25Index = c.getColumnIndex("avg_pm25");
                        int avgAqiIndex = c.getColumnIndex("avg_aqi");
                        int aqiLevelIndex = c.getColumnIndex("aqi_level");
                        // sunrise_time and sunset_time are read only in this method, so details
                        // that come through getCitiesWithWeather never have them set.
                        int sunriseTimeIndex = c.getColumnIndex("sunrise_time");
                        int sunsetTimeIndex = c.getColumnIndex("sunset_time");

                        detail.setWarnWeather(c.getString(warnWeatherIndex));
                        detail.setDetailWarnWeather(c.getString(detailWarnWeatherIndex));
                        detail.setCurrentWeather(c.getString(currentWeatherIndex));
                        detail.setCurrentTemp(c.getString(currentTempIndex));
                        detail.setCurrentWindDirect(c.getString(currentWindDirectIndex));
                        detail.setCurrentWindPower(c.getString(currentWindPowerIndex));
                        detail.setCurrentHumidity(c.getString(currentHumidityIndex));
                        detail.setCurrentUvIndex(c.getString(currentUVIndexIndex));
                        detail.setCurrentUvDesc(c.getString(currentUVDescIndex));
                        detail.setDayWeather(c.getString(dayWeatherIndex));
                        detail.setDayTemp(c.getInt(dayTempIndex));
                        detail.setNightWeather(c.getString(nightWeatherIndex));
                        detail.setNightTemp(c.getInt(nightTempIndex));
                        detail.setRealFeelTemp(c.getString(realFeelTempIndex));
                        detail.setRainProbability(c.getString(rainProbabilityIndex));
                        detail.setPressure(c.getString(pressureIndex));
                        detail.setVisibility(c.getString(visibilityIndex));
                        detail.setAvgPm25(c.getInt(avgPm25Index));
                        detail.setAvgAqi(c.getInt(avgAqiIndex));
                        detail.setAqiLevel(c.getString(aqiLevelIndex));
                        detail.setSunriseTime(c.getString(sunriseTimeIndex));
                        detail.setSunsetTime(c.getString(sunsetTimeIndex));

                        forecastWeathers.add(detail);
                    }
                    while (c.moveToNext());
                }
            } catch (Exception e) {
                // the rows read so far are returned
            } finally {
                closeCursor(c);
            }
        }
        return forecastWeathers;
    }

    /**
     * Inserts a city row after forcing update_time to 0 and location to "1" or "0" from isLocated,
     * overwriting any such keys the caller put in values, which is modified in place. The new row
     * id is parsed from the second path segment of the returned URI, so a path with segments
     * [table, 7] yields 7. Returns -1 if the insert returns null or the path has fewer than two
     * segments; a non-numeric segment makes Long.valueOf throw NumberFormatException to the
     * caller.
     */
    public long insertCity(ContentValues values, boolean isLocated) {
        String localBool = isLocated ? "1" : "0";
        values.put("update_time", 0);
        values.put("location", localBool);
        Uri newCityUri = resolver.insert(AttentCityContract.attentCityUri, values);
        if (newCityUri != null) {
            List<String> paths = newCityUri.getPathSegments();
            if (paths != null && paths.size() > 1) {
                String idSegment = paths.get(1);
                return Long.valueOf(idSegment);
            }
        }
        return -1;
    }

    /**
     * Clears the updated flag on every row by issuing one setUpdated(id, false) per row, each as a
     * separate provider update. setUpdated catches its own errors, so a failing row does not stop
     * the loop; rows already handled before a cursor error keep their cleared flag.
     */
    public void resetUpdated() {
        String[] projection = new String[] {
                "_id",
                "is_updated"};
        Cursor c = null;
        try {
            c = query(AttentCityContract.attentCityUri, projection);
            if (c != null && c.moveToFirst()) {
                do {
                    setUpdated(c.getLong(0), false);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
    }

    /**
     * Encodes the row id and a 1 or 0 flag into a URI from AttendUriHolder and issues an update
     * with no values and no selection, so only the URI names the row and the flag. A null URI
     * skips the update, and exceptions are printed rather than thrown.
     */
    public void setUpdated(long rowid, boolean updated) {
        int updateValue = updated ? 1 : 0;
        try {
            Uri uri = AttendUriHolder.getUpdateFlagUri(rowid, updateValue);
            if (uri != null) {
                resolver.update(uri, null, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads is_updated, column 1 of the projection, for one row. Returns true only for the value
     * 1, and false for any other value, a missing row or an error.
     */
    public boolean isUpdated(long cityRowId) {
        boolean updated = false;
        String[] projection = new String[] {
                "_id",
                "is_updated"};
        Cursor c = null;
        try {
            Uri uri = AttendUriHolder.getCityUri(String.valueOf(cityRowId));
            c = query(uri, projection);
            if (c != null && c.moveToFirst()) {
                updated = c.getInt(1) == 1 ? true : false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return updated;
    }

    /**
     * Picks a row whose is_updated is 0, in whatever order the provider returns since no sort is
     * given. With exactly one such row, its _id is returned only when its city_id is above 0,
     * otherwise -1. With several, the first row is used if its city_id is above 0; if not, the
     * second row's _id is taken whatever its city_id. Example: rows (_id 3, city_id 0) and (_id 5,
     * city_id 0) give 5. No matching rows give -1.
     */
    public long getNextNotUpdatedId() {
        long id = -1;
        String[] projection = new String[] {
                "_id",
                "city_id",
                "is_updated"};
        String select = "is_updated"
                + "="
                + "0";
        Cursor c = null;
        try {
            c = query(AttentCityContract.attentCityUri, projection, select);
            if (null != c && c.getCount() == 1) {
                c.moveToFirst();
                if (c.getLong(1) > 0)
                {
                    id = c.getLong(0);
                }
            } else if (c != null && c.getCount() > 1) {
                c.moveToFirst();
                if (c.getLong(1) > 0)
                {
                    id = c.getLong(0);
                } else {
                    c.moveToNext();
                    id = c.getLong(0);
                }
            }
        } catch (Exception e) {
            // -1 is returned
        } finally {
            closeCursor(c);
        }
        return id;
    }

    /**
     * Returns update_time for one row through its per-row URI, or 0 for a missing row or an error.
     * That is the same 0 insertCity stores for a new row, so a caller sees no difference between
     * the two cases.
     */
    public long getUpdateTime(long cityRowId) {
        long time = 0;
        Cursor c = null;
        final String[] PROJECTION_TIME = new String[] {
                "_id",
                "update_time"
        };
        try {
            Uri uri = AttendUriHolder.getCityUri(String.valueOf(cityRowId));
            c = resolver
                    .query(uri, PROJECTION_TIME, null,
                            null, null);
            if (c != null) {
                boolean data = c.moveToFirst();
                if (data) {
                    time = c.getLong(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            closeCursor(c);
        }
        return time;
    }

    /**
     * Returns the _id of the first row with current=1. If no row is marked, it falls back to
     * getFirstId() and marks that row current, so later calls find it directly. When getFirstId()
     * gives -1, setCurrent ignores it and -1 is returned.
     */
    public long getCurrentCityId() {
        String[] projection = new String[] {
                "_id"
        };
        StringBuilder selection = new StringBuilder();
        selection.append("current")
                .append("=")
                .append(1);
        Cursor c = null;
        long id = -1;
        try {
            c = resolver.query(AttentCityContract.attentCityUri, projection, selection.toString(), null, null);
            if (c != null && c.moveToFirst()) {
                id = c.getLong(0);
            } else {
                id = getFirstId();
                //setup default city
                setCurrent(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return id;
    }

    /**
     * Negative ids, including the -1 from getFirstId, are ignored. The update carries no values,
     * the row being named only through the URI from AttendUriHolder, and exceptions from it are
     * not caught here.
     */
    public void setCurrent(long currentCityid) {
        if (currentCityid >= 0) {
            Uri uri = AttendUriHolder.getCurrentCityUri(currentCityid);
            if (uri != null) {
                resolver.update(uri, null, null, null);
            }
        }
    }

    /**
     * Compares cityId with the first row matching remoteCityFilter. On the remote path cityId is
     * parsed as a long and compared with that row's city_id, and with isLocalToDefault the sort
     * must also be 0. Otherwise cityId is matched case-insensitively against city_code; under the
     * exp feature the row's locale must also equal RegionUtils.getNormalizedLanguage(), and with
     * isLocalToDefault the sort must read as "0". Example: remote, cityId "42", row city_id 42
     * with sort 1 and isLocalToDefault true gives false.
     */
    public boolean isSameCity(String cityId, boolean isRemote, boolean isLocalToDefault) {
        boolean isSame = true;
        if (isRemote) {
            long[] values = queryIdAndSort("city_id", "sort");
            // Long.valueOf throws NumberFormatException for non-numeric cityId, and that reaches
            // the caller. If no row matched, values[0] is -1, so only a cityId of "-1" compares
            // equal.
            if (Long.valueOf(cityId) == values[0]) {
                if (isLocalToDefault && values[1] != 0) {
                    isSame = false;
                }
            } else {
                isSame = false;
            }

        } else {
            String[] values = queryCodeSortLocale("city_code", "sort");
            if (cityId.equalsIgnoreCase(values[0])) {
                if (RegionUtils.isExpFeature()) {
                    String defaultLocale = RegionUtils.getNormalizedLanguage();
                    if (defaultLocale.equals(values[2])) {
                        if (isLocalToDefault) {
                            isSame = "0".equals(values[1]);
                        }
                    } else {
                        isSame = false;
                    }
                } else {
                    if (isLocalToDefault) {
                        isSame = "0".equals(values[1]);
                    }
                }
            } else {
                isSame = false;
            }
        }
        return isSame;
    }

    /**
     * Returns {first column, second column} as longs from the first row matching remoteCityFilter,
     * with -1 in both slots when no row matches or the query fails. The column names go straight
     * into the projection, so the caller chooses which columns fill the two slots.
     */
    public long[] queryIdAndSort(String idColumn, String sortColumn) {
        long[] values = new long[2];
        values[0] = -1;
        values[1] = -1;
        String[] projection = new String[] {idColumn, sortColumn};
        Cursor c = null;
        try {
            c = resolver.query(AttentCityContract.attentCityUri, projection, AttentCityContract.remoteCityFilter, null, null);
            if (c != null && c.moveToFirst()) {
                values[0] = c.getLong(0);
                values[1] = c.getLong(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return values;
    }

    /**
     * Looks up time_zone for a city_code through a bound selection argument and returns the first
     * match. "8" is returned when no row matches or the query fails.
     */
    public String getTimeZone(String cityCode) {
        String result = "8";
        String[] projection = new String[] {"time_zone"};
        String selection = "city_code = ?";
        String[] selectionArgs = {
                cityCode
        };
        Cursor c = null;
        try {
            c = resolver.query(AttentCityContract.attentCityUri, projection, selection, selectionArgs, null);
            if (c != null && c.moveToFirst()) {
                result = c.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return result;
    }

    /**
     * Returns code, sort and locale as strings from the first row matching remoteCityFilter. Sort
     * is read with getString, which is why isSameCity compares it with "0" as text.
     */
    public String[] queryCodeSortLocale(String codeColumn, String sortColumn) {
        String[] values = {"", "", ""};
        String[] projection = new String[] {codeColumn, sortColumn, "locale"};
        Cursor c = null;
        try {
            c = resolver.query(AttentCityContract.attentCityUri, projection, AttentCityContract.remoteCityFilter, null, null);
            if (c != null && c.moveToFirst()) {
                values[0] = c.getString(0);
                values[1] = c.getString(1);
                values[2] = c.getString(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return values;
    }

    /**
     * Returns the _id of the first row matching remoteCityFilter, or -2 when none matches or on
     * error, a value apart from the -1 that other getters here use.
     */
    public long getFirstRowId() {
        long id = -0x2;
        String[] projection = new String[] {"_id"};
        Cursor c = null;
        try {
            c = resolver.query(AttentCityContract.attentCityUri, projection, AttentCityContract.remoteCityFilter, null, null);
            if (c != null && c.moveToFirst()) {
                id = c.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return id;
    }

    /**
     * Same as getFirstRowId but filtered by remoteCitySortFilter. resortAfterLocaleChange uses its
     * result to choose the row that moves to sort 0.
     */
    public long getDefaultRowId() {
        long id = -0x2;
        String[] projection = new String[] {"_id"};
        Cursor c = null;
        try {
            c = resolver.query(AttentCityContract.attentCityUri, projection, AttentCityContract.remoteCitySortFilter, null, null);
            if (c != null && c.moveToFirst()) {
                id = c.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return id;
    }

    /**
     * city_id of the first row matching remoteCityFilter, or -2 when none matches or on error.
     */
    public long getFirstCityId() {
        long id = -0x2;
        String[] projection = new String[] {"city_id"};
        Cursor c = null;
        try {
            c = resolver.query(AttentCityContract.attentCityUri, projection, AttentCityContract.remoteCityFilter, null, null);
            if (c != null && c.moveToFirst()) {
                id = c.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return id;
    }

    /**
     * city_code of the first row matching remoteCityFilter, or an empty string when none matches
     * or on error.
     */
    public String getFirstCityCode() {
        String code = "";
        String[] projection = new String[] {"city_code"};
        Cursor c = null;
        try {
            c = resolver.query(AttentCityContract.attentCityUri, projection, AttentCityContract.remoteCityFilter, null, null);
            if (c != null && c.moveToFirst()) {
                code = c.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return code;
    }

    /**
     * Looks up city_id, column 1 of the projection, for a row by _id. rowId is written into the
     * selection as a number, and -1 is returned for a missing row or an error.
     */
    public long getCityIdByRowId(long rowId) {
        long id = -1;
        String select = "_id=" + rowId;
        String[] projection = new String[] {"_id", "city_id"};
        Cursor c = null;
        try {
            c = resolver.query(AttentCityContract.attentCityUri, projection, select, null, null);
            if (c != null && c.moveToFirst()) {
                id = c.getLong(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return id;
    }

    /**
     * Renumbers sort for all rows in one batch: the row from getDefaultRowId gets 0, every other
     * row with sort of 0 or more moves up by one, and rows with negative sort are deleted.
     * Example: default row id 4 and rows (id 2, sort 0), (id 4, sort 1), (id 9, sort -1) become
     * sort 1, sort 0 and deleted. Operations are built while the cursor is open, and the cursor is
     * closed before the batch runs.
     */
    public void resortAfterLocaleChange() {
        Cursor c = null;
        long currentId = 0;
        currentId = getDefaultRowId();
        ArrayList<ContentProviderOperation> operations =
                new ArrayList<ContentProviderOperation>();
        LogUtils.info(LOG_TAG, "resortAttendCityAfterLocale() localId = " + currentId);
        try {
            c = query(AttentCityContract.attentCityUri, null, null, "sort ASC");
            if (c != null && c.moveToFirst()) {
                int columnId = c.getColumnIndex("_id");
                int columnSort = c.getColumnIndex("sort");
                do {
                    long id = c.getLong(columnId);
                    long sort = c.getLong(columnSort);
                    LogUtils.info(LOG_TAG, "id = " + id);
                    LogUtils.info(LOG_TAG, "sort = " + sort);
                    // Appends the row id to the table URI, giving the per-row URI each update or
                    // delete targets.
                    Uri uri = ContentUris.withAppendedId(AttentCityContract.attentCityUri, id);
                    ContentValues contentValues = new ContentValues();
                    boolean delete = false;
                    // The default row is checked first, so it gets 0 even if its stored sort is
                    // negative and is never deleted.
                    if (id == currentId) {
                        contentValues.put("sort", 0);
                    } else if (sort >= 0) {
                        contentValues.put("sort", 1 + sort);
                    } else {
                        delete = true;
                    }
                    ContentProviderOperation.Builder operationBuilder = null;
                    if (delete) {
                        operationBuilder =
                                ContentProviderOperation.newDelete(uri);
                    } else {

                        operationBuilder =
                                ContentProviderOperation.newUpdate(uri);
                        operationBuilder.withValues(contentValues);
                    }
                    operations.add(operationBuilder.build());
                }
                while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        // The batch runs even if building stopped partway through an exception, applying only the
        // operations collected so far; with no rows an empty list is passed.
        try {
            resolver.applyBatch("com.oppo.weather.provider.data", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } finally {
            operations.clear();
        }
    }
}
