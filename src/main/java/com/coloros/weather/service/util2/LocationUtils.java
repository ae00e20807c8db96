/*
 * Decides whether the city for the device's last known network-provider location differs from the
 * first followed city stored by AttendCityDataHelper. RegionUtils.isExpFeature picks one of two
 * paths. The exp path compares string codes that LocationLookup finds by coordinates. The other
 * compares numeric IDs that CityDataHelper resolves from the Address carried in the location's
 * extras, after the locality and sub-locality are stripped of unit suffixes from string resources
 * and then matched as city and district by shared parentId.
 */
package com.coloros.weather.service.util2;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.coloros.weather.service.AppResources;
import com.coloros.weather.service.data.AttendCityDataHelper;
import com.coloros.weather.service.data.CityDataHelper;
import com.coloros.weather.service.logic.LocationLookup;
import com.coloros.weather.service.logic.weather.CityInfo2;
import com.coloros.weather.service.util.RegionUtils;

import java.util.List;

public class LocationUtils {
    public static boolean hasCityChanged(Context context) {
        // Defaults to true, so an empty stored code on the exp path, or a missing location on
        // either path, reports a change.
        boolean changed = true;
        AttendCityDataHelper attendcitydatahelper = new AttendCityDataHelper(context);
        String cityCode = "-1";
        String oldCityCode;
        if (RegionUtils.isExpFeature()) {
            oldCityCode = attendcitydatahelper.getFirstCityCode();
            if (!TextUtils.isEmpty(oldCityCode)) {
                // "location" and "network" name the platform's location service and network
                // provider; the call needs a location permission, without which the platform
                // throws SecurityException.
                Location location = ((LocationManager)context.getSystemService("location")).getLastKnownLocation("network");
                if (location != null) {
                    cityCode = getCityCode(location);
                    // An empty code from a failed lookup never equals the non-empty stored code,
                    // so it counts as a change.
                    changed = !cityCode.equals(oldCityCode);
                } else {
                    LogUtils.warn("LocationUtils", "currentLocation is null");
                }
            }
            LogUtils.debug("LocationUtils", (new StringBuilder()).append("cityCode = ").append(cityCode).append(", oldCityCode = ").append(oldCityCode).toString());
        } else {
            long oldCityId = attendcitydatahelper.getFirstCityId();
            long cityId = 0L;
            if (oldCityId > 0) {
                Location location = ((LocationManager)context.getSystemService("location")).getLastKnownLocation("network");
                if (location != null)
                    cityId = getCityIdByLocation(context, location);
                else
                    LogUtils.warn("LocationUtils", "currentLocation is null");
            }
            LogUtils.debug("LocationUtils", (new StringBuilder()).append("cityId = ").append(cityId).append(", oldCityId = ").append(oldCityId).toString());
            // Only equal IDs report no change. A stored ID of 0 or below skips the lookup and
            // leaves cityId at 0, so a stored 0 reports no change while a negative one reports a
            // change; a failed lookup gives 0 or -1, which differs from any positive stored ID.
            if (oldCityId == cityId)
                changed = false;
        }
        return changed;
    }


    /***
     * 根据经纬度获取城市ID
     */

