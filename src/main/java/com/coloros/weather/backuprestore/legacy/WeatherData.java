/*
 * Holds one saved city row for the backup, filled from the provider cursor by the backup agent.
 * Most string getters turn null into an empty string. The WX-only fields (go city code, sunrise,
 * sunset, locale) and the update flag are returned as stored, possibly null. Identity rests on the
 * city code alone, compared without regard to case, so two records for the same city with
 * different ids are equal.
 */
package com.coloros.weather.backuprestore.legacy;

import android.text.TextUtils;

public class WeatherData {

    private long mId;
    private long mCityId;
    private String mCityName;
    private String mCityNameEn;
    private String mCityNameTw;
    private String mCityCode;
    private long mUpdateTime;
    private String mCurrent;
    private int mSort;
    /**
     * Boxed, so it is null until setIsUpdate runs.
     */
    private Boolean mIsUpdate;
    /**
     * Holds the value passed to setLocation and returned by getLocation.
     */
    private String mIsLocation;
    private String mCityTimeZone;
    private String mRemark;
    private String mGoCityCode;
    private String mSunrise;
    private String mSunset;
    private String mLocale;


    public long getCityId() {
        return mCityId;
    }

    public void setCityId(long cityId) {
        this.mCityId = cityId;
    }

    public String getCityName() {
        return mCityName == null ? "" : mCityName;
    }

    public void setCityName(String cityName) {
        this.mCityName = cityName;
    }

    public String getCityNameEn () {
        return mCityNameEn == null ? "" : mCityNameEn;
    }

    public void setCityNameEn(String cityNameEn) {
        this.mCityNameEn = cityNameEn;
    }

    public String getCityNameTw() {
        return mCityNameTw == null ? "" : mCityNameTw;
    }

    public void setCityNameTw(String cityNameTw) {
        this.mCityNameTw = cityNameTw;
    }

    public String getCityCode() {
        return mCityCode == null ? "" : mCityCode;
    }

    public void setCityCode(String cityCode) {
        this.mCityCode = cityCode;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.mUpdateTime = updateTime;
    }

    public String getCurrent() {
        return mCurrent == null ? "" : mCurrent;
    }

    public void setCurrent(String current) {
        this.mCurrent = current;
    }

    public int getSort() {
        return mSort;
    }

    public void setSort(int sort) {
        this.mSort = sort;
    }

    public Boolean getIsUpdate() {
        return mIsUpdate;
    }

    public void setIsUpdate(Boolean isUpdate) {
        this.mIsUpdate = isUpdate;
    }

    public String getLocation() {
        return mIsLocation == null ? "" : mIsLocation;
    }

    public void setLocation (String location) {
        this.mIsLocation = location;
    }

    public String getCityTimeZone() {
        return mCityTimeZone == null ? "" : mCityTimeZone;
    }

    public void setCityTimeZone(String cityTimeZone) {
        this.mCityTimeZone = cityTimeZone;
    }

    public String getRemark() {
        return mRemark == null ? "" : mRemark;
    }

    public void setRemark(String remark) {
        this.mRemark = remark;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    /**
     * Unlike the getters above, this one and the next three return null when unset.
     */
    public String getGoCityCode() {
        return mGoCityCode;
    }
    public void setGoCityCode(String goCityCode) {
        this.mGoCityCode = goCityCode;
    }
    public String getSunrise() {
        return mSunrise;
    }
    public void setSunrise(String sunrise) {
        this.mSunrise = sunrise;
    }
    public String getSunset() {
        return mSunset;
    }
    public void setSunset(String sunset) {
        this.mSunset = sunset;
    }
    public String getLocale() {
        return mLocale;
    }
    public void setLocale(String locale) {
        this.mLocale = locale;
    }

    @Override
    public int hashCode() {
        // A null or empty code hashes to 0.
        if (TextUtils.isEmpty (mCityCode)) {
            return 0;
        }
        int h = 0;
        // Same 31-multiplier scheme as String.hashCode but over case-folded characters, so codes
        // that differ only in case hash alike, as equals requires. Example: "Ab" gives 97, then
        // 31*97+98 = 3105.
        for (int i = 0; i < mCityCode.length (); i++) {
            h = 31 * h + Character.toLowerCase (Character.toUpperCase (mCityCode.charAt (i)));
        }
        return h;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj instanceof WeatherData) {
            WeatherData other = (WeatherData) obj;
            // Equal only when the other record's code is non-null and matches this one ignoring
            // case. A null code in the other record is never equal, even to a null code here.
            return other.mCityCode != null && other.mCityCode.equalsIgnoreCase (mCityCode);
        }
        return false;
    }
}
