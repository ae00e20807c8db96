/*
 * Holds one city's record in an android.os.Bundle and carries it between processes as a
 * Parcelable. Every setter puts one value into the single mBundle under a fixed key, and every
 * getter reads it back, so an object carries only the fields that were set on it. writeToParcel
 * sends that whole Bundle as the only item in the parcel. The Parcel constructor, reached through
 * CREATOR, reads it back as the new object's Bundle, so both sides agree as long as they use the
 * same key strings and value types.
 */
package com.coloros.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * info of city used between each app
 */
public class CityInfo implements Parcelable {

    /**
     * The constants below are the names under which each field sits in mBundle. The receiving side
     * finds a value only by this exact string, so changing one makes that field read as missing
     * (0, 0L, 0f or null) on a peer that still uses the old string.
     */
    private static final String BUNDLE_KEY_ATTTEND_CITY = "i_attend_city";

    private static final String BUNDLE_KEY_CITY_ID = "i_city_id";

    private static final String BUNDLE_KEY_CITY_NAME_TW = "s_city_name_tw";

    private static final String BUNDLE_KEY_CITY_CODE = "s_city_code";

    private static final String BUNDLE_KEY_LOCATION_KEY = "s_location_key";

    private static final String BUNDLE_KEY_CITY_NAME_LOCAL = "s_city_name_local";

    private static final String BUNDLE_KEY_CITY_NAME_EN = "s_city_name_en";

    private static final String BUNDLE_KEY_LOCAL_LANGUAGE = "s_local_language";

    private static final String BUNDLE_KEY_REGION_NAME_EN = "s_region_name_en";

    private static final String BUNDLE_KEY_REGION_NAME_LOCAL = "s_region_name_local";

    private static final String BUNDLE_KEY_COUNTRY_NAME_EN = "s_country_name_en";

    private static final String BUNDLE_KEY_COUNTRY_NAME_LOCAL = "s_country_name_local";

    private static final String BUNDLE_KEY_PROVINCE_NAME_EN = "s_province_name_en";

    private static final String BUNDLE_KEY_PROVINCE_NAME_LOCAL = "s_province_name_local";

    private static final String BUNDLE_KEY_PARENT_CITY_NAME_EN = "s_parent_city_name_en";

    private static final String BUNDLE_KEY_PARENT_CITY_NAME_LOCAL = "s_parent_city_name_local";

    private static final String BUNDLE_KEY_PARENT_CITY_ID = "i_parent_city_id";

    private static final String BUNDLE_KEY_UPDATE_TIME = "l_updatetime";

    private static final String BUNDLE_KEY_IS_ONLINE = "i_is_online";

    private static final String BUNDLE_KEY_IS_CURRENT = "i_is_current";

    private static final String BUNDLE_KEY_SORT = "i_sort";

    private static final String BUNDLE_KEY_IS_UPDATE = "i_is_update";

    private static final String BUNDLE_KEY_REMARK = "s_remark";

    private static final String BUNDLE_KEY_IS_LOCATION = "s_is_location";

    private static final String BUNDLE_KEY_TIMEZONE = "s_timezone";

    private static final String BUNDLE_KEY_IS_VALID = "i_is_valid";

    private static final String BUNDLE_KEY_TIMEZONE_ID = "s_timezone_id";

    private static final String BUNDLE_KEY_FULL_ADDRESS = "s_full_address";

    private static final String BUNDLE_KEY_CITY_SHORT = "s_city_short";

    private static final String BUNDLE_KEY_CITY_PREFERENCE_LOCAL = "s_city_preference_local";

    private static final String BUNDLE_KEY_CITY_PREFERENCE_TW = "s_city_preference_tw";

    private static final String BUNDLE_KEY_CITY_PREFERENCE_EN = "s_city_preference_en";

    private static final String BUNDLE_KEY_PROVINCE_NAME_TW = "s_province_name_tw";

    private static final String BUNDLE_KEY_COUNTRY_NAME_TW = "s_country_name_tw";

    private static final String BUNDLE_KEY_CITY_PARENT_CODE = "s_city_parent_code";