    private static long getCityIdByLocation(Context context, Location location) {
        // Resolves a city ID from the Address parcelable stored under "address" in the location
        // extras; the coordinates are only logged.
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        StringBuilder stringbuilder = (new StringBuilder()).append(" 1 --- latitude: ").append(latitude).append(", longtitude: ").append(longitude).append(", location supplier: ");
        Bundle bundle = location.getExtras();
        boolean hasAddress = false;
        String baiduCity = "";
        String baiduDistrict = "";
        if (bundle != null) {
            Parcelable parcelable = bundle.getParcelable("address");
            bundle.getString("desc");
            if (parcelable != null && (parcelable instanceof Address)) {
                Address address = (Address)parcelable;
                hasAddress = true;
                baiduCity = address.getLocality();
                baiduDistrict = address.getSubLocality();
            }
        }
        LogUtils.info("LocationUtils", (new StringBuilder()).append(stringbuilder).append(", BD_City:").append(baiduCity).append(", BD_District:").append(baiduDistrict).toString());
        long cityId = 0L;
        // Without an Address, or with an empty locality, the result is 0; otherwise it is whatever
        // getExactCityId finds, which is -1 when nothing matches.
        if (hasAddress) {
            if (!TextUtils.isEmpty(baiduCity)) {
                String normalizedCity = normalizeCityName(context, baiduCity);
                String normalizedDistrict = "";
                if (!TextUtils.isEmpty(baiduDistrict))
                    normalizedDistrict = normalizeCityName(context, baiduDistrict);
                LogUtils.info("LocationUtils", (new StringBuilder()).append("get result: city--").append(normalizedCity).append(", district--").append(normalizedDistrict).append(", latitude--").append(latitude).append(", longitude--").append(longitude).toString());
                cityId = getExactCityId(context, normalizedCity, normalizedDistrict);
            } else {
                cityId = 0L;
                LogUtils.warn("LocationUtils", "city is empty");
            }
        } else {
            cityId = 0L;
            LogUtils.warn("LocationUtils", "not China ");
        }
        return cityId;
    }


    /*** 根据经纬度获取城市编码
     */
    private static String getCityCode(Location location) {
        // The returned code is the cityName field of whichever lookup succeeds first.
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        String country = "";
        String province = "";
        String city = "";
        String addressLocationStr = (new StringBuilder()).append(country).append("-").append(province).toString();

        // The coordinate lookup runs first; only a null result falls back to queryCityCode with
        // empty country, province and city names plus the same coordinates.
        CityInfo2 cityInfo2 = LocationLookup.findLocationByGeo(latitude, longitude);
        if(cityInfo2!=null){
            return cityInfo2.cityName;
        }
        return queryCityCode(country, province, city, latitude, longitude, addressLocationStr);
    }

    /**
     * Returns the match's cityName, or an empty string after logging an error when no record
     * matches.
     */
    private static String queryCityCode(String country, String province, String city, double latitude, double longitude, String addressLocationStr) {
        String cityCode = "";
        CityInfo2 cityInfo2 = LocationLookup.findLocationByNamesAndCoords(country, province, city, latitude, longitude);
        if (cityInfo2 != null) {
            cityCode = cityInfo2.cityName;
        } else {
            LogUtils.error((new StringBuilder()).append("acme weather server get city id error! cityid = ").append(0).toString());
        }
        return cityCode;
    }


    /**
     * 处理下地名 去掉手尾无意义的字符
     */
    private static String normalizeCityName(Context context, String city) {
        String unit_city = context.getString(AppResources.StringIds.aar_unit_city);
        String unit_county = context.getString(AppResources.StringIds.aar_unit_county);
        String unit_district = context.getString(AppResources.StringIds.aar_unit_district);


        // Only names longer than two characters that end in the city, county or district unit are
        // trimmed, so a two-character name keeps its suffix.
        if(city!=null && city.length()>2 && (city.endsWith(unit_city)||city.endsWith(unit_county)||city.endsWith(unit_district))){
            return stripUnitSuffix(context, city);
        }
        return city;
    }



    /**
     * Removes two characters when the name ends with aar_unit_district2 and one otherwise; the
     * count is fixed rather than taken from the matched resource's length, so a five-character
     * name ending in a one-character unit comes back with four characters.
     */
    private static String stripUnitSuffix(Context context, String city) {
        int length = city.length();
        if (city.endsWith(context.getString(AppResources.StringIds.aar_unit_district2))) {
            length -= 2;
        } else {
            length -= 1;
        }
        return city.substring(0, length);
    }

