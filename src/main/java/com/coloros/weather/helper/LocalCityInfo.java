/*
 * Holds one city's names, keys, time zone, flags and ad links for the UI. It is filled either from
 * an AIDL CityInfo or through the positional constructor, then read through getters and adjusted
 * through setters. The time-zone getters parse the stored offset text and pass it to DateUtils2 to
 * get the city's local time and whether it is daytime there. The boolean checks compare stored
 * column text against "1".
 */
package com.coloros.weather.helper;

import android.text.TextUtils;

import com.coloros.aidl.CityInfo;
import com.coloros.weather.util.DateUtils2;

/**
 * One city as the UI holds it: a row of the attended-city table (attent_city), a hot city, a row
 * of the city table (area) or a city found online. The attend id is the attent_city row id; the
 * location key is the city_code column.
 */
public class LocalCityInfo {

    private int attendCity;
    private int cityId;
    private String cityName;
    private String cityNameEn;
    private String cityNameTw;
    private String cityPinyin;
    private String locationKey;
    private long updateTime;
    private int sort;
    private String location;
    private String timeZone;
    private String timeZoneId;
    private String localLanguage;
    private String provinceName;
    private String provinceNameEn;
    private String provinceNameTw;
    private String countryName;
    private String countryNameEn;
    private String countryNameTw;
    private String parentCityNameLocal;
    private String parentCityNameEn;
    private String cityInChina;
    private String queryKeyword;
    private boolean attended;
    private String dailyAdLink;
    private String sourceAdLink;
    private String observeAdLink;

    public LocalCityInfo() {
    }

    /**
     * Copies every name, key, time-zone and location field from the AIDL object. cityPinyin,
     * queryKeyword and the three ad links stay null until their setters are called.
     */
    public LocalCityInfo(CityInfo info) {
        attendCity = info.getAttendCity();
        cityId = info.getCityId();
        cityName = info.getCityNameLocal();
        cityNameEn = info.getCityNameEn();
        cityNameTw = info.getCityNameTw();
        // Falls back to the city code when the location key is null or "", so rows that carry only
        // city_code still get a usable key.
        locationKey = TextUtils.isEmpty(info.getLocationKey()) ? info.getCityCode() : info.getLocationKey();
        updateTime = info.getUpdateTime();
        sort = info.getSort();
        location = info.getIsLocation();
        timeZone = info.getTimeZone();
        timeZoneId = info.getTimeZoneId();
        localLanguage = info.getLocalLanguage();
        provinceName = info.getProvinceNameLocal();
        provinceNameEn = info.getProvinceNameEn();
        provinceNameTw = info.getProvinceNameTw();
        countryName = info.getCountryNameLocal();
        countryNameEn = info.getCountryNameEn();
        countryNameTw = info.getCountryNameTw();
        parentCityNameLocal = info.getParentCityNameLocal();
        parentCityNameEn = info.getParentCityNameEn();
        cityInChina = info.getCityInChina();
        // Only an attend value of exactly 1 marks the city attended; 0, 2 or any other number
        // gives false.
        attended = info.getCityIsAttend() == 1;
    }

    /**
     * Sets only the attend id, city id, the three names, the location key (from cityCode), update
     * time, sort, location flag and time zone. Every other field keeps its default: null for
     * strings and false for attended.
     */
    public LocalCityInfo(int id, int cityId, String cityName, String cityNameEn, String cityNameTw,
            String cityCode, long updateTime, int current, int sort, int isUpdated, String location,
            String timeZone) {
        this.attendCity = id;
        this.cityId = cityId;
        this.cityName = cityName;
        this.cityNameEn = cityNameEn;
        this.cityNameTw = cityNameTw;
        this.locationKey = cityCode;
        this.updateTime = updateTime;
        this.sort = sort;
        this.location = location;
        this.timeZone = timeZone;
    }

    /**
     * Delegates to the twelve-argument constructor, so the object it builds is the same as that
     * one's.
     */
    public LocalCityInfo(int id, int cityId, String cityName, String cityNameEn, String cityNameTw,
            String cityCode, long updateTime, int current, int sort, int isUpdated, String location,
            String timeZone, boolean valid, String address) {
        this(id, cityId, cityName, cityNameEn, cityNameTw, cityCode, updateTime, current, sort,
                isUpdated, location, timeZone);
    }

    public int getAttendCity() {
        return attendCity;
    }

