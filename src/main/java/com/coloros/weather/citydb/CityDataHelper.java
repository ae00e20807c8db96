/*
 * Writes to the attent city table and reads single values from it, all through the inherited
 * content resolver. New rows always receive the next sort value, computed as getMaxSort() + 1.
 * addCity reuses an existing row that has the same city code and otherwise inserts a new one,
 * using a cached flag that decides whether is_manually_add is written. ensureLocationCity inserts
 * a placeholder location row when none is visible, then resortAttendCities moves that row to sort
 * 0 and shifts the other rows down. Most reads catch exceptions and return a default value.
 */
package com.coloros.weather.citydb;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.coloros.weather.R;
import com.coloros.weather.citycontract.LocationUris;
import com.coloros.weather.helper.LocalCityInfo;
import com.coloros.weather.helper.WeatherDataManager;
import com.coloros.weather.util.DebugLog;
import com.coloros.weather.util.WeatherUtils;
import com.coloros.weather.weatherservice.router.RouterDelegate;

import java.util.ArrayList;
import java.util.List;

import libcore.io.IoUtils;

public class CityDataHelper extends BaseDataHelper {
    /**
     * Static, so a value set through any instance affects inserts made by every instance;
     * insertAttendCity sets it before each insert.
     */
    protected static boolean manualAddEnabled = true;
    protected String[] cityProjection = {"_id", "city_name", "city_pinyin", "city_name_zhtw", "city_province", "city_province_zhtw", "city_province_english", "city_country", "city_country_english", "city_country_zhtw", "city_inchina", "time_zone", "city_code"};
    private WeatherInfoDataHelper store;

    public CityDataHelper(Context context) {
        super(context);
        this.store = new WeatherInfoDataHelper(context);
    }

    /**
     * Builds the row from the city and appends it at the end of the sort order. It returns the new
     * row id taken from the returned URI, or 0 when the insert returns no URI or a URI with fewer
     * than two path segments.
     */
    public long insertCity(LocalCityInfo city, boolean isLocation) {
        long id = 0;
        String locationFlag = isLocation ? "1" : "0";
        // getMaxSort gives -1 for an empty table, so the first city gets sort 0; if the largest
        // sort is 4, the new row gets 5.
        int sort = getMaxSort() + 1;
        ContentValues values = new ContentValues();

        values.put("city_name", city.getCityName());
        values.put("city_name_en", city.getCityNameEnValue());
        values.put("city_code", city.getLocationKey());
        values.put("city_id", city.getCityId());
        values.put("time_zone", city.getTimeZone());

        values.put("city_name_en", city.getCityNameEnValue());
        values.put("province_en", city.getProvinceNameEn());
        values.put("country_en", city.getCountryNameEn());
        values.put("locale", city.getLocalLanguage());
        values.put("timezone_name", city.getTimeZoneIdValue());

        // ContentValues.put replaces earlier entries, so the city_name_en value settled below is
        // the one stored.
        String cityNameEn = city.getCityNameEnValue();
        String locale = city.getLocalLanguage();
        // For locale zh_cn (any case) the first letter is capitalised: "paris" becomes "P" plus
        // "aris" (replaceFirst drops the first word character), which gives "Paris".
        if (locale != null && !(locale.equals("")) && locale.equalsIgnoreCase("zh_cn") && !TextUtils.isEmpty(cityNameEn)) {
            cityNameEn = cityNameEn.substring(0, 1).toUpperCase() + cityNameEn.replaceFirst("\\w", "");
            values.put("city_name_en", cityNameEn);
        } else {
            values.put("city_name_en", cityNameEn);
        }
        values.put("city_name_tw", city.getCityNameTwValue());

        values.put("update_time", System.currentTimeMillis());
        values.put("location", locationFlag);

        // is_manually_add is sent only while the static flag is on, so the insert never names that
        // column when the flag is off.
        if (manualAddEnabled) {
            values.put("is_manually_add", 1);
        }
        values.put("sort", sort);

        // The id is the second path segment; a URI with segments [table, 12] yields 12, and a
        // non-numeric segment throws NumberFormatException, which is not caught here.
        Uri uri = resolver.insert(LocationUris.getAttentCityUri(), values);
        if (uri != null) {
            List<String> segments = uri.getPathSegments();
            if (segments != null && segments.size() > 1) {
                id = Long.parseLong(segments.get(1));
            }
        }
        return id;
    }

