/*
 * Turns a reported province, city and coordinate fix into the device's location city and records
 * it in the attended-city provider. A request goes through resolveLocationCityId, which tries the
 * local city table, then an existing matching location row, then a geo lookup, then a
 * name-and-coordinate lookup. Each path that writes builds ContentValues and passes them to
 * updateLocalCity, which reconciles them with the current location row. The -1, 0 or 1 result is
 * finished by endWithResult for callback callers or by endLocalAttendResult for callers that want
 * ids; both broadcast it and may request a weather download. The shared latitude and longitude
 * fields carry the fix from resolution to the statistics report, and sLocationChange is raised
 * whenever updateLocalCity runs.
 */
package com.coloros.weather.service.logic.location;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.coloros.weather.service.AppResources;
import com.coloros.weather.service.util.RegionUtils;
import com.coloros.weather.service.data.AttendCityDataHelper;
import com.coloros.weather.service.data.CityDataHelper;
import com.coloros.weather.service.model.CityWeather;
import com.coloros.weather.service.logic.LocationLookup;
import com.coloros.weather.service.logic.PreferenceStore;
import com.coloros.weather.service.logic.weather.CityInfo2;
import com.coloros.weather.service.provider.AttendUriHolder;
import com.coloros.weather.service.provider.contract.AttentCityContract;
import com.coloros.weather.service.util2.LogUtils;
import com.coloros.weather.service.util2.StatisticsUtils;
import com.coloros.weather.service.util2.WeatherUtils;

import java.util.List;

/**
 * A single shared instance holds the provider, the two data helpers and the last fix handed to
 * resolveLocationCityId.
 */
public class GetLocationLogic {
    private static GetLocationLogic sInstance = null;
    private Context context;
    private ContentResolver contentResolver;
    private CityDataHelper cityQueryDao;
    private AttendCityDataHelper attendCityDao;
    /**
     * Set by resolveLocationCityId and read by updateLocalCity only for the statistics report, so
     * they must be set before any write path runs.
     */
    private double longitude;
    private double latitude;

    /**
     * Public flag. It is reset to false when the singleton is built and set to true at the start
     * of every updateLocalCity call, even when that call changes nothing or fails.
     */
    public static boolean sLocationChange = false;

    /**
     * Lazily creates the singleton with the first Context it receives. Context arguments of later
     * calls are ignored, and the stored Context serves the provider, preferences, strings and
     * broadcasts.
     */
    public static synchronized GetLocationLogic getInstance(Context context) {
        synchronized (GetLocationLogic.class) {
            if (sInstance == null) {
                sInstance = new GetLocationLogic(context);
            }
            return sInstance;
        }
    }