    /**
     * Only the string value travels inside the Bundle and the constant's name never does. The
     * string must therefore stay exactly as written for peers to match it.
     */
    private static final String BUNDLE_KEY_CITY_IN_CHINA = "s_city_in_chine";

    private static final String BUNDLE_KEY_COUNTRY_CODE = "s_country_code";

    private static final String BUNDLE_KEY_CITY_IS_ATTEND = "b_city_is_attend";

    private static final String BUNDLE_KEY_TIMEZONE_OFFSET = "f_timezone_offset";

    private static final String BUNDLE_KEY_PREFECTUTRE_NAME_CN = "s_prefecture_cn";

    private static final String BUNDLE_KEY_PROVINCE_NAME_CN = "s_province_cn";

    private static final String BUNDLE_KEY_IS_NEW_CITY_CODE = "is_new_city_code";

    private static final String BUNDLE_KEY_LATITUDE = "l_latitude";

    private static final String BUNDLE_KEY_LONGITUDE = "l_longitude";

    /**
     * The sole state of the object: every field lives here. It starts empty, so each getter
     * returns its type's default until the matching setter runs. The Parcel constructor replaces
     * this instance with the Bundle read from the parcel.
     */
    private Bundle mBundle = new Bundle();

    /**
     * Parcelable requires this factory. Parcel.createTypedArrayList in ICityActionListener.Stub
     * uses it to rebuild each CityInfo of a received list by way of the Parcel constructor.
     */
    public static final Creator<CityInfo> CREATOR = new Creator<CityInfo>() {
        @Override
        public CityInfo createFromParcel(Parcel source) {
            return new CityInfo(source);
        }

        @Override
        public CityInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size, which Parcel then fills slot by
            // slot.
            return new CityInfo[size];
        }
    };

    /**
     * Keeps the empty Bundle from the field initializer, so no field is set and every getter
     * returns its default.
     */
    public CityInfo() {
    }

    public CityInfo(Parcel source) {
        // Reads back the one Bundle that writeToParcel wrote and discards the initial empty one.
        // This class's loader is given to the Bundle for unpacking its contents. Reads and writes
        // must stay symmetric: writeToParcel writes nothing but this Bundle, so reading anything
        // more here would misalign the parcel.
        mBundle = source.readBundle(getClass().getClassLoader());
    }

    public String getLocationKey() {
        // String getters return null when the key was never set, or when the peer stored a value
        // of another type under it, as Bundle.getString does.
        return mBundle.getString(BUNDLE_KEY_LOCATION_KEY);
    }

    public void setLocationKey(String locationKey) {
        // Each setter overwrites any earlier value under its key. Passing null stores a null
        // entry, after which the getter also returns null.
        mBundle.putString(BUNDLE_KEY_LOCATION_KEY, locationKey);
    }

    public String getCityNameLocal() {
        return mBundle.getString(BUNDLE_KEY_CITY_NAME_LOCAL);
    }

    public void setCityNameLocal(String cityNameLocal) {
        mBundle.putString(BUNDLE_KEY_CITY_NAME_LOCAL, cityNameLocal);
    }

    public String getCityNameEn() {
        return mBundle.getString(BUNDLE_KEY_CITY_NAME_EN);
    }

    public void setCityNameEn(String cityNameEn) {
        mBundle.putString(BUNDLE_KEY_CITY_NAME_EN, cityNameEn);
    }

    public String getLocalLanguage() {
        return mBundle.getString(BUNDLE_KEY_LOCAL_LANGUAGE);
    }

    public void setLocalLanguage(String localLanguage) {
        mBundle.putString(BUNDLE_KEY_LOCAL_LANGUAGE, localLanguage);
    }

    public String getRegionNameEn() {
        return mBundle.getString(BUNDLE_KEY_REGION_NAME_EN);
    }

    public void setRegionNameEn(String regionNameEn) {
        mBundle.putString(BUNDLE_KEY_REGION_NAME_EN, regionNameEn);
    }

    public String getRegionNameLocal() {
        return mBundle.getString(BUNDLE_KEY_REGION_NAME_LOCAL);
    }

    public void setRegionNameLocal(String regionNameLocal) {
        mBundle.putString(BUNDLE_KEY_REGION_NAME_LOCAL, regionNameLocal);
    }

    public String getCountryNameEn() {
        return mBundle.getString(BUNDLE_KEY_COUNTRY_NAME_EN);
    }

    public void setCountryNameEn(String countryNameEn) {
        mBundle.putString(BUNDLE_KEY_COUNTRY_NAME_EN, countryNameEn);
    }

    public String getCountryNameLocal() {
        return mBundle.getString(BUNDLE_KEY_COUNTRY_NAME_LOCAL);
    }

    public void setCountryNameLocal(String countryNameLocal) {
        mBundle.putString(BUNDLE_KEY_COUNTRY_NAME_LOCAL, countryNameLocal);
    }

    public String getProvinceNameEn() {
        return mBundle.getString(BUNDLE_KEY_PROVINCE_NAME_EN);
    }

    public void setProvinceNameEn(String provinceNameEn) {
        mBundle.putString(BUNDLE_KEY_PROVINCE_NAME_EN, provinceNameEn);
    }

    public String getProvinceNameLocal() {
        return mBundle.getString(BUNDLE_KEY_PROVINCE_NAME_LOCAL);
    }

    public void setProvinceNameLocal(String provinceNameLocal) {
        mBundle.putString(BUNDLE_KEY_PROVINCE_NAME_LOCAL, provinceNameLocal);
    }

    public String getParentCityNameEn() {
        return mBundle.getString(BUNDLE_KEY_PARENT_CITY_NAME_EN);
    }

    public void setParentCityNameEn(String parentCityNameEn) {
        mBundle.putString(BUNDLE_KEY_PARENT_CITY_NAME_EN, parentCityNameEn);
    }

    public String getParentCityNameLocal() {
        return mBundle.getString(BUNDLE_KEY_PARENT_CITY_NAME_LOCAL);
    }

    public void setParentCityNameLocal(String parentCityNameLocal) {
        mBundle.putString(BUNDLE_KEY_PARENT_CITY_NAME_LOCAL, parentCityNameLocal);
    }

    public int getAttendCity() {
        // Int getters return 0 when the key is absent or holds a non-int value, so an explicit 0
        // cannot be told apart from an unset field.
        return mBundle.getInt(BUNDLE_KEY_ATTTEND_CITY);
    }

    public void setAttendCity(int attendCity) {
        // Any int is accepted as is; nothing here checks a range or allowed values.
        mBundle.putInt(BUNDLE_KEY_ATTTEND_CITY, attendCity);
    }

    public int getCityId() {
        // A city never given an id reads as 0 here, the same as one whose id is 0.
        return mBundle.getInt(BUNDLE_KEY_CITY_ID);
    }

    public void setCityId(int cityId) {
        mBundle.putInt(BUNDLE_KEY_CITY_ID, cityId);
    }

    public String getCityNameTw() {
        return mBundle.getString(BUNDLE_KEY_CITY_NAME_TW);
    }

    public void setCityNameTw(String cityNameTw) {
        mBundle.putString(BUNDLE_KEY_CITY_NAME_TW, cityNameTw);
    }

    public String getCityCode() {
        return mBundle.getString(BUNDLE_KEY_CITY_CODE);
    }

    public void setCityCode(String cityCode) {
        mBundle.putString(BUNDLE_KEY_CITY_CODE, cityCode);
    }

    public long getUpdateTime() {
        // Returns 0L when no update time was set.
        return mBundle.getLong(BUNDLE_KEY_UPDATE_TIME);
    }

    public void setUpdateTime(long updateTime) {
        mBundle.putLong(BUNDLE_KEY_UPDATE_TIME, updateTime);
    }

    public int getIsCurrent() {
        return mBundle.getInt(BUNDLE_KEY_IS_CURRENT);
    }

    public void setIsCurrent(int isCurrent) {
        mBundle.putInt(BUNDLE_KEY_IS_CURRENT, isCurrent);
    }

    public int getSort() {
        return mBundle.getInt(BUNDLE_KEY_SORT);
    }

    public void setSort(int sort) {
        mBundle.putInt(BUNDLE_KEY_SORT, sort);
    }

    public int getIsUpdate() {
        return mBundle.getInt(BUNDLE_KEY_IS_UPDATE);
    }

    public void setIsUpdate(int isUpdate) {
        mBundle.putInt(BUNDLE_KEY_IS_UPDATE, isUpdate);
    }

    public String getIsLocation() {
        // This flag is kept as a String, unlike int flags such as getIsCurrent and getIsValid, so
        // callers compare text and receive null when it is unset.
        return mBundle.getString(BUNDLE_KEY_IS_LOCATION);
    }

    public void setIsLocation(String isLocation) {
        mBundle.putString(BUNDLE_KEY_IS_LOCATION, isLocation);
    }

    public String getTimeZone() {
        return mBundle.getString(BUNDLE_KEY_TIMEZONE);
    }

    public void setTimeZone(String timezone) {
        mBundle.putString(BUNDLE_KEY_TIMEZONE, timezone);
    }

    public int getIsValid() {
        // Returns 0 when unset, so an unset value and an explicit 0 look the same to callers.
        return mBundle.getInt(BUNDLE_KEY_IS_VALID);
    }

    public void setIsValid(int isValid) {
        mBundle.putInt(BUNDLE_KEY_IS_VALID, isValid);
    }

    public String getFullAddress() {
        return mBundle.getString(BUNDLE_KEY_FULL_ADDRESS);
    }

    public void setFullAddress(String isFullAddress) {
        mBundle.putString(BUNDLE_KEY_FULL_ADDRESS, isFullAddress);
    }

    public String getTimeZoneId() {
        return mBundle.getString(BUNDLE_KEY_TIMEZONE_ID);
    }

    public void setTimeZoneId(String isTimeZoneId) {
        mBundle.putString(BUNDLE_KEY_TIMEZONE_ID, isTimeZoneId);
    }

    public int getIsOnline() {
        return mBundle.getInt(BUNDLE_KEY_IS_ONLINE);
    }

    public void setIsOnline(int isOnline) {
        mBundle.putInt(BUNDLE_KEY_IS_ONLINE, isOnline);
    }

    public int getParentCityId() {
        // Reads 0 when no parent city id was set, independent of whether getCityParentCode holds a
        // value.
        return mBundle.getInt(BUNDLE_KEY_PARENT_CITY_ID);
    }

    public void setParentCityId(int parentCityId) {
        mBundle.putInt(BUNDLE_KEY_PARENT_CITY_ID, parentCityId);
    }

    public String getCityShort() {
        return mBundle.getString(BUNDLE_KEY_CITY_SHORT);
    }

    public void setCityShort(String cityShort) {
        mBundle.putString(BUNDLE_KEY_CITY_SHORT, cityShort);
    }

    public String getCityPreferenceLocal() {
        return mBundle.getString(BUNDLE_KEY_CITY_PREFERENCE_LOCAL);
    }

    public void setCityPreferenceLocal(String cityPreferenceLocal) {
        mBundle.putString(BUNDLE_KEY_CITY_PREFERENCE_LOCAL, cityPreferenceLocal);
    }

    public String getCityPreferenceTw() {
        return mBundle.getString(BUNDLE_KEY_CITY_PREFERENCE_TW);
    }

    public void setCityPreferenceTw(String cityPreferenceTw) {
        mBundle.putString(BUNDLE_KEY_CITY_PREFERENCE_TW, cityPreferenceTw);
    }

    public String getCityPreferenceEn() {
        return mBundle.getString(BUNDLE_KEY_CITY_PREFERENCE_EN);
    }

    public void setCityPreferenceEn(String cityPreferenceEn) {
        mBundle.putString(BUNDLE_KEY_CITY_PREFERENCE_EN, cityPreferenceEn);
    }

    public String getProvinceNameTw() {
        return mBundle.getString(BUNDLE_KEY_PROVINCE_NAME_TW);
    }

    public void setProvinceNameTw(String provinceNameTw) {
        mBundle.putString(BUNDLE_KEY_PROVINCE_NAME_TW, provinceNameTw);
    }

    public String getCountryNameTw() {
        return mBundle.getString(BUNDLE_KEY_COUNTRY_NAME_TW);
    }

    public void setCountryNameTw(String countryNameTw) {
        mBundle.putString(BUNDLE_KEY_COUNTRY_NAME_TW, countryNameTw);
    }

    public String getCityParentCode() {
        return mBundle.getString(BUNDLE_KEY_CITY_PARENT_CODE);
    }

    public void setCityParentCode(String cityParentCode) {
        mBundle.putString(BUNDLE_KEY_CITY_PARENT_CODE, cityParentCode);
    }

    public String getCityInChina() {
        // Despite the yes-or-no sounding name, this is stored and returned as a String, null when
        // unset.
        return mBundle.getString(BUNDLE_KEY_CITY_IN_CHINA);
    }

    public void setCityInChina(String cityInChina) {
        mBundle.putString(BUNDLE_KEY_CITY_IN_CHINA, cityInChina);
    }


    public String getCountryCode() {
        return mBundle.getString(BUNDLE_KEY_COUNTRY_CODE);
    }

    public void setCountryCode(String countryCode) {
        mBundle.putString(BUNDLE_KEY_COUNTRY_CODE, countryCode);
    }

    public int getCityIsAttend() {
        // Stored with putInt, so a peer reading it must use an int lookup. A boolean lookup on the
        // same key would return that lookup's default.
        return mBundle.getInt(BUNDLE_KEY_CITY_IS_ATTEND);
    }

    public void setCityIsAttend(int cityIsAttend) {
        mBundle.putInt(BUNDLE_KEY_CITY_IS_ATTEND, cityIsAttend);
    }

    public float getTimezoneOffset() {
        // Returns 0.0f when unset, which cannot be told apart from a real zero offset.
        return mBundle.getFloat(BUNDLE_KEY_TIMEZONE_OFFSET);
    }

    public void setTimezoneOffset(float mTimezoneOffset) {
        mBundle.putFloat(BUNDLE_KEY_TIMEZONE_OFFSET, mTimezoneOffset);
    }

    public String getRemark() {
        // A free-form String with no length or content check; null when unset.
        return mBundle.getString(BUNDLE_KEY_REMARK);
    }

    public void setRemark(String remark) {
        mBundle.putString(BUNDLE_KEY_REMARK, remark);
    }

    public String getPrefectureCityCn() {
        // The getter and setter for this field and the one below share the same pattern: a String
        // under its own key, null until set.
        return mBundle.getString(BUNDLE_KEY_PREFECTUTRE_NAME_CN);
    }

    public void setPrefectureCityCn(String prefectureCityCn) {
        mBundle.putString(BUNDLE_KEY_PREFECTUTRE_NAME_CN, prefectureCityCn);
    }

    public String getProvinceCn() {
        return mBundle.getString(BUNDLE_KEY_PROVINCE_NAME_CN);
    }

    public void setProvinceCn(String provinceCn) {
        mBundle.putString(BUNDLE_KEY_PROVINCE_NAME_CN, provinceCn);
    }


    public long getLatitude() {
        // Stored as a long, so only whole values pass through. Reads 0L when unset, the same as a
        // stored zero.
        return mBundle.getLong(BUNDLE_KEY_LATITUDE);
    }

    public void setLatitude(long latitude) {
        mBundle.putLong(BUNDLE_KEY_LATITUDE, latitude);
    }

    public long getLongitude() {
        // Like latitude, a whole-number long that reads 0L until setLongitude runs.
        return mBundle.getLong(BUNDLE_KEY_LONGITUDE);
    }

    public void setLongitude(long longitude) {
        mBundle.putLong(BUNDLE_KEY_LONGITUDE, longitude);
    }

    public void setIsNewCityCode(int isNewCityCode) {
        // Stores the int under its own key, where it travels with the rest of the Bundle in
        // writeToParcel.
        mBundle.putInt(BUNDLE_KEY_IS_NEW_CITY_CODE, isNewCityCode);
    }

    @Override
    public int describeContents() {
        // Returning 0 marks the contents as holding no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Sends the whole state as one Bundle, including any keys that arrived in a Bundle read by
        // the Parcel constructor, so unknown fields are passed on unchanged.
        dest.writeBundle(mBundle);
    }

}