    /**
     * 找到国内城市ID  地市， 区县
     */
    private static long getExactCityId(Context context, String city, String district) {
        CityDataHelper cityDataHelper = new CityDataHelper(context);
        List<CityDataHelper.CityInfo2> cityholder = null;
        List<CityDataHelper.CityInfo2> districtholder = null;
        // Stays -1 when no city candidate is found by any lookup below.
        long cityid = -1L;
        if (!WeatherUtils.isNullOrNone(city)) {
            String trimmedCity = city.trim();
            LogUtils.info("LocationUtils", (new StringBuilder()).append("getExactLocationCityId() trimmed 1 city: ").append(trimmedCity).toString());
            //查询城市
            cityholder = cityDataHelper.findCities(trimmedCity);
        }

        if (!WeatherUtils.isNullOrNone(district)) {
            String trimmedDistrict = district.trim();
            LogUtils.info("LocationUtils", (new StringBuilder()).append("getExactLocationCityId() trimmed 2 district: ").append(trimmedDistrict).toString());
            districtholder = cityDataHelper.findCities(trimmedDistrict);
        }

        // For a city name ending in aar_unit_zhixiaxian, the city candidates are replaced by those
        // found for the district name.
        if (!WeatherUtils.isNullOrNone(city) && city.endsWith(context.getString(AppResources.StringIds.aar_unit_zhixiaxian))) {
            String specialDistrict = district.trim();
            LogUtils.info("LocationUtils", (new StringBuilder()).append("getExactLocationCityId() special citis: ").append(specialDistrict).toString());
            cityholder = cityDataHelper.findCities(specialDistrict);
        }

        // Falls back to findCitiesInProvince with the district and city names, which runs only
        // when both names are present.
        if ((cityholder == null || cityholder.size() == 0) && !WeatherUtils.isNullOrNone(city) && !WeatherUtils.isNullOrNone(district))
            cityholder = cityDataHelper.findCitiesInProvince(district.trim(), city.trim());

        if (cityholder != null && cityholder.size() > 0) {
            int cityHolderSize = cityholder.size();
            LogUtils.info("LocationUtils", "CityHolder size: " + cityHolderSize);
            if (districtholder != null && districtholder.size() > 0) {
                int districtHolderSize = districtholder.size();
                LogUtils.info("LocationUtils", "DistrictHolder size: " + districtHolderSize);
                // For each city candidate the inner loop takes the first district whose parentId
                // equals that candidate's; break leaves only the inner loop, so a later city's
                // match replaces an earlier one. Example: cities A(parent 1), B(parent 2) and
                // districts X(parent 2), Y(parent 1) give Y for A, then X for B, returning X's id.
                for (int cityIndex = 0; cityIndex < cityHolderSize; cityIndex++) {
                    LogUtils.info("LocationUtils", (new StringBuilder()).append("CityHolder -- ").append(cityIndex).append(", ").append(cityholder.get(cityIndex).id).append(", ").append(cityholder.get(cityIndex).parentId).toString());
                    for (int districtIndex = 0; districtIndex < districtHolderSize; districtIndex++) {
                        LogUtils.info("LocationUtils", (new StringBuilder()).append("DistrictHolder -- ").append(districtIndex).append(", ").append(districtholder.get(districtIndex).id).append(", ").append(districtholder.get(districtIndex).parentId).toString());
                        if (districtholder.get(districtIndex).parentId == cityholder.get(cityIndex).parentId) {
                            cityid = districtholder.get(districtIndex).id;
                            break;
                        }
                    }

                }

                // With no shared parentId, or with no district candidates, the first city
                // candidate's id is used.
                if (cityid < 0L)
                    cityid = cityholder.get(0).id;
            } else {
                cityid = cityholder.get(0).id;
            }
        }
        LogUtils.info("LocationUtils", (new StringBuilder()).append("getExactLocationCityId() return: ").append(cityid).toString());
        return cityid;
    }

}