    private GetLocationLogic(Context context) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
        this.attendCityDao = new AttendCityDataHelper(context);
        this.cityQueryDao = new CityDataHelper(context);
        sLocationChange = false;
        LogUtils.info("SGetLocationLogic", "GetLocationLogic: sLocationChange = false");
    }

    /**
     * Entry point for callers that want a callback. It resolves with weatherAppLocation false,
     * then hands the code to endWithResult, which reports it with the default row id, broadcasts
     * it tagged with jobId and may start a weather download.
     */
    public void requestLocation(String province, String city, double latitude, double longitude, String countryCode, AutoGetLocationService.LocationResultCallback callback, int jobId) {
        int result = resolveLocationCityId(province, city, latitude, longitude, countryCode, false);
        endWithResult(result, callback, jobId);
    }

    /**
     * Resolves with weatherAppLocation true and returns {result, location row id}; the id is -1
     * when result is -1. Unlike requestLocation, it broadcasts with job id -1 and takes no
     * callback.
     */
    public int[] getLocalCityIds(String province, String city, double latitude, double longitude, String countryCode) {
        LogUtils.info("SGetLocationLogic", "getLocalId begin");
        return endLocalAttendResult(resolveLocationCityId(province, city, latitude, longitude, countryCode, true));
    }

    /**
     * Synchronized because the latitude and longitude fields are written here and read later
     * inside updateLocalCity for reporting. Result codes: -1 failed, 0 the city was already
     * current, 1 a new location city was written. Order: local city table first, then an existing
     * location row matching "province-city", then the geo lookup, then the server lookup.
     */
    private synchronized int resolveLocationCityId(String province, String city, double latitude, double longitude, String countryCode, boolean weatherAppLocation) {
        int result;
        this.longitude = longitude;
        this.latitude = latitude;
        // In exp mode (RegionUtils.isExpFeature() true) this returns -1, so attendCityById yields
        // -1 and resolution moves on to the provider and geo steps.
        long localCityId = getExactCityId(province, city);
        result = attendCityById(localCityId, weatherAppLocation);
        // Only a failed local match (-1) goes on; 0 (already current) and 1 (written) return
        // directly.
        if (result == -1) {
            Cursor cursor = null;
            String fullAddress = province + "-" + city;
            try {
                // Prefix match: for fullAddress "P-C" the pattern "P-C%" also matches rows saved
                // by fetchCityFromServer as "P-C:countryCode". Both location and valid must be
                // "1".
                cursor = this.contentResolver.query(AttentCityContract.attentCityUri, new String[]{"location", "city_name"}, "full_address like ? AND location = ? AND valid = ?", new String[]{fullAddress + "%", "1", "1"}, null);
                // A valid location city with this address already exists, so there is nothing to resolve.
                if (cursor != null && cursor.moveToFirst()) {
                    // Returns 0, so callers treat the city as already current.
                    return 0;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Coordinates are tried first. The name-based server lookup runs only when this
            // returns null, or when it returns a CN result outside exp mode.
            CityInfo2 cityInfo = LocationLookup.findLocationByGeo(latitude, longitude);
            if (cityInfo != null) {
                // A non-CN source, or any source in exp mode, uses the geo result directly: the
                // raw fix is sent on and the result is saved through saveCityInfo.
                if (!"CN".equalsIgnoreCase(cityInfo.sourceKey) || RegionUtils.isExpFeature()) {
                    NetworkLocationFetcher.sendRawLocation(latitude, longitude, cityInfo.adcode, cityInfo.provinceName, cityInfo.addressLine, null, null);
                    result = saveCityInfo(cityInfo, weatherAppLocation);
                } else {
                    // result is still -1 here, so a failed server lookup makes the whole call
                    // return -1.
                    result = fetchCityFromServer(province, city, countryCode, latitude, longitude, result, fullAddress, weatherAppLocation);
                }
            } else {
                result = fetchCityFromServer(province, city, countryCode, latitude, longitude, result, fullAddress, weatherAppLocation);
            }
        }
        return result;
    }

    /**
     * Writes a placeholder row with city_id Integer.MAX_VALUE and valid = 1, carrying cityName as
     * city_code and "8" as time_zone. On failure it returns the incoming result unchanged, which
     * is -1 from resolveLocationCityId.
     */
    private int fetchCityFromServer(String province, String cityName, String sourceKey, double latitude, double longitude, int result, String fullAddress, boolean weatherAppLocation) {
        CityInfo2 cityInfo = LocationLookup.findLocationByNamesAndCoords(province, cityName, sourceKey, latitude, longitude);
        if (cityInfo != null) {
            // Field mapping: districtName becomes city_name, addressLine the English name and
            // countryCode the traditional name. The "" concatenation turns a null cityName into
            // the string "null" for city_code.
            insertCityWithValid(Integer.MAX_VALUE, cityInfo.districtName, cityInfo.addressLine, cityInfo.countryCode, cityInfo.cityName + "", "8", cityInfo.useGps, fullAddress + ":" + sourceKey, weatherAppLocation);
            // Reports 1 whatever insertCityWithValid returns, because its boolean is not checked.
            result = 1;
        } else {
            LogUtils.warn("northwind weather server get city id error! cityid = 0");
        }
        return result;
    }

    /**
     * Saves a geo lookup result. With no local-table match it returns -1 when cityInfo.cityName is
     * empty, 0 when an attended city already matches that cityName, and 1 after inserting a new
     * row. When the local table matches, the code from attendCityWithFallback is returned instead.
     */
    private int saveCityInfo(CityInfo2 cityInfo, boolean weatherAppLocation) {
        String superCity = cityInfo.districtName;
        String cityNameEn = cityInfo.addressLine;
        String city_timezone = cityInfo.locationKey;
        String country_code_key = cityInfo.sourceKey;
        String localcityNameZh = superCity;
        String super_city_en = cityNameEn;
        // Names may come as "superCity/city" pairs.
        if (localcityNameZh.contains("/")) {
            // Example: "A/B" gives superCity "A" and local name "B". "A/" splits into one element,
            // because String.split drops trailing empty strings, giving superCity "A" and an empty
            // local name. Three or more parts leave both names unchanged.
            String[] cityArr = localcityNameZh.split("/");
            if (cityArr.length == 2) {
                superCity = cityArr[0];
                localcityNameZh = cityArr[1];
            } else if (cityArr.length == 1) {
                superCity = cityArr[0];
                localcityNameZh = "";
            }
            // The English name is split only when the Chinese name contains "/", and only a
            // two-part split is used; otherwise super_city_en keeps the whole English name.
            String[] cityArrEn = cityNameEn.split("/");
            if (cityArrEn.length == 2) {
                super_city_en = cityArrEn[0];
                cityNameEn = cityArrEn[1];
            }
        }
        LogUtils.verbose("super_city:" + superCity + " super_city_en:" + super_city_en + " country_code:" + country_code_key);
        // Looks up the parent names. This returns -1 in exp mode, so there every geo result with a
        // cityName is either matched by name or inserted as a new row.
        long atttendCityId = getForeignCityId(superCity, super_city_en, country_code_key);
        if (atttendCityId < 0) {
            String cityNameZh;
            if (TextUtils.isEmpty(cityInfo.cityName)) {
                LogUtils.verbose("MSG_GETCITY_FAILURE");
                return -1;
            } else if (this.attendCityDao.isSameCity(cityInfo.cityName, false, weatherAppLocation)) {
                LogUtils.verbose("MSG_GETCITY_EXISTED");
                return 0;
            } else {
                // With an empty local name, for example from "A/", the English name stands in for
                // the Chinese and traditional names.
                if (TextUtils.isEmpty(localcityNameZh)) {
                    cityNameZh = cityNameEn;
                } else {
                    cityNameZh = localcityNameZh;
                }
                // city_id is Integer.MAX_VALUE outside exp mode. In exp mode insertCity derives it
                // from cityName through parseVersionId and stores the source key as locale.
                // Returns 1 even if the write fails.
                insertCity(Integer.MAX_VALUE, cityNameZh, cityNameEn, cityNameZh, cityInfo.cityName, city_timezone, country_code_key, weatherAppLocation);
                LogUtils.verbose("MSG_GETCITY_SUCCESS");
                return 1;
            }
        }
        // A local-table hit is copied from that table. A non-empty cityName overrides the stored
        // city_code and a non-empty locationKey overrides the stored time zone.
        int result = attendCityWithFallback(atttendCityId, cityInfo.cityName, city_timezone, weatherAppLocation);
        LogUtils.verbose("atttendCityId:" + atttendCityId + " localcitycode:" + cityInfo.cityName + " city_timezone:" + city_timezone);
        return result;
    }

    /**
     * Finds a local-table id for a geo result. When the district list is non-empty its candidates
     * are used instead of the city list, and the first candidate whose country code matches wins.
     * A non-empty district list with no match returns -1 without trying the city list.
     */
    private long getForeignCityId(String cityName, String districtName, String countryCode) {
        long cityId = -1;
        if (RegionUtils.isExpFeature()) {
            return -1;
        }
        List<CityDataHelper.CityInfo2> cityHolder = null;
        List<CityDataHelper.CityInfo2> districtHolder = null;
        if (!WeatherUtils.isNullOrNone(cityName)) {
            String dcityName = cityName.trim();
            LogUtils.info("SGetLocationLogic", "getForeignLocationCityId() trimmed 1 city: " + dcityName);
            cityHolder = this.cityQueryDao.findCities(dcityName);
        }
        if (!WeatherUtils.isNullOrNone(districtName)) {
            String dDistrictName = districtName.trim();
            LogUtils.info("SGetLocationLogic", "getForeignLocationCityId() trimmed 2 district: " + dDistrictName);
            districtHolder = this.cityQueryDao.findCities(dDistrictName);
        }
        if (districtHolder != null && districtHolder.size() > 0) {
            for (CityDataHelper.CityInfo2 city : districtHolder) {
                // Entries with no country code are treated as "CN", and the list entry itself is
                // changed. Because the comparison ignores case, such an entry also matches
                // countryCode "cn".
                if (TextUtils.isEmpty(city.countryCode)) {
                    city.countryCode = "CN";
                }
                if (city.countryCode.equalsIgnoreCase(countryCode)) {
                    cityId = city.id;
                    break;
                }
            }
        } else if (cityHolder != null && cityHolder.size() > 0) {
            for (CityDataHelper.CityInfo2 city : cityHolder) {
                if (TextUtils.isEmpty(city.countryCode)) {
                    city.countryCode = "CN";
                }
                if (city.countryCode.equalsIgnoreCase(countryCode)) {
                    cityId = city.id;
                    break;
                }
            }
        }
        LogUtils.info("SGetLocationLogic", "getForeignLocationCityId() return: " + cityId);
        return cityId;
    }

    /**
     * Finds a local-table id from province and city names. Province candidates go into cityHolder
     * and city candidates into districtHolder. Returns -1 in exp mode or when no province
     * candidate is found.
     */
    private long getExactCityId(String province, String city) {
        long cityId = -1;
        if (RegionUtils.isExpFeature()) {
            return -1;
        }
        List<CityDataHelper.CityInfo2> cityHolder = null;
        List<CityDataHelper.CityInfo2> districtHolder = null;
        if (!WeatherUtils.isNullOrNone(province)) {
            String dProvince = province.trim();
            LogUtils.info("SGetLocationLogic", "getExactLocationCityId() trimmed 1 city: " + dProvince);
            cityHolder = this.cityQueryDao.findCities(dProvince);
        }
        if (!WeatherUtils.isNullOrNone(city)) {
            String dCity = city.trim();
            LogUtils.info("SGetLocationLogic", "getExactLocationCityId() trimmed 2 district: " + dCity);
            districtHolder = this.cityQueryDao.findCities(dCity);
        }
        // When province ends with the string resource aar_unit_zhixiaxian, the province candidates
        // are replaced by a lookup of the city name.
        if (!WeatherUtils.isNullOrNone(province) && province.endsWith(this.context.getString(AppResources.StringIds.aar_unit_zhixiaxian))) {
            String realProvinceName = city.trim();
            LogUtils.info("SGetLocationLogic", "getExactLocationCityId() special citis: " + realProvinceName);
            cityHolder = this.cityQueryDao.findCities(realProvinceName);
        }
        // If no province candidates were found, the lookup is retried with the city name scoped to
        // the province.
        if ((cityHolder == null || cityHolder.size() == 0) && !WeatherUtils.isNullOrNone(province) && !WeatherUtils.isNullOrNone(city)) {
            cityHolder = this.cityQueryDao.findCitiesInProvince(city.trim(), province.trim());
        }
        if (cityHolder != null && cityHolder.size() > 0) {
            LogUtils.info("SGetLocationLogic", "CityHolder size: " + cityHolder.size());
            // Without city candidates, the first province candidate wins.
            if (districtHolder == null || districtHolder.size() <= 0) {
                cityId = cityHolder.get(0).id;
            } else {
                int provinceIndex;
                LogUtils.info("SGetLocationLogic", "DistrictHolder size: " + districtHolder.size());
                // The break leaves only the inner loop. A later province candidate can overwrite
                // cityId, so the last matching pair wins, not the first.
                for (provinceIndex = 0; provinceIndex < cityHolder.size(); provinceIndex++) {
                    LogUtils.info("SGetLocationLogic", "CityHolder -- " + provinceIndex + ", " + cityHolder.get(provinceIndex).id + ", " + cityHolder.get(provinceIndex).parentId);
                    for (int districtIndex = 0; districtIndex < districtHolder.size(); districtIndex++) {
                        LogUtils.info("SGetLocationLogic", "DistrictHolder -- " + districtIndex + ", " + districtHolder.get(districtIndex).id + ", " + districtHolder.get(districtIndex).parentId);
                        // Pairs match on equal parentId. Example: a province candidate with parent
                        // 1 and city candidates (id 20, parent 2) and (id 21, parent 1) give 21.
                        // If no pair matches, the first province candidate's id is used.
                        if (districtHolder.get(districtIndex).parentId == cityHolder.get(provinceIndex).parentId) {
                            cityId = districtHolder.get(districtIndex).id;
                            break;
                        }
                    }
                }
                if (cityId < 0) {
                    cityId = cityHolder.get(0).id;
                }
            }
        }
        LogUtils.info("SGetLocationLogic", "getExactLocationCityId() return: " + cityId);
        return cityId;
    }

    /**
     * Builds the row for a geo result with no local-table match. Unlike insertCityWithValid, it
     * sets none of sort, valid or full_address.
     */
    private boolean insertCity(long cityId, String cityName, String cityNameEn, String cityNameZtw, String cityCode, String cityTimeZone, String localcitycodeZh, boolean weatherAppLocation) {
        LogUtils.verbose("cityId:" + cityId + " cityName:" + cityName + " cityNameEn:" + cityNameEn + " cityNameZtw:" + cityNameZtw + " cityCode:" + cityCode + " cityTimeZone:" + cityTimeZone);
        ContentValues values = new ContentValues();
        if (RegionUtils.isExpFeature()) {
            // In exp mode the stored city_id comes from cityCode, not from the cityId argument,
            // and localcitycodeZh is stored as locale.
            values.put("city_id", Long.valueOf(RegionUtils.parseVersionId(cityCode)));
            values.put("locale", localcitycodeZh);
        } else {
            values.put("city_id", Long.valueOf(cityId));
        }
        values.put("city_name", cityName);
        values.put("city_name_en", cityNameEn);
        values.put("city_name_tw", cityNameZtw);
        values.put("city_code", cityCode);
        values.put("time_zone", cityTimeZone);
        return updateLocalCity(values, weatherAppLocation);
    }

    /**
     * Builds the row for a server-lookup result with sort 0, valid and full_address. full_address
     * is what the prefix query in resolveLocationCityId later matches.
     */
    private boolean insertCityWithValid(long cityId, String cityName, String cityNameEn, String cityNameZtw, String cityCode, String cityTimeZone, boolean isValid, String fullAddress, boolean weatherAppLocation) {
        LogUtils.verbose("cityId:" + cityId + " cityName:" + cityName + " cityNameEn:" + cityNameEn + " cityNameZtw:" + cityNameZtw + " cityCode:" + cityCode + " cityTimeZone:" + cityTimeZone + " isValid:" + isValid + " fullAddress:" + fullAddress);
        ContentValues values = new ContentValues();
        values.put("city_id", Long.valueOf(cityId));
        values.put("city_name", cityName);
        values.put("city_name_en", cityNameEn);
        values.put("city_name_tw", cityNameZtw);
        values.put("city_code", cityCode);
        values.put("time_zone", cityTimeZone);
        values.put("sort", Integer.valueOf(0));
        values.put("valid", Integer.valueOf(isValid ? 1 : 0));
        values.put("full_address", fullAddress);
        return updateLocalCity(values, weatherAppLocation);
    }

    /**
     * Copies the local table record for id into the attended-city row. Non-empty cityTimeId and
     * cityTimeZone replace the stored code and zone. If the record is missing or the query throws,
     * updateLocalCity still runs with empty values.
     */
    private boolean updateCityFromDb(long id, String cityTimeId, String cityTimeZone, boolean weatherAppLocation) {
        boolean updated = false;
        // A negative id writes nothing and returns false.
        if (id >= 0) {
            Cursor cursor = null;
            ContentValues values = new ContentValues();
            try {
                // Column indices follow the projection: 0 name, 1 code, 2 pinyin (stored as the
                // English name), 3 traditional name, 4 time zone.
                cursor = this.contentResolver.query(AttendUriHolder.getCityInfoUri(id + ""), new String[]{"city_name", "city_code", "city_pinyin", "city_name_zhtw", "time_zone"}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String cityNameZh = cursor.getString(0);
                    String cityNameEn = cursor.getString(2);
                    String cityNameZtw = cursor.getString(3);
                    String cityCode = cursor.getString(1);
                    String oldCityTimeZone = cursor.getString(4);
                    values.put("city_id", Long.valueOf(id));
                    values.put("city_name", cityNameZh);
                    values.put("city_name_en", cityNameEn);
                    values.put("city_name_tw", cityNameZtw);
                    if (TextUtils.isEmpty(cityTimeId)) {
                        values.put("city_code", cityCode);
                    } else {
                        values.put("city_code", cityTimeId);
                    }
                    if (TextUtils.isEmpty(cityTimeZone)) {
                        values.put("time_zone", oldCityTimeZone);
                    } else {
                        values.put("time_zone", cityTimeZone);
                    }
                    values.put("sort", Integer.valueOf(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // When no record was read, values has no city_id, so updateLocalCity treats the new
            // city id as 0.
            updated = updateLocalCity(values, weatherAppLocation);
        }
        return updated;
    }

    /**
     * Passing empty strings keeps the stored code and time zone.
     */
    private boolean insertCityById(long id, boolean weatherAppLocation) {
        return updateCityFromDb(id, "", "", weatherAppLocation);
    }

    /**
     * Finishes requestLocation. The callback gets the result and the row id before the broadcast
     * goes out.
     */
    private void endWithResult(int result, AutoGetLocationService.LocationResultCallback callback, int jobId) {
        LogUtils.info("SGetLocationLogic", "endWithResult(): result=" + result + callback);
        // Also marks the default row current when result is 1.
        long localCityId = getCityIdByResult(result);
        if (callback != null) {
            callback.onLocationResult(result, localCityId);
        }
        sendLocationBroadcast(result, jobId);
        // A failure stores no timestamp and starts no download.
        if (result != -1) {
            new PreferenceStore(this.context).putLong("get_current_time", System.currentTimeMillis());
            // A download starts here only when there is no callback: for a new city (1), or for an
            // unchanged city (0) whose weather table has no rows.
            if (callback == null && (result != 0 || !hasWeatherInfo(localCityId))) {
                WeatherUtils.requestWeatherDownload(this.context, localCityId, false);
            }
        }
    }

    /**
     * True when the weather query for cityId returns at least one row. A null cursor or a thrown
     * exception gives false.
     */
    private boolean hasWeatherInfo(long cityId) {
        Cursor cursor = null;
        boolean hasWeather = false;
        try {
            cursor = this.contentResolver.query(AttendUriHolder.getWeatherInfoUri(String.valueOf(cityId)), null, null, null, "date ASC");
            if (cursor != null && cursor.moveToFirst()) {
                hasWeather = true;
            }
        } catch (Exception e) {
            LogUtils.error("SGetLocationLogic", "checkTargetWeatherInfoExist error = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasWeather;
    }

    /**
     * Finishes getLocalCityIds and packs the result code and row id into a two-element array.
     */
    private int[] endLocalAttendResult(int result) {
        LogUtils.info("SGetLocationLogic", "getLocalAttentId: result=" + result);
        int[] ids = new int[2];
        long localCityId = getCityIdByResult(result);
        ids[0] = result;
        // The row id is narrowed to int to fit the array.
        ids[1] = (int) localCityId;
        sendLocationBroadcast(result, -1);
        if (result != -1) {
            new PreferenceStore(this.context).putLong("get_current_time", System.currentTimeMillis());
            // Unlike endWithResult, an unchanged city (0) never triggers a download here, even
            // when no weather is stored.
            if (result != 0) {
                WeatherUtils.requestWeatherDownload(this.context, (int) localCityId, false);
            }
        }
        return ids;
    }

    /**
     * Maps a result to the attended-city helper's default row id, or to -1 on failure. Only result
     * 1 with a positive id marks that row current, so result 0 leaves the current city as it was.
     */
    private long getCityIdByResult(int result) {
        long localCityId = -1;
        if (result != -1) {
            localCityId = this.attendCityDao.getDefaultRowId();
            if (result == 1 && localCityId > 0) {
                this.attendCityDao.setCurrent(localCityId);
            }
        }
        return localCityId;
    }

    /**
     * Sent on every completion, including failures; getLocalCityIds uses jobId -1. Send errors are
     * printed and dropped.
     */
    private void sendLocationBroadcast(int result, int jobId) {
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("job_id", jobId);
        intent.setAction("com.oppo.weather.action.deal_location");
        try {
            this.context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries to attend a local-table city with no code or time-zone override.
     */
    private int attendCityById(long cityId, boolean weatherAppLocation) {
        return attendCityWithFallback(cityId, "", "", weatherAppLocation);
    }

    /**
     * Returns -1 for a negative id or a failed write, 0 when isSameCity reports the id as already
     * attended, and 1 after a successful write. An empty cityCode takes the insertCityById path,
     * so cityTimeZone is then ignored.
     */
    private int attendCityWithFallback(long cityId, String cityCode, String cityTimeZone, boolean weatherAppLocation) {
        LogUtils.debug("SGetLocationLogic", "cityId = " + cityId + ", weatherAppLocation = " + weatherAppLocation);
        int atttendCityResultCode = -1;
        if (cityId >= 0) {
            if (this.attendCityDao.isSameCity("" + cityId, true, weatherAppLocation)) {
                atttendCityResultCode = 0;
            } else {
                boolean isSuccess;
                if (TextUtils.isEmpty(cityCode)) {
                    isSuccess = insertCityById(cityId, weatherAppLocation);
                } else {
                    isSuccess = updateCityFromDb(cityId, cityCode, cityTimeZone, weatherAppLocation);
                }
                if (isSuccess) {
                    atttendCityResultCode = 1;
                }
            }
        }
        return atttendCityResultCode;
    }

    /**
     * Writes values as the location city; isSetLocationEnable carries the weatherAppLocation flag.
     * Returns true when the last provider write result is not -1. An update that matches zero rows
     * returns 0 and so counts as success, and an exception after a write keeps that write's
     * result.
     */
    private boolean updateLocalCity(ContentValues values, boolean isSetLocationEnable) {
        int updateReuslt = -1;
        // Raised before any checks, so even the no-change early returns below leave it true.
        sLocationChange = true;
        LogUtils.info("SGetLocationLogic", "updateLocalCity: sLocationChange = true " + isSetLocationEnable);
        // Reports with the fix stored by resolveLocationCityId, before it is known whether
        // anything will change.
        StatisticsUtils.reportLocation(this.context, values.getAsString("city_code"), this.latitude, this.longitude);
        try {
            long id = -1;
            long dCityId = -1;
            long attendedId = -1;
            int dIsLocation = 0;
            // attendedCityCount feeds the early-return rule below.
            List<CityWeather> cityItems = this.attendCityDao.getAllCities();
            int attendedCityCount = this.attendCityDao.countAttended();
            if (cityItems != null) {
                for (CityWeather item : cityItems) {
                    // Only rows whose summary is "1" are inspected. sort comes from getType,
                    // cityId from getZone, the row id from getCode and the manual-add flag from
                    // getLevel. A row with sort 0 or cityId -1 becomes the old location row (id,
                    // dCityId); any other such row only sets attendedId, which is just logged. If
                    // several rows qualify, the last one wins.
                    if ("1".equalsIgnoreCase(item.getSummary())) {
                        int sort = item.getType();
                        long cityId = item.getZone();
                        int attendCityId = item.getCode();
                        dIsLocation = item.getLevel();
                        LogUtils.debug("SGetLocationLogic", "location1, sort = " + sort + ", cityId = " + cityId + ", attendId " + attendCityId + ", oldLocalCityIsManuallyAdd = " + dIsLocation);
                        if (sort == 0 || cityId == -1) {
                            id = attendCityId;
                            dCityId = cityId;
                        } else {
                            attendedId = attendCityId;
                        }
                        // Nothing is written when this row already holds the city: outside exp
                        // mode city_code and city_name must both match, and in exp mode city_code
                        // and the language tag. The match counts only for sort 0, or for negative
                        // sort when weatherAppLocation is false and at least one city is attended.
                        if (!RegionUtils.isExpFeature()) {
                            if (item.getSource().equalsIgnoreCase(values.getAsString("city_code")) && item.getAddress().equalsIgnoreCase(values.getAsString("city_name"))) {
                                if (sort == 0 || (sort < 0 && !isSetLocationEnable && attendedCityCount > 0)) {
                                    return true;
                                }
                            }
                        } else if (item.getSource().equalsIgnoreCase(values.getAsString("city_code")) && item.getTag().equalsIgnoreCase(RegionUtils.getNormalizedLanguage())) {
                            if (sort == 0 || (sort < 0 && !isSetLocationEnable && attendedCityCount > 0)) {
                                return true;
                            }
                        }
                    }
                }
            }
            // A missing city_id, as from updateCityFromDb with no record, becomes 0.
            Long longId = values.getAsLong("city_id");
            long newLocalCityId = longId == null ? 0 : longId.longValue();
            // Row id of an attended entry (type >= 0) that already holds the new city, or -1.
            long newAttendId = findAttendIdForCity(newLocalCityId, cityItems);
            LogUtils.info("SGetLocationLogic", "updateLocalCity(): id = " + id + ", attendedId = " + newAttendId + ", oldInvisibleAttendId = " + attendedId + ", newLocalCityId " + newLocalCityId + ", oldLocalCityId = " + dCityId + ", oldLocalCityIsManuallyAdd = " + dIsLocation);
            // When id is -1 this URI goes unused, because the id >= 0 branch is skipped.
            Uri uri = ContentUris.withAppendedId(AttentCityContract.attentCityUri, id);
            Uri atendeduri = ContentUris.withAppendedId(AttentCityContract.attentCityUri, newAttendId);
            // Four cases follow, decided by whether an old location row (id) exists and whether an
            // attended row for the new city (newAttendId) exists.
            if (id >= 0) {
                if (newAttendId < 0) {
                    // The old row is virtual (city id -1), so it is overwritten in place with the
                    // new values.
                    if (dCityId == -1) {
                        updateReuslt = this.contentResolver.update(uri, values, null, null);
                        LogUtils.info("SGetLocationLogic", "1.update old virtual city to new local city");
                    } else {
                        // A manually added old row stays with its location flag cleared; otherwise
                        // it is deleted. In both cases the new city is then inserted as a fresh
                        // row.
                        if (dIsLocation == 1) {
                            ContentValues valuesLocation = new ContentValues();
                            valuesLocation.put("location", "0");
                            this.contentResolver.update(uri, valuesLocation, null, null);
                            LogUtils.info("SGetLocationLogic", "1.the old local city is add manually so keep it and update old location city to no location city");
                        } else {
                            this.contentResolver.delete(uri, null, null);
                            LogUtils.info("SGetLocationLogic", "1.the old local city is not add manually so delete it");
                        }
                        updateReuslt = (int) this.attendCityDao.insertCity(values, true);
                        LogUtils.info("SGetLocationLogic", "1.old exist, new not so insert new");
                    }
                } else {
                    ContentValues valuesNew;
                    // The new city is already attended. The old row is deleted if virtual and kept
                    // with location cleared if manually added; otherwise it is deleted, except
                    // that in exp mode a row for the same city id is kept.
                    if (dCityId == -1) {
                        this.contentResolver.delete(uri, null, null);
                        LogUtils.info("SGetLocationLogic", "2.delete old virtual city");
                    } else if (dIsLocation == 1) {
                        valuesNew = new ContentValues();
                        valuesNew.put("location", "0");
                        updateReuslt = this.contentResolver.update(uri, valuesNew, null, null);
                        LogUtils.info("SGetLocationLogic", "2.the old local city is add manually so keep it and update old location city to no location city");
                    } else if (RegionUtils.isExpFeature()) {
                        if (dCityId != newLocalCityId) {
                            this.contentResolver.delete(uri, null, null);
                            LogUtils.info("SGetLocationLogic", "2.the old local city is not add manually so delete it");
                        }
                    } else {
                        this.contentResolver.delete(uri, null, null);
                        LogUtils.info("SGetLocationLogic", "2.the old local city is not add manually so delete it");
                    }
                    valuesNew = new ContentValues();
                    valuesNew.put("location", "1");
                    // In exp mode, when the old and new city ids match, the full values plus
                    // location 1 go to the attended row. In every other case only location is set
                    // to 1.
                    if (RegionUtils.isExpFeature()) {
                        if (dCityId == newLocalCityId) {
                            values.put("location", "1");
                            updateReuslt = this.contentResolver.update(atendeduri, values, null, null);
                        } else {
                            updateReuslt = this.contentResolver.update(atendeduri, valuesNew, null, null);
                        }
                    } else {
                        updateReuslt = this.contentResolver.update(atendeduri, valuesNew, null, null);
                    }
                    LogUtils.info("SGetLocationLogic", "2.old exist, new exit so update new");
                }
            } else if (newAttendId < 0) {
                // No old row and the new city is not attended, so the new city is inserted.
                updateReuslt = (int) this.attendCityDao.insertCity(values, true);
                LogUtils.info("SGetLocationLogic", "3.old not, new not insert new");
            } else {
                // No old row but the new city is attended, so that row is overwritten with the new
                // values and marked as location.
                values.put("location", "1");
                updateReuslt = this.contentResolver.update(atendeduri, values, null, null);
                LogUtils.info("SGetLocationLogic", "4.old not, new exist update new");
            }
            // Runs after each of the four cases but not after the early returns.
            this.attendCityDao.resortAfterLocaleChange();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateReuslt != -1;
    }

    /**
     * Returns the getCode of the first row whose getZone equals cityId and whose getType is not
     * negative, so rows with negative sort are never chosen. Returns -1 when nothing matches or
     * the list is null.
     */
    private long findAttendIdForCity(long cityId, List<CityWeather> cityItems) {
        if (cityItems != null) {
            for (CityWeather city : cityItems) {
                if (cityId == city.getZone() && city.getType() >= 0) {
                    return city.getCode();
                }
            }
        }
        return -1;
    }
}
