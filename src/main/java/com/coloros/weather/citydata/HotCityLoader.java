/*
 * Reads the hot-city table through the content resolver and splits its rows into two lists
 * according to the integer in the remark column. updateHotCities does no work and reports success
 * at once, so the hot-city list is never refreshed from elsewhere by this class. searchCities
 * ignores its arguments and always returns the result of a fresh query, built from the same fixed
 * column order the projection declares.
 */
package com.coloros.weather.citydata;

import android.content.Context;
import android.database.Cursor;

import com.coloros.weather.citycontract.LocationUris;
import com.coloros.weather.helper.CityAddMediator;
import com.coloros.weather.helper.HotCityHelper;
import com.coloros.weather.helper.LocalCityInfo;
import com.coloros.weather.util.DebugLog;

import java.util.ArrayList;

public class HotCityLoader extends HotCityHelper {

    /**
     * Kept from the constructor and used only to get the content resolver.
     */
    private Context context;

    @Override
    public void updateHotCities(String cityCode, String language, CityAddMediator.CityAddCallback callback) {
        if(callback != null){
            callback.onUpdateResult(true);
        }
    }

    /**
     * Both lists stay null when the cursor is null or empty, so callers must handle null lists.
     * Any exception, such as a remark that is not an integer, is logged and ends the loop, and the
     * rows gathered so far are returned. The cursor is closed in every case.
     */
    private CityAddMediator.CityLists loadHotCities() {
        ArrayList<LocalCityInfo> hotCityList = null;
        ArrayList<LocalCityInfo> normalCityList = null;
        Cursor cursor = null;
        try {
            // Values are read below by fixed index 0 to 12, so the order of this array must match
            // those reads.
            String[] projection = new String[]{"_id", "city_id",
                    "city_name", "city_name_en",
                    "city_name_tw", "city_code",
                    "update_time", "current",
                    "sort", "is_updated",
                    "location", "time_zone",
                    "remark"};
            // Ascending _id keeps each list in table order.
            String sortOrder = "_id asc";
            cursor = context.getContentResolver().query(LocationUris.getHotCityUri(), projection, null, null, sortOrder);
            if (cursor != null && cursor.moveToFirst()) {
                hotCityList = new ArrayList<>();
                normalCityList = new ArrayList<>();
                do {
                    int _id = cursor.getInt(0);
                    int cityId = cursor.getInt(1);
                    String cityName = cursor.getString(2);
                    String cityNameEn = cursor.getString(3);
                    String cityNameZhtw = cursor.getString(4);
                    String locationKey = cursor.getString(5);
                    long lastUpdateTime = cursor.getLong(6);
                    int isCurrent = cursor.getInt(7);
                    int sort = cursor.getInt(8);
                    int isUpdated = cursor.getInt(9);
                    String isLocation = cursor.getString(10);
                    String timeZone = cursor.getString(11);
                    // Integer.parseInt throws on a null or non-numeric remark, which leaves the
                    // rest of the rows unread.
                    int isHotCity = Integer.parseInt(cursor.getString(12));
                    LocalCityInfo cityInfo = new LocalCityInfo(_id, cityId, cityName, cityNameEn, cityNameZhtw, locationKey, lastUpdateTime, isCurrent, sort, isUpdated, isLocation, timeZone);
                    if (isHotCity != 1) {
                        hotCityList.add(cityInfo);
                    } else {
                        normalCityList.add(cityInfo);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            DebugLog.debug("query hot citys error:" + ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The wrapper is always returned, even when both of its lists are null.
        CityAddMediator.CityLists cityLists = new CityAddMediator.CityLists();
        cityLists.hotCities = hotCityList;
        cityLists.normalCities = normalCityList;
        return cityLists;
    }

    @Override
    public CityAddMediator.CityLists searchCities(String cityStr, String language) {
        return loadHotCities();
    }

    public HotCityLoader(Context context) {
        super(context);
        this.context = context;
    }
}
