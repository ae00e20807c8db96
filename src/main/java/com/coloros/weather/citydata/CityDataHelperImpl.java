/*
 * Extends CityDataHelper with the local-database work for cities, using the resolver, context,
 * cityProjection and manualAddEnabled members it inherits. insertCity turns a LocalCityInfo into a
 * row in the followed-city table and returns the new row id parsed from the inserted URI.
 * queryCities gets a LIKE filter from CityFilterBuilder, runs it against the area table and maps
 * each row through cursorToCity. The location key read here as city_code is the same value
 * insertCity writes back as city_code and AdvertisementLoader puts into its URL.
 */
package com.coloros.weather.citydata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.coloros.weather.citycontract.AreaUris;
import com.coloros.weather.citycontract.LocationUris;
import com.coloros.weather.helper.LocalCityInfo;
import com.coloros.weather.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import libcore.io.IoUtils;

public class CityDataHelperImpl extends com.coloros.weather.citydb.CityDataHelper {

    public CityDataHelperImpl(Context context) {
        super(context);
    }

    @Override
    public long insertCity(LocalCityInfo info, boolean isLocation) {
        long newId = 0;
        // The location column is stored as the text "1" or "0", not as an integer.
        String isLocationStr = "0";
        if (isLocation) {
            isLocationStr = "1";
        }
        // One more than the value getMaxSort returns, so the new city sorts after every existing
        // one.
        int sort = getMaxSort() + 1;
        // Insert the new row, returning the primary key value of the new row
        ContentValues newValues = new ContentValues();
        newValues.put("city_name", info.getCityName());
        newValues.put("city_code", info.getLocationKey());
        newValues.put("city_id", info.getCityId());
        newValues.put("time_zone", info.getTimeZone());
        // reformat the English city name when the local language is zh_cn
        String cityNameEn = info.getCityNameEnValue();
        String localLanguage = info.getLocalLanguage();
        if (localLanguage != null && !localLanguage.equals("") && info.getLocalLanguage().equalsIgnoreCase("zh_cn")
                && !TextUtils.isEmpty(cityNameEn)) {
            // Only for a zh_cn locale. The first character is uppercased and replaceFirst drops
            // the first word character, so "beijing" becomes "B" + "eijing" = "Beijing".
            newValues.put("city_name_en", cityNameEn.substring(0, 1).toUpperCase() + cityNameEn.replaceFirst("\\w", ""));
        } else {
            newValues.put("city_name_en", cityNameEn);
        }
        newValues.put("city_name_tw", info.getCityNameTwValue());
        newValues.put("update_time", System.currentTimeMillis());
        newValues.put("location", isLocationStr);
        // When manual adding is off the column is left out entirely, so the row gets whatever
        // default the provider applies.
        if (manualAddEnabled) {
            newValues.put("is_manually_add", 1);
        }
        newValues.put("sort", sort);
        Uri cityUri = resolver.insert(LocationUris.getAttentCityUri(), newValues);
        if (cityUri != null) {
            List<String> segments = cityUri.getPathSegments();
            if (segments != null && segments.size() > 1) {
                newId = Long.parseLong(segments.get(1));
            }
        }
        return newId;
    }

    /**
     * A null or blank query gives a null selection, which ContentResolver treats as no filter, so
     * every area row is returned. Any exception is logged and whatever rows were already mapped
     * are returned. The cursor is closed in every case.
     */
    public List<LocalCityInfo> queryCities(String cityStr) {
        ArrayList<LocalCityInfo> cityList = new ArrayList<LocalCityInfo>();
        String selection = CityFilterBuilder.buildCityQuery(cityStr, context);
        Cursor cursor = null;
        try {
            Uri uri = AreaUris.getAreaUri();
            cursor = resolver.query(uri, cityProjection, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                // Rows are read by position in cursor order. add(i, info) at index i simply
                // appends, so the list keeps the provider's order.
                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);
                    LocalCityInfo info = cursorToCity(cursor);
                    cityList.add(i, info);
                }
            }
        } catch (Exception exception) {
            DebugLog.error("CityDataHelperImpl", "getCityListWithFilter Exception");
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return cityList;
    }

    /**
     * Columns are looked up by name, so the cursor must carry every column read here. Only the _id
     * read is guarded: if it fails, a warning is logged and the city id is left at LocalCityInfo's
     * default.
     */
    public LocalCityInfo cursorToCity(Cursor cursor) {
        LocalCityInfo info = new LocalCityInfo();

        try {
            info.setCityId(cursor.getInt(cursor.getColumnIndex("_id")));
        } catch (Exception e) {
            DebugLog.warn("CityDataHelperImpl", "Exception cursor.getInt area id");
        }
        info.setCityName(cursor.getString(cursor.getColumnIndex("city_name")));
        info.setCityPinyin(cursor.getString(cursor.getColumnIndex("city_pinyin")));
        info.setCityNameTw(cursor.getString(cursor.getColumnIndex("city_name_zhtw")));
        info.setProvinceName(cursor.getString(cursor.getColumnIndex("city_province")));
        info.setProvinceNameTw(cursor.getString(cursor.getColumnIndex("city_province_zhtw")));
        info.setProvinceNameEn(cursor.getString(cursor.getColumnIndex("city_province_english")));
        info.setCountryName(cursor.getString(cursor.getColumnIndex("city_country")));
        info.setCountryNameEn(cursor.getString(cursor.getColumnIndex("city_country_english")));
        info.setCountryNameTw(cursor.getString(cursor.getColumnIndex("city_country_zhtw")));
        info.setCityInChina(cursor.getString(cursor.getColumnIndex("city_inchina")));
        info.setTimeZone(cursor.getString(cursor.getColumnIndex("time_zone")));
        // city_code becomes the location key, which later identifies the city in inserts and in ad
        // URLs.
        info.setLocationKey(cursor.getString(cursor.getColumnIndex("city_code")));
        return info;

    }

}
