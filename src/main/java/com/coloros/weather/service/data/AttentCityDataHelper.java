/*
 * Reads the followed-city, area, weather-type and per-city weather tables through the content
 * resolver and turns their rows into names, ids, time zones and an AttentWeatherInfo summary. Most
 * lookups pick a column by WeatherUtils.getLanguageType or by RegionUtils.isExpFeature. On a
 * missing row or any exception they return a fallback such as null, -1, 0, false or 8.0, and each
 * cursor query closes its cursor in a finally block. buildWeatherInfo drives the weather path: it
 * stores the offset, loads the days, marks today's index, picks day or night weather ids, may
 * re-date or slice the list, and reports the entry dated today at that offset. The fields
 * selectedIndex and timeZone carry state between these steps, so the private helpers only give the
 * intended results when called in buildWeatherInfo's order.
 */
package com.coloros.weather.service.data;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.coloros.aidl.AttentWeatherInfo;
import com.coloros.weather.service.util.RegionUtils;
import com.coloros.weather.service.model.WeatherDetail;
import com.coloros.weather.service.provider.AttendUriHolder;
import com.coloros.weather.service.provider.contract.AttentCityContract;
import com.coloros.weather.service.provider.contract.CityContract;
import com.coloros.weather.service.provider.contract.WeatherInfoContract;
import com.coloros.weather.service.provider.contract.WeatherTypeContract;
import com.coloros.weather.service.util2.DateUtils2;
import com.coloros.weather.service.util2.LogUtils;
import com.coloros.weather.service.util2.WeatherUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class AttentCityDataHelper extends BaseDataHelper {
    /**
     * Index of the entry dated today in the loaded weather list; -1 until findTodayIndex finds a
     * match. findTodayIndex only writes it on a match, so a value from an earlier call survives
     * when a later list has no entry for today.
     */
    private int selectedIndex = -1;
    /**
     * Offset in hours read by getTodayMillis and needsLocationFallback; it starts at 8.0 and is
     * overwritten by every buildWeatherInfo call, so it always reflects the most recently built
     * city.
     */
    private float timeZone = 8.0f;
    private boolean needsRefresh = false;

    public AttentCityDataHelper(Context context) {
        super(context);
    }

    /**
     * Returns the time_zone column of the followed city whose _id equals cityId. A negative id, no
     * row and any exception all yield the default 8.0; getColumnIndexOrThrow throws when the
     * column is absent, and the catch turns that into 8.0 too.
     */
    public float getTimeZone(long cityId) {
        if (cityId < 0) {
            return 8.0f;
        }
        String selection = "_id" + "=" + cityId;
        Cursor cursor = null;
        try {
            cursor = this.resolver.query(AttentCityContract.attentCityUri, null, selection, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return 8.0f;
            }
            int index = cursor.getColumnIndexOrThrow("time_zone");
            if (index < 0) {
                return 8.0f;
            }
            return cursor.getFloat(index);
        } catch (Exception e) {
            e.printStackTrace();
            return 8.0f;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Counts every row of the followed-city table, because the selection is empty; the sort order
     * has no effect on the count. A null cursor or an exception gives 0.
     */
    public int countCities(boolean containsLocation) {
        String selection = "";
        Cursor cursor = null;
        try {
            cursor = this.resolver.query(AttentCityContract.attentCityUri, null, selection, null, "sort ASC");
            if (cursor == null) {
                return 0;
            }
            return cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Returns the localized name of the followed city with _id cityId, or null when there is no
     * row or the query fails.
     */
    public String getCityName(long cityId) {
        LogUtils.debug("ExAttentCityDataHelper", "getCurrentAttentCityName");
        int languageType = WeatherUtils.getLanguageType(this.context);
        String[] projection;
        // The exp region reads three columns so the name can be chosen from the row below; other
        // regions read one column picked by language type, e.g. type 1 reads city_name_tw and any
        // unknown type falls back to city_name.
        if (RegionUtils.isExpFeature()) {
            projection = new String[]{"city_name", "city_name_en", "locale"};
        } else {
            switch (languageType) {
                case 0:
                    projection = new String[]{"city_name"};
                    break;
                case 1:
                    projection = new String[]{"city_name_tw"};
                    break;
                case 2:
                    projection = new String[]{"city_name_en"};
                    break;
                default:
                    projection = new String[]{"city_name"};
                    break;
            }
        }
        String selection = "_id" + "=" + cityId;
        Cursor cursor = null;
        try {
            cursor = this.resolver.query(AttentCityContract.attentCityUri, projection, selection, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            if (RegionUtils.isExpFeature()) {
                // The English name (column 1) is returned when the row's locale fails
                // RegionUtils.isLocaleMatch; a matching locale gets city_name (column 0).
                if (!RegionUtils.isLocaleMatch(cursor.getString(2))) {
                    return cursor.getString(1);
                }
            }
            return cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Looks up the province in the area table by _id, in the column for the language type, with
     * any unknown type falling back to city_province. The exp region gets null without any query.
     */
    public String getCityProvince(long cityId) {
        Cursor cursor = null;
        if (RegionUtils.isExpFeature()) {
            return null;
        }
        String[] projection;
        switch (WeatherUtils.getLanguageType(this.context)) {
            case 0:
                projection = new String[]{"city_province"};
                break;
            case 1:
                projection = new String[]{"city_province_zhtw"};
                break;
            case 2:
                projection = new String[]{"city_province_english"};
                break;
            default:
                projection = new String[]{"city_province"};
                break;
        }
        String selection = "_id" + "=" + cityId;
        try {
            cursor = this.resolver.query(CityContract.areaUri, projection, selection, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Same scheme as getCityProvince for the country column: null in the exp region, when no row
     * matches, or on an error.
     */
    public String getCityCountry(long cityId) {
        String[] projection;
        Cursor cursor = null;
        if (RegionUtils.isExpFeature()) {
            return null;
        }
        switch (WeatherUtils.getLanguageType(this.context)) {
            case 0:
                projection = new String[]{"city_country"};
                break;
            case 1:
                projection = new String[]{"city_country_zhtw"};
                break;
            case 2:
                projection = new String[]{"city_country_english"};
                break;
            default:
                projection = new String[]{"city_country"};
                break;
        }
        String selection = "_id" + "=" + cityId;
        try {
            cursor = this.resolver.query(CityContract.areaUri, projection, selection, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Matches on city_id with a bound argument, unlike the _id lookups elsewhere, and is true only
     * when the location column reads exactly "1". A null location makes equals throw, which the
     * catch turns into false.
     */
    public boolean isLocated(long cityId) {
        String selection = "city_id= ?";
        String[] selectionArgs = new String[]{String.valueOf(cityId)};
        String[] projection = new String[]{"location"};
        Cursor cursor = null;
        try {
            cursor = this.resolver.query(AttentCityContract.attentCityUri, projection, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            return cursor.getString(0).equals("1");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Returns a weather description for weatherId, or null when nothing is found or the query
     * fails.
     */
    public String getWeatherName(int weatherId) {
        String weatherName = null;
        Cursor cursor = null;
        // The exp region looks the id up in the weather-info table by weather_id and prefers
        // current_weather, falling back to day_weather when that is null.
        if (RegionUtils.isExpFeature()) {
            String[] projectionExp = new String[]{"current_weather", "day_weather"};

            String selectionExp = "weather_id" + "=" + weatherId;

            try {
                cursor = this.resolver.query(WeatherInfoContract.weatherInfoUri, projectionExp, selectionExp, null, null);
                if (cursor == null) {
                    return weatherName;
                }
                // getCount is checked first, so moveToFirst runs only on a non-empty result.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    weatherName = cursor.getString(0);
                    if (weatherName == null) {
                        weatherName = cursor.getString(1);
                    }
                    return weatherName;
                }
                return weatherName;
            } catch (Exception e) {
                e.printStackTrace();
                return weatherName;
            } finally {
                closeCursor(cursor);
            }
        }
        // Other regions read the weather-type table by _id, in the column for the language type,
        // with unknown types using weather_name.
        String[] projection;
        switch (WeatherUtils.getLanguageType(this.context)) {
            case 0:
                projection = new String[]{"weather_name"};
                break;
            case 1:
                projection = new String[]{"weather_name_zhtw"};
                break;
            case 2:
                projection = new String[]{"weather_name_en"};
                break;
            default:
                projection = new String[]{"weather_name"};
                break;
        }

        String selection = "_id" + "=" + weatherId;

        try {
            cursor = this.resolver.query(WeatherTypeContract.weatherTypeUri, projection, selection, null, null);
            if (cursor == null) {
                return weatherName;
            }
            if (cursor.moveToFirst()) {
                weatherName = cursor.getString(0);
                return weatherName;
            }
            return weatherName;
        } catch (Exception e) {
            e.printStackTrace();
            return weatherName;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Returns the _id of the row flagged current=1, taking the first one if several match. With no
     * flagged row it falls back to getFirstCityId; an exception gives -1.
     */
    public long getCurrentCityId() {
        long cityId = -1;
        Cursor cursor = null;
        String[] projection = new String[]{"_id", "current"};

        String selection = "current" + "=" + 1;
        try {
            cursor = this.resolver.query(AttentCityContract.attentCityUri, projection, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                cityId = cursor.getLong(0);
            } else {
                cityId = getFirstCityId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            cityId = -1;
        } finally {
            closeCursor(cursor);
        }
        return cityId;

    }

    /**
     * Returns the _id of the row with the smallest sort value, or -1 for an empty table or an
     * error.
     */
    public long getFirstCityId() {
        long cityId = -1;
        Cursor cursor = null;
        String[] projection = new String[]{"_id", "city_id"};
        try {
            cursor = query(AttentCityContract.attentCityUri, projection, null, "sort ASC");
            if (cursor != null && cursor.moveToFirst()) {
                cityId = cursor.getLong(cursor.getColumnIndex("_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            cityId = -1;
        } finally {
            closeCursor(cursor);
        }
        return cityId;

    }

    /**
     * Maps a followed-city _id to its city_id column; -1 when the row is absent or the query
     * fails.
     */
    public long getCityIdById(long id) {
        long cityId = -1;
        Cursor cursor = null;
        String selection = "_id" + "=" + id;
        String[] projection = new String[]{"_id", "city_id"};
        try {
            cursor = this.resolver.query(AttentCityContract.attentCityUri, projection, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                cityId = cursor.getLong(cursor.getColumnIndex("city_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            cityId = -1;
        } finally {
            closeCursor(cursor);
        }
        return cityId;

    }

    /**
     * Returns the _id of the next (next true) or previous city in sort order, wrapping at both ends;
     * -1 when id is not among the cities.
     */
    public long getAdjacentCityId(long id, boolean next) {
        int currentIndex = -1;
        String[] projection = new String[]{"_id", "sort"};

        // The array is sized by a separate count query before this query fills it in sort order,
        // so both queries must see the same number of rows.
        int cityCount = countCities(true);
        long[] cityids = new long[cityCount];
        Cursor cursor = null;
        int index = 0;
        try {
            cursor = this.resolver.query(AttentCityContract.attentCityUri, projection, null, null, "sort ASC");
            while (cursor != null && cursor.moveToNext()) {
                cityids[index] = cursor.getInt(cursor.getColumnIndex("_id"));
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        // next selects the next city, otherwise the previous one; both wrap around
        for (int i = 0; i < cityids.length; i++) {
            // Example: sorted ids {5, 9, 12}. Id 12 with next gives index 3, which wraps to 0 and
            // returns 5; id 5 without next gives index -1, which wraps to 2 and returns 12.
            if (id == cityids[i]) {
                if (next) {
                    int nextCityIndex = i + 1;
                    currentIndex = nextCityIndex < cityCount ? nextCityIndex : 0;
                } else {
                    int lastCityIndex = i - 1;
                    currentIndex = lastCityIndex < 0 ? cityCount - 1 : lastCityIndex;
                }
                break;
            }
        }
        // An id not in the list leaves currentIndex at -1, so the result is -1. A one-city list
        // returns that same city in either direction.
        return (currentIndex >= 0 && currentIndex < cityids.length) ? cityids[currentIndex] : -1;
    }

    /**
     * Builds the summary for one city at the given offset, or returns null when no suitable day is
     * found. An exception before the result object is created also yields null.
     */
    public AttentWeatherInfo buildWeatherInfo(long cityId, float timeZone) {
        // Stored first because getTodayMillis, isDaytime, findTodayIndex, rebaseDates and
        // needsLocationFallback all read this field during the steps below.
        this.timeZone = timeZone;
        AttentWeatherInfo weatherInfo = null;
        List<WeatherDetail> weatherList = null;
        try {
            // The id is narrowed to int here and then widened back to long by queryWeatherList.
            weatherList = queryWeatherList((int) cityId);
            WeatherDetail weatherDetail = null;
            // The exp region uses the earliest-dated row as is, skipping the day/night choice and
            // the date handling below.
            if (RegionUtils.isExpFeature()) {
                if (weatherList == null || weatherList.size() <= 0) {
                    return null;
                }
                weatherDetail = weatherList.get(0);
            } else {
                // Order matters: findTodayIndex sets selectedIndex, which applyTemperatureMode,
                // rebaseDates and sliceFromToday then read.
                findTodayIndex(weatherList);
                weatherList = applyTemperatureMode(weatherList);
                List<WeatherDetail> list = weatherList;
                // For cities whose code isCityInChina rejects, the list is re-dated from today
                // when the stored offset differs from the device offset and some entry is already
                // today. Cities it accepts are cut to start at today's entry instead. Each
                // isLocatedCity call runs its query again.
                if (!isLocatedCity(cityId) && needsLocationFallback(weatherList)) {
                    list = rebaseDates(weatherList);
                }
                List<WeatherDetail> listc = list;
                if (isLocatedCity(cityId)) {
                    listc = sliceFromToday(list);
                }
                if (listc == null || listc.size() == 0) {
                    return null;
                }
                // Scans for the first non-null entry whose date equals today's date at the offset.
                // The float offset is truncated to whole hours, so 5.5 is compared as GMT+5.
                int i = 0;
                while (true) {
                    if (i >= listc.size()) {
                        break;
                    }
                    WeatherDetail weatherDetailc = listc.get(i);
                    if (weatherDetailc == null || !isSameDay((int) timeZone, weatherDetailc)) {
                        i++;
                    } else {
                        weatherDetail = weatherDetailc;
                        break;
                    }
                }
                // No entry dated today means no summary.
                if (weatherDetail == null) {
                    return null;
                }
            }
            // The WeatherDetail getters hold the columns assigned in queryWeatherList, except
            // weatherId, which holds the weather id chosen by applyTemperatureMode.
            weatherInfo = new AttentWeatherInfo();
            weatherInfo.setCurrentTemp(weatherDetail.getCurrentTemp());
            weatherInfo.setDayTemp(weatherDetail.getDayTemp());
            weatherInfo.setDayWeather(weatherDetail.getDayWeather());
            weatherInfo.setNightTemp(weatherDetail.getNightTemp());
            weatherInfo.setWeatherId(weatherDetail.getWeatherId());
        } catch (Exception e) {
            e.printStackTrace();

        }
        return weatherInfo;

    }

    /**
     * Reads all stored days of a city ordered by date ascending. Returns null for cityId <= 0, for no
     * rows or on a query error.
     */
    public List<WeatherDetail> queryWeatherList(long cityId) {
        List<WeatherDetail> list = null;
        Cursor cursor = null;
        if (cityId > 0) {
            Uri uri = AttendUriHolder.getWeatherListUri(String.valueOf(cityId));
            try {
                cursor = this.resolver.query(uri, null, null, null, "date ASC");
                if (cursor != null && cursor.moveToFirst()) {
                    // The list is created before the first row is read, so an exception partway
                    // through returns the rows added so far rather than null.
                    list = new ArrayList();
                    do {
                        WeatherDetail weatherDetail = new WeatherDetail();
                        weatherDetail.setCityId(cursor.getInt(cursor
                                .getColumnIndex("city_id")));
                        weatherDetail.setWeatherId(cursor.getInt(cursor
                                .getColumnIndex("weather_id")));
                        weatherDetail.setDayWeatherId(cursor.getInt(cursor
                                .getColumnIndex("day_weather_id")));
                        weatherDetail.setNightWeatherId(cursor.getInt(cursor
                                .getColumnIndex("night_weather_id")));
                        // The date column becomes the timestamp in milliseconds that
                        // findTodayIndex, isSameDay and rebaseDates compare.
                        weatherDetail.setTimestamp(Long.valueOf(cursor.getLong(cursor
                                .getColumnIndex("date"))));
                        weatherDetail.setCurrentWeather(cursor.getString(cursor
                                .getColumnIndex("current_weather")));
                        weatherDetail.setCurrentTemp(cursor.getString(cursor
                                .getColumnIndex("current_temp")));
                        weatherDetail.setCurrentWindDirect(cursor.getString(cursor
                                .getColumnIndex("current_wind_direct")));
                        weatherDetail.setCurrentWindPower(cursor.getString(cursor
                                .getColumnIndex("current_wind_power")));
                        weatherDetail.setCurrentHumidity(cursor.getString(cursor
                                .getColumnIndex("current_humidity")));
                        weatherDetail.setCurrentUvIndex(cursor.getString(cursor
                                .getColumnIndex("current_uv_index")));
                        weatherDetail.setCurrentUvDesc(cursor.getString(cursor
                                .getColumnIndex("current_uv_desc")));
                        weatherDetail.setDayWeather(cursor.getString(cursor
                                .getColumnIndex("day_weather")));
                        weatherDetail.setDayTemp(cursor.getInt(cursor
                                .getColumnIndex("day_temp")));
                        weatherDetail.setNightWeather(cursor.getString(cursor
                                .getColumnIndex("night_weather")));
                        weatherDetail.setNightTemp(cursor.getInt(cursor
                                .getColumnIndex("night_temp")));
                        list.add(weatherDetail);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursor(cursor);
            }
        }
        return list;
    }

    /**
     * Formats today's millis at the stored offset and each entry's timestamp as yyyy-MM-dd, and
     * records the first entry whose text matches. A null or empty list, or one with no match,
     * leaves selectedIndex unchanged.
     */
    private void findTodayIndex(List<WeatherDetail> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        String today = DateUtils2.formatWithPattern(getTodayMillis(), "yyyy-MM-dd");
        int length = data.size();
        for (int i = 0; i < length; i++) {
            if (today.equals(DateUtils2.formatWithPattern(data.get(i).getTimestamp().longValue(), "yyyy-MM-dd"))) {
                this.selectedIndex = i;
                return;
            }
        }

    }

    /**
     * Current time as DateUtils2 gives it for the offset held in timeZone, so the value depends on
     * the last buildWeatherInfo call.
     */
    public long getTodayMillis() {
        return DateUtils2.getTimeMillisAtOffset(this.timeZone);
    }

    // Today's entry uses the night weather id after dark, every other entry the day weather id
    private List<WeatherDetail> applyTemperatureMode(List<WeatherDetail> data) {
        // A null or empty list gives null. Otherwise the entries are changed in place, so the
        // returned list is the argument itself.
        if (data == null || data.size() == 0) {
            return null;
        }
        int size = data.size();
        for (int i = 0; i < size; i++) {
            WeatherDetail detail = data.get(i);
            boolean isDaytime = isDaytime();
            // Example: with selectedIndex 1 after dark, entry 1 takes its nightWeatherId and
            // entries 0, 2 and onward take their dayWeatherId. With selectedIndex -1 every entry
            // takes the day id. isDaytime is evaluated per entry but only matters at the today
            // index.
            if (i == this.selectedIndex && !isDaytime) {
                // The night weather id comes from night_weather_id, the day id from
                // day_weather_id.
                detail.setWeatherId(detail.getNightWeatherId());
            } else {
                detail.setWeatherId(detail.getDayWeatherId());
            }
            data.set(i, detail);
        }
        return data;
    }

    /**
     * Asks DateUtils2 whether the current millis at the stored offset fall in daytime.
     */
    public boolean isDaytime() {
        long timeMillis = getTodayMillis();
        return DateUtils2.isDaytime(this.context, timeMillis);
    }


    /**
     * True when WeatherUtils.isCityInChina accepts the city's code; a null code from getCityCode
     * is passed on as is.
     */
    private boolean isLocatedCity(long cityId) {
        String cityCode = getCityCode(cityId);
        return WeatherUtils.isCityInChina(this.context, cityCode);
    }

    /**
     * Reads city_code (column 1) from the per-city uri built from cityId; null when there is no
     * row or on error.
     */
    public String getCityCode(long cityId) {
        Cursor cursor = null;
        String[] projection = new String[]{"_id", "city_code"};

        try {
            cursor = this.resolver.query(AttendUriHolder.getCityUri(String.valueOf(cityId)), projection, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(1);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * True only for a non-empty list, a stored offset that differs from
     * DateUtils2.getTimeZoneOffset() under exact float comparison, and at least one entry that
     * DateUtils2.isToday reports as today.
     */
    private boolean needsLocationFallback(List<WeatherDetail> data) {
        return data != null && data.size() > 0
                && timeZone != DateUtils2.getTimeZoneOffset() && !isAllStale(data);

    }

    /**
     * True when no entry is today according to DateUtils2.isToday. A null or empty list returns
     * false, so it does not count as stale.
     */
    private boolean isAllStale(List<WeatherDetail> data) {

        if (data == null || data.size() == 0) {
            return false;
        }
        int size = data.size();
        boolean hasToday = false;
        for (int i = 0; i < size; i++) {
            WeatherDetail detail = data.get(i);
            if (DateUtils2.isToday(this.context, detail.getTimestamp())) {
                hasToday = true;
                break;
            }
        }
        return !hasToday;
    }


    // Reassigns consecutive days, starting today, to the entries from the today index on
    private List<WeatherDetail> rebaseDates(List<WeatherDetail> data) {
        if (data == null || data.size() == 0) {
            return null;
        }
        int size = data.size();
        List<WeatherDetail> newData = new ArrayList();
        int count = 0;
        long todayTimeMills = getTodayMillis();
        // selectedIndex is -1 when no today entry was ever found; the whole list is then rebased,
        // as sliceFromToday keeps the whole list.
        for (int i = Math.max(selectedIndex, 0); i < size; i++) {
            WeatherDetail detail = data.get(i);
            // Each kept entry gets today's millis plus count whole days, computed in long.
            // Example: selectedIndex 2 in a list of 5 keeps entries 2, 3 and 4 with today, today +
            // 86400000 and today + 172800000, giving a list of 3. The entries are the caller's
            // objects, so their timestamps change in the input list too.
            detail.setTimestamp(Long.valueOf((((long) count) * 86400000) + todayTimeMills));
            newData.add(count, detail);
            count++;
        }
        return newData;
    }

    /**
     * Keeps the entries from selectedIndex to the end; for example, index 2 of 5 gives 3 entries.
     * With selectedIndex -1 the input list itself is returned, and null or empty input gives null.
     */
    private List<WeatherDetail> sliceFromToday(List<WeatherDetail> data) {
        if (data == null || data.size() == 0) {
            return null;
        }
        List<WeatherDetail> newData = new ArrayList<>();
        int size = data.size();
        if (this.selectedIndex > -1) {
            for (int index = this.selectedIndex; index < size; index++) {
                newData.add(data.get(index));
            }
            return newData;
        }
        return data;
    }
    /**
     * Compares the year, month and day of the entry's timestamp, read in the device's default
     * zone, with today's date in the GMT offset zone from getOffsetCalendar. The log lines print
     * months zero-based, as Calendar stores them.
     */
    public boolean isSameDay(int timezone,WeatherDetail weatherDetail) {
        long oneDayTime = weatherDetail.getTimestamp();
        Calendar weatherdata = Calendar.getInstance();
        weatherdata.setTimeInMillis(oneDayTime);
        Calendar curdata = getOffsetCalendar(timezone);
        LogUtils.verbose("ExAttentCityDataHelper", "weather data =" + weatherdata.get(Calendar.YEAR)
                + "," + weatherdata.get(Calendar.MONTH) + "," + weatherdata.get(Calendar.DAY_OF_MONTH));
        LogUtils.verbose("ExAttentCityDataHelper", "cur data =" + curdata.get(Calendar.YEAR) + ","
                + curdata.get(Calendar.MONTH) + "," + curdata.get(Calendar.DAY_OF_MONTH));
        return curdata.get(Calendar.YEAR) == weatherdata.get(Calendar.YEAR) &&
                curdata.get(Calendar.MONTH) == weatherdata.get(Calendar.MONTH) &&
                curdata.get(Calendar.DAY_OF_MONTH) == weatherdata.get(Calendar.DAY_OF_MONTH);

    }

    /**
     * Builds a GMT offset id from whole hours: 8 gives "GMT+8", -5 gives "GMT-5" because the minus
     * sign comes from the number itself, and 0 gives "GMT0". TimeZone.getTimeZone falls back to
     * GMT for an id it cannot parse, and the calendar holds the current time in that zone.
     */
    public Calendar getOffsetCalendar(int timezone) {
        String strTimeZone;
        if (timezone > 0) {
            strTimeZone = "GMT+" + timezone;
        } else {
            strTimeZone = "GMT" + timezone;
        }

        LogUtils.verbose("ExAttentCityDataHelper", "int timezone = " + timezone + "strTimeZone = " + strTimeZone);
        TimeZone timeZone = TimeZone.getTimeZone(strTimeZone);
        return Calendar.getInstance(timeZone);
    }

    /**
     * Sends the WEATHER_UPDATE broadcast with the flag as its "location" extra; nothing is waited
     * for or returned.
     */
    public void requestWeatherUpdate(boolean locate) {
        LogUtils.debug("ExAttentCityDataHelper", "requestUpdateWeatherinfo, isNeedLocation = " + locate);
        Intent intent = new Intent("com.oppo.weatherwidget.WEATHER_UPDATE");
        intent.putExtra("location", locate);
        this.context.sendBroadcast(intent);
    }

    /**
     * Returns the _id of the first row flagged location=1, or -1 when there is none or the query
     * fails.
     */
    public long getLocatedCityId() {
        long cityId = -1;
        Cursor cursor = null;
        String[] projection = new String[]{"_id", "location"};

        String selection = "location" + "=" + 1;
        try {
            cursor = this.resolver.query(AttentCityContract.attentCityUri, projection, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                cityId = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cityId = -1;
        } finally {
            closeCursor(cursor);
        }
        return cityId;
    }

}