    public int getCityId() {
        return cityId;
    }

    public int getSort() {
        return sort;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    /**
     * Returns the same stored field as getCityName, with no fallback or formatting.
     */
    public String getCityNameRaw() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityNameEnValue() {
        return cityNameEn;
    }

    public String getCityNameTwValue() {
        return cityNameTw;
    }

    public void setCityNameTw(String cityNameTw) {
        this.cityNameTw = cityNameTw;
    }

    public void setCityPinyin(String cityPinyin) {
        this.cityPinyin = cityPinyin;
    }

    public String getLocationKey() {
        return locationKey;
    }

    public void setLocationKey(String locationKey) {
        this.locationKey = locationKey;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /** The location column holds "1" for the located city. */
    public boolean isLocationCity() {
        // The literal comes first, so a null location gives false instead of throwing; values such
        // as " 1" or "01" also give false.
        return "1".equals(location);
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTimeZoneIdValue() {
        return timeZoneId;
    }

    /** The time_zone column holds hours east of UTC, e.g. "8.0"; unset or unreadable gives 8. */
    public float getTimezoneOffsetValue() {
        // Null and "" both skip parsing and take the default below.
        if (!TextUtils.isEmpty(timeZone)) {
            try {
                // Trimming lets padded text parse: " 5.5 " gives 5.5f for a city at UTC+5:30, and
                // "-3" gives -3.0f. Text such as "GMT+8" throws and is caught, so the method
                // returns 8.0f.
                return Float.parseFloat(timeZone.trim());
            } catch (NumberFormatException e) {
                // falls through to the default
            }
        }
        return 8.0f;
    }

    /** The current time moved to this city's offset (see DateUtils2.getTimeMillisAtOffset). */
    public long getTimezoneMillis() {
        // The offset is passed in hours, fractions included, and is re-read from timeZone on every
        // call; nothing is cached.
        return DateUtils2.getTimeMillisAtOffset(getTimezoneOffsetValue());
    }

    public boolean isDaytime() {
        // Passes null as the first argument, so the answer rests only on the shifted millis from
        // getTimezoneMillis.
        return DateUtils2.isDaytime(null, getTimezoneMillis());
    }

    public String getLocalLanguage() {
        return localLanguage;
    }

    public void setLocalLanguage(String localLanguage) {
        this.localLanguage = localLanguage;
    }

    public String getProvinceNameLocal() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getProvinceNameEn() {
        return provinceNameEn;
    }

    public void setProvinceNameEn(String provinceNameEn) {
        this.provinceNameEn = provinceNameEn;
    }

    public void setProvinceNameTw(String provinceNameTw) {
        this.provinceNameTw = provinceNameTw;
    }

    public String getCountryNameLocal() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryNameEn() {
        return countryNameEn;
    }

    public void setCountryNameEn(String countryNameEn) {
        this.countryNameEn = countryNameEn;
    }

    public void setCountryNameTw(String countryNameTw) {
        this.countryNameTw = countryNameTw;
    }

    public String getParentCityNameLocal() {
        return parentCityNameLocal;
    }

    public String getParentCityNameEn() {
        return parentCityNameEn;
    }

    /** city_inchina holds "1" for a city in China. */
    public boolean isInChina() {
        // As with isLocationCity, a null or any other text gives false.
        return "1".equals(cityInChina);
    }

    public void setCityInChina(String cityInChina) {
        this.cityInChina = cityInChina;
    }

    public void setQueryKeyword(String queryKeyword) {
        this.queryKeyword = queryKeyword;
    }

    public boolean isAttended() {
        // Set by the CityInfo constructor or setAttended; the positional constructors leave it
        // false.
        return attended;
    }

    public void setAttended(boolean attended) {
        this.attended = attended;
    }

    /** The page's ViewTag carries the three ad links as district, province and country. */
    public String getDistrict() {
        return dailyAdLink;
    }

    public void setDailyAdLink(String dailyAdLink) {
        this.dailyAdLink = dailyAdLink;
    }

    public String getProvince() {
        return sourceAdLink;
    }

    public void setSourceAdLink(String sourceAdLink) {
        this.sourceAdLink = sourceAdLink;
    }

    public String getCountry() {
        return observeAdLink;
    }

    public void setObserveAdLink(String observeAdLink) {
        this.observeAdLink = observeAdLink;
    }
}
