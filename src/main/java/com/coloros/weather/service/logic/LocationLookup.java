/*
 * Resolves a place into a CityInfo2 through two web services. findLocationByGeo sends coordinates
 * to a geoposition search and maps the returned location, area and country fields.
 * findLocationByNamesAndCoords posts place names plus coordinates and builds the result from the
 * returned city id, and findLocationByNames is its form without coordinates. A null response gives
 * null in both, and parse errors are logged rather than thrown.
 */
package com.coloros.weather.service.logic;

import android.text.TextUtils;

import com.coloros.weather.service.util.RegionUtils;
import com.coloros.weather.service.logic.weather.CityInfo2;
import com.coloros.weather.service.network.NetworkHelper;
import com.coloros.weather.service.util2.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationLookup {
    public static CityInfo2 findLocationByGeo(double latitude, double longitude) {
        CityInfo2 city = null;
        try {
            // The coordinates are joined as latitude,longitude using String.valueOf, and the
            // language comes from RegionUtils.
            String response = NetworkHelper.httpGet("https://api.accuweather.com/locations/v1/cities/geoposition/search.json?q=" + String.valueOf(latitude) + "," + String.valueOf(longitude) + "&apikey=" + "YOUR_ACCUWEATHER_API_KEY" + "&language=" + RegionUtils.getNormalizedLanguage());
            LogUtils.debug("parseLocationByAccu response:" + response);
            if (response != null) {
                JSONObject responseJson = new JSONObject(response);
                String gmtoffset = responseJson.getJSONObject("TimeZone").getString("GmtOffset");
                String localName = responseJson.getString("LocalizedName");
                String enName = responseJson.getString("EnglishName");
                JSONObject areaJson = responseJson.getJSONObject("AdministrativeArea");
                String district = areaJson.getString("LocalizedName");
                String enDistrict = areaJson.getString("EnglishName");
                String name = "";
                String enAddress = "";
                // getJSONArray throws when the key is absent, which leaves the result null; only
                // the last entry of a non-empty array is used.
                JSONArray supplArray = responseJson.getJSONArray("SupplementalAdminAreas");
                int supplLen = supplArray.length();
                if (supplLen > 0) {
                    JSONObject supplJson = supplArray.getJSONObject(supplLen - 1);
                    if (supplJson != null) {
                        name = supplJson.getString("LocalizedName");
                        enAddress = supplJson.getString("EnglishName");
                    }
                }
                // When RegionUtils.isExpFeature() is true, the localized city name is used.
                // Otherwise the last supplemental area's names win. Next come "area/city" pairs,
                // so area A and city B give "A/B", with the English names joined the same way.
                // Failing all of these, the plain localized name is used.
                if (RegionUtils.isExpFeature()) {
                    name = localName;
                } else if (!TextUtils.isEmpty(name)) {
                    enName = enAddress;
                } else if (!TextUtils.isEmpty(district)) {
                    name = district + "/" + localName;
                    enName = enDistrict + "/" + enName;
                } else {
                    name = localName;
                }
                String cityId = responseJson.getString("Key");
                JSONObject countryJson = responseJson.getJSONObject("Country");
                String country = countryJson.getString("ID");
                // Every field except the two country names is read before this point, so a missing
                // field up to here leaves the result null.
                city = new CityInfo2();
                city.cityName = cityId;
                if (RegionUtils.isExpFeature()) {
                    city.sourceKey = RegionUtils.getNormalizedLanguage();
                    city.streetName = countryJson.getString("LocalizedName");
                    city.adcode = countryJson.getString("EnglishName");
                    city.cityCode = district;
                    city.provinceName = enDistrict;
                } else {
                    city.sourceKey = country;
                }
                city.locationKey = gmtoffset;
                city.districtName = name;
                // addressLine and countryCode both receive the chosen English name.
                city.addressLine = enName;
                city.countryCode = enName;
            }
        } catch (JSONException e) {
            LogUtils.error("parseLocationByAccu exception:" + e.toString());
        } catch (IllegalArgumentException e) {
            LogUtils.error("parseLocationByAccu exception:" + e.toString());
        }
        return city;
    }

    /**
     * The request then carries the coordinate "0.0:0.0".
     */
    public static CityInfo2 findLocationByNames(String localName, String subLocality, String cityName) {
        return findLocationByNamesAndCoords(localName, subLocality, cityName, 0.0d, 0.0d);
    }

    public static CityInfo2 findLocationByNamesAndCoords(String localName, String subLocality, String cityName, double latitude, double longitude) {
        long cityId;
        // One non-empty name is enough to send the request.
        if (TextUtils.isEmpty(localName) && TextUtils.isEmpty(subLocality) && TextUtils.isEmpty(cityName)) {
            return null;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("nationCn", "");
            params.put("adminArea", "");
            params.put("locality", localName);
            params.put("subLocality", subLocality);
            params.put("cityInfoStr", cityName);
            // Sent as "lat:lon", so 22.5 and 114.1 become "22.5:114.1".
            params.put("coordinate", latitude + ":" + longitude);
            String response = NetworkHelper.httpPost("https://weather-api.example/weather/get_cityId", params.toString());
            LogUtils.debug("weather/get_cityId response:" + response);
            if (response != null) {
                JSONObject responseJson = new JSONObject(response);
                cityId = responseJson.getLong("cityId");
                // read only to require the field in the response
                responseJson.getString("locality");
                String subLocalityCn = responseJson.getString("subLocalityCn");
                String subLocalityEn = responseJson.getString("subLocalityEn");
                String subLocalityXCn = responseJson.getString("subLocalityXCn");
                boolean cityType = true;
                // A zero cityId falls back to attachCityId and sets cityType to false; if that is
                // also zero, null is returned.
                if (cityId == 0) {
                    cityType = false;
                    cityId = responseJson.getLong("attachCityId");
                }
                if (cityId != 0) {
                    return new CityInfo2("" + cityId, subLocalityCn, subLocalityEn, subLocalityXCn, cityType);
                }
                return null;
            }
        } catch (Exception e) {
            // Any exception, including a missing field, is logged and ends in null.
            LogUtils.error("nimbus weather server get city id error!" + e.toString());
        }
        return null;
    }
}
