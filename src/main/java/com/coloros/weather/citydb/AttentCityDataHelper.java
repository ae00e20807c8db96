/*
 * Reads the followed-city list and single values from the attent city table through the content
 * resolver it inherits from BaseDataHelper. getAllCities walks the rows in ascending sort order
 * and turns each into a LocalCityInfo via buildCity. buildCity may drop a location row: it calls
 * hasOtherCity and can store the show-location-city preference as a side effect. Each query closes
 * its cursor in a finally block and logs any exception, so callers receive a default value instead
 * of an exception.
 */
package com.coloros.weather.citydb;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.coloros.weather.citycontract.LocationUris;
import com.coloros.weather.citydata.WeatherCompatUtils;
import com.coloros.weather.helper.LocalCityInfo;
import com.coloros.weather.util.DebugLog;
import com.coloros.weather.util.WeatherUtils;

import java.util.ArrayList;

import libcore.io.IoUtils;

public class AttentCityDataHelper extends BaseDataHelper {

    /**
     * Stays true in this class, so buildCity always tries to read is_manually_add; it is static
     * and shared by every instance.
     */
    private static boolean manualAddSupported = true;

    public AttentCityDataHelper(Context context) {
        super(context);
    }

    /**
     * Returns the _id (column 0, not city_id) of the lowest-sorted row matching
     * LocationUris.locationZeroClause, or -1 when there is no row or the query fails.
     */
    public long getFirstCityId() {
        long id = -1L;
        String[] projection = new String[]{"_id", "city_id"};
        Cursor cursor = null;

        try {
            cursor = resolver.query(LocationUris.getAttentCityUri(), projection, LocationUris.locationZeroClause, null, "sort ASC");

            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return id;
    }

    /**
     * Reads one row at the cursor's current position without moving it, and returns null when the
     * row is a location city that must stay hidden; getAllCities skips null results.
     */
    private LocalCityInfo buildCity(long id, Cursor cursor) {
        int cityId = cursor.getInt(cursor.getColumnIndex("city_id"));
        String cityName = cursor.getString(cursor.getColumnIndex("city_name"));
        String cityNameEn = cursor.getString(cursor.getColumnIndex("city_name_en"));
        String cityNameTw = cursor.getString(cursor.getColumnIndex("city_name_tw"));
        String cityCode = cursor.getString(cursor.getColumnIndex("city_code"));
        long updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
        int current = cursor.getInt(cursor.getColumnIndex("current"));
        int sort = cursor.getInt(cursor.getColumnIndex("sort"));
        int isUpdated = cursor.getInt(cursor.getColumnIndex("is_updated"));
        String location = cursor.getString(cursor.getColumnIndex("location"));
        String timeZone = cursor.getString(cursor.getColumnIndex("time_zone"));
        // Any stored value other than 1, including 0 or a null read as 0, gives false here.
        boolean valid = (cursor.getInt(cursor.getColumnIndex("valid")) == 1) ? true : false;

        String address = cursor.getString(cursor.getColumnIndex("full_address"));
        // A row with an empty or null full_address counts as valid whatever its valid column
        // holds.
        if (TextUtils.isEmpty(address)) {
            valid = true;
        }

        // Stays 1 when the column read throws (for example on a missing column), so such a row is
        // never hidden by the check below.
        int isManuallyAdd = 1;
        if (manualAddSupported) {
            try {
                isManuallyAdd = cursor.getInt(cursor.getColumnIndex("is_manually_add"));
            } catch (Exception e) {
                DebugLog.debug("AttentCityDataHelper", " isManuallyAdd query Exception");
            }
        }

        // a location city that was not added by hand stays hidden while other cities exist
        if ("1".equals(location) && !WeatherUtils.isShowLocationCity(context) && isManuallyAdd != 1) {
            // With no other city, the preference is saved as true, so later calls skip the hiding
            // branch and this row is kept now.
            if (!hasOtherCity()) {
                DebugLog.debug("AttentCityDataHelper", "since there is no other attend city so we should show the location city");
                WeatherUtils.saveShowLocationCity(context, true);
            } else {
                DebugLog.debug("AttentCityDataHelper", "don`t add location city to list");
                return null;
            }
        }

        LocalCityInfo city = new LocalCityInfo((int) id, cityId, cityName, cityNameEn, cityNameTw, cityCode, updateTime, current, sort, isUpdated, location, timeZone, valid, address);
        // attent_city has no in-China column: the city table (area) tells it by city code, as the
        // update service decides which weather source serves the city.
        city.setCityInChina(com.coloros.weather.service.util2.WeatherUtils.isCityInChina(context, cityCode) ? "1" : "0");

        // The locale column is read only when WeatherCompatUtils.isOldService() is false.
        if (!WeatherCompatUtils.isOldService()) {
            city.setLocalLanguage(cursor.getString(cursor.getColumnIndex("locale")));
        }

        return city;
    }

    /**
     * Returns null, not an empty list, when the query yields no rows or throws. If an exception is
     * thrown partway through, the cities gathered so far are returned.
     */
    public ArrayList<LocalCityInfo> getAllCities() {
        ArrayList<LocalCityInfo> cities = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(LocationUris.getAttentCityUri(), null, LocationUris.sortFilter, null, "sort ASC");
            if (cursor != null && cursor.moveToFirst()) {
                cities = new ArrayList<>();
                do {
                    // _id is read as an int and widened to long, then narrowed back to int inside
                    // buildCity.
                    long id = cursor.getInt(cursor.getColumnIndex("_id"));
                    LocalCityInfo city = buildCity(id, cursor);
                    if (city != null) {
                        cities.add(city);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return cities;
    }

    /**
     * Falls back to the string "8" when no row has this _id or the query fails; a stored null is
     * returned as null.
     */
    public String getTimeZone(long id) {
        Cursor cursor = null;
        String[] projection = new String[]{"time_zone"};
        String timeZone = "8";
        try {
            cursor = resolver.query(LocationUris.getAttentCityUri(), projection, "_id = ?", new String[]{String.valueOf(id)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                timeZone = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return timeZone;
    }

    /**
     * Returns -2 when no row matches LocationUris.locationOneSortFilter, which keeps it distinct
     * from the -1 that getFirstCityId uses.
     */
    public long getLocationCityId() {
        long id = -2L;
        String[] projection = new String[]{"_id"};
        Cursor cursor = null;
        try {
            cursor = resolver.query(LocationUris.getAttentCityUri(), projection, LocationUris.locationOneSortFilter, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return id;
    }

    /**
     * True as soon as at least one row matches LocationUris.locationZeroSortFilter. Only the
     * existence of a row is checked, not the number of rows.
     */
    public boolean hasOtherCity() {
        boolean hasOtherCity = false;
        Cursor cursor = null;
        try {
            cursor = resolver.query(LocationUris.getAttentCityUri(), null, LocationUris.locationZeroSortFilter, null, "sort ASC");
            hasOtherCity = (cursor != null && cursor.moveToFirst()) ? true : false;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasOtherCity;
    }
}