    /**
     * Counts every row in the attent city table with no selection, and returns 0 when the query
     * fails.
     */
    public int getCityCount(boolean includeLocation) {
        Cursor cursor = null;
        String[] projection = {"_id"};
        int count = 0;
        try {
            cursor = resolver.query(LocationUris.getAttentCityUri(), projection, null, null, "sort ASC");
            if (cursor != null)
                count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return count;
    }

    /**
     * Mutates the caller's ContentValues: it overwrites update_time, sort and location before the
     * insert, and returns the new id or -1 on failure.
     */
    public long insertValues(ContentValues contentValues, boolean isLocation) {
        int sort = getMaxSort() + 1;
        String locationFlag = isLocation ? "1" : "0";
        contentValues.put("update_time", 0);
        contentValues.put("sort", sort);
        contentValues.put("location", locationFlag);
        Uri uri = resolver.insert(LocationUris.getAttentCityUri(), contentValues);
        long id;
        if (uri != null) {
            List<String> segments = uri.getPathSegments();
            if (segments != null && segments.size() > 1) {
                id = Long.parseLong(segments.get(1));
                return id;
            }
        }
        id = -1L;
        return id;
    }

    /**
     * Sends an update with empty values to the current-city URI for this id; negative ids,
     * including the -1 failure value, are skipped.
     */
    public void touchCity(long id) {
        if (id >= 0) {
            Uri uri = LocationUris.getCurrentCityUri(id);
            ContentValues values = new ContentValues();
            resolver.update(uri, values, null, null);
        }
    }

    /**
     * An empty or null code returns -1 without a query. Otherwise the code is bound as a selection
     * argument, ANDed with LocationUris.sortFilter, and the _id of the first matching row is
     * returned.
     */
    public long getCityIdByCode(String cityCode) {
        long id = -1;
        if (!TextUtils.isEmpty(cityCode)) {
            String[] projection = new String[]{"_id"};
            Cursor cursor = null;
            StringBuilder where = new StringBuilder();
            where.append("city_code").append("=?").append(" and ").append(LocationUris.sortFilter);
            try {
                cursor = resolver.query(LocationUris.getAttentCityUri(), projection, where.toString(), new String[]{cityCode}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getLong(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(cursor);
            }
        }
        return id;
    }

    /**
     * Returns -2 when no row matches LocationUris.locationOneSortFilter or the query fails.
     */
    public long getLocationCityId() {
        long id = -2;
        Cursor cursor = null;
        String[] projection = new String[]{"_id"};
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
     * True when at least one row matches LocationUris.locationOneSortFilter; only city_code is
     * projected because only the count is used.
     */
    public boolean hasVisibleLocation() {
        Cursor cursor = null;
        boolean result = false;
        String[] projection = new String[]{"city_code"};
        try {
            cursor = resolver.query(LocationUris.getAttentCityUri(), projection, LocationUris.locationOneSortFilter, null, null);
            if (cursor != null) {
                result = cursor.getCount() > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Gives -1 for an empty table or a failed query, so that getMaxSort() + 1 starts numbering at
     * 0.
     */
    public int getMaxSort() {
        return getSortExtreme(true);
    }

    /**
     * Skips the query when getCityCount reports no rows, and otherwise runs an aggregate
     * projection such as MAX(sort) over all rows. Any failure gives -1.
     */
    private int getSortExtreme(boolean max) {
        int sort = -1;
        int count = getCityCount(false);
        String option = max ? "MAX(" : "MIN(";
        if (count >= 1) {
            Cursor cursor = null;
            String keyword = option + "sort" + ")";
            try {
                cursor = resolver.query(LocationUris.getAttentCityUri(), new String[]{keyword}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // The aggregate expression itself is used as the column name, so the lookup
                    // must use exactly the same string as the projection.
                    sort = cursor.getInt(cursor.getColumnIndex(keyword));
                } else {
                    sort = -1;
                }
            } catch (Exception e) {
                sort = -1;
            } finally {
                IoUtils.closeQuietly(cursor);
            }
        }
        return sort;
    }

    /**
     * Builds one update for each row in ascending sort order and applies them together in one
     * batch after the cursor is closed. Example: with the location row at sort 3 and other rows at
     * 0, 1 and 2, the others become 1, 2 and 3 and the location row becomes 0. When there is no
     * location row, the id is -2, no row matches, and every row with a non-negative sort is
     * shifted.
     */
    public void resortAttendCities() {
        long localId = getLocationCityId();
        Cursor cursor = null;
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        DebugLog.info("CityDataHelperImpl", "resortAttendCityAfterLocale() localId = " + localId);
        try {
            cursor = resolver.query(LocationUris.getAttentCityUri(), null, null, null, "sort ASC");
            if (cursor != null && cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex("_id");
                int sortIndex = cursor.getColumnIndex("sort");
                do {
                    long id = cursor.getLong(idIndex);
                    long sort = cursor.getLong(sortIndex);
                    DebugLog.info("CityDataHelperImpl", "id = " + id);
                    DebugLog.info("CityDataHelperImpl", "sort = " + sort);
                    Uri uri = ContentUris.withAppendedId(LocationUris.getAttentCityUri(), id);
                    ContentValues values = new ContentValues();
                    // the location city moves to the top, all others shift down by one
                    if (id == localId) {
                        values.put("sort", 0);
                    } else {
                        // A row with a negative sort keeps its value; its update carries empty
                        // values.
                        if (sort >= 0) {
                            values.put("sort", sort + 1);
                        }
                    }
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri);
                    builder.withValues(values);
                    operations.add(builder.build());
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
        }

        // Failures of the batch are only logged, and the list is cleared in every case.
        try {
            resolver.applyBatch(RouterDelegate.providerAuthority, operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } finally {
            operations.clear();
        }

    }

    /**
     * Writes the static field, so the change applies to every instance of the class.
     */
    public void setManualAddEnabled(boolean manualAddEnabled) {
        this.manualAddEnabled = manualAddEnabled;
    }

    /**
     * Returns -1 for a null city. An existing row with the same location key is reused; a result
     * of 0 or -1 (not found) leads to an insert.
     */
    public long addCity(LocalCityInfo city) {
        long id = -1;
        if (city != null) {
            id = getCityIdByCode(city.getLocationKey());
            if (id <= 0) {
                id = insertAttendCity(city);
            }
        }
        return id;
    }

    /**
     * Returns true only when a placeholder was inserted. When a visible location row already
     * exists, only the WeatherDataManager cache is invalidated and false is returned.
     */
    public boolean ensureLocationCity() {
        boolean result = false;
        boolean hasVisibleLocation = hasVisibleLocation();
        DebugLog.debug("CityDataHelperImpl", "hasVisibleLocation:" + hasVisibleLocation);
        if (hasVisibleLocation) {
            WeatherDataManager.getInstance(context).invalidateCache();
        } else {
            String locationCity = context.getString(R.string.get_location_dialog_title);
            ContentValues values = new ContentValues();
            values.put("city_id", -1);
            values.put("city_name", locationCity);
            values.put("city_code", "");
            values.put("update_time", 0);
            values.put("sort", 0);
            values.put("location", true);
            values.put("time_zone", -1);
            // insertValues overwrites the sort of 0 put above with the maximum sort plus one, and
            // overwrites location with "1".
            long id = insertValues(values, true);
            // Runs even when the insert failed; it moves the new location row to sort 0 and shifts
            // the other rows down by one.
            resortAttendCities();
            if (id > -1) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Sets the static flag from the cached column check before inserting, so is_manually_add is
     * written only when the flag reads 1.
     */
    private long insertAttendCity(LocalCityInfo city) {
        setManualAddEnabled(getManualAddFlag() == 1);
        long id = insertCity(city, false);
        touchCity(id);
        return id;
    }

    /**
     * Caches the result in the "data" preferences: -1 means not yet checked, and after the first
     * check 1 or 0 is stored and returned on every later call.
     */
    private int getManualAddFlag() {
        SharedPreferences editorSP = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        int hasIsManuallyAdd = -1;
        try {
            hasIsManuallyAdd = editorSP.getInt("if_has_is_manually_add_in_database", -1);
        } catch (Exception e) {
            DebugLog.debug("CityDataHelperImpl", "get hasIsManuallyAdd SP exception");
        }
        DebugLog.debug("CityDataHelperImpl", "handleIfHasIsManuallyAddInDatabase hasIsManuallyAdd = " + hasIsManuallyAdd);
        // A failed read also leaves -1, so the column check runs again and its result is stored.
        if (hasIsManuallyAdd == -1) {
            hasIsManuallyAdd = WeatherUtils.hasManuallyAddColumn(context) ? 1 : 0;
            SharedPreferences.Editor editor = editorSP.edit();
            editor.putInt("if_has_is_manually_add_in_database", hasIsManuallyAdd);
            editor.apply();
        }
        return hasIsManuallyAdd;
    }

    /**
     * Returns the city_code of the lowest-sorted row matching LocationUris.locationOneClause, or
     * an empty string when there is no row or the query fails.
     */
    public String getLocaleCityCode() {
        String cityCode = "";
        Cursor cursor = null;
        try {
            cursor = resolver.query(LocationUris.getAttentCityUri(), null, LocationUris.locationOneClause, null, "sort ASC");
            if (cursor != null && cursor.moveToFirst()) {
                cityCode = cursor.getString(cursor.getColumnIndex("city_code"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DebugLog.debug("CityDataHelperImpl", "getLocaleCityCode id = " + cityCode);
        return cityCode;
    }

    /**
     * Deletes through the V2 URI the rows whose selection is "location=1 and sort=-1", and returns
     * the number of rows removed, or 0 when the call throws.
     */
    public int deleteLocationCity() {
        int row = 0;
        try {
            StringBuilder where = new StringBuilder();
            where.append("location").append("=").append("1").append(" and ").append("sort").append("=").append(-1);
            row = resolver.delete(LocationUris.getAttentCityV2Uri(), where.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }
}
