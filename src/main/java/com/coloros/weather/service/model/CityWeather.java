/*
 * Holds one city's weather record: numeric code, zone, rank, level, type and priority, text fields
 * such as address, icon, source, summary and extra, an update time, a city id, a raw name and an
 * optional forecast list. The two filling constructors set different subsets of these fields.
 * getDisplayName derives the shown name from the raw name by taking the part after a single colon.
 * Many fields also have plain accessors.
 */
package com.coloros.weather.service.model;

import android.text.TextUtils;

import java.util.List;

public class CityWeather {
    private int code;
    private int zone;
    private String address;
    private String icon;
    private String source;
    private long updateTime;
    private int rank;
    private int level;
    private int type;
    private int priority;
    private String summary;
    private String tag;
    private String extra;
    private String cityId;
    /**
     * Starts true. Only the long constructor can make it false, and only when it is given a
     * non-empty name.
     */
    private boolean nameValid = true;
    /**
     * Defaults to empty, so getDisplayName returns "" for objects built without a name. Only the
     * long constructor assigns it.
     */
    private String rawName = "";
    /**
     * Assigned only through setForecasts and null until then.
     */
    private List<WeatherDetail> forecasts = null;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isNameValid() {
        return nameValid;
    }

    /**
     * Examples: "abc:Def" splits into two parts and yields "Def". ":x" also yields "x", because
     * split keeps the leading empty part. "x:" returns "x:" unchanged, because split drops the
     * trailing empty part and leaves one element. "a:b:c" has three parts, so the whole raw name
     * comes back. Null or empty gives "".
     */
    public String getDisplayName() {
        if (TextUtils.isEmpty(rawName)) {
            return "";
        } else if (rawName.contains(":")) {
            String[] tempName = rawName.split(":");
            return tempName.length == 2 ? tempName[1] : rawName;
        } else {
            return rawName;
        }
    }

    public CityWeather() {
    }

    /**
     * Arguments land in fields with different names: the tag argument is stored as cityId and the
     * name argument as tag. rawName and extra keep their defaults, so getDisplayName returns ""
     * for objects built here.
     */
    public CityWeather(int code, int zone, String address, String icon,
                       String source, long updateTime, int rank, int type,
                       int priority, String summary, String tag, String name, int level) {
        this.code = code;
        this.zone = zone;
        this.address = address;
        this.icon = icon;
        this.source = source;
        this.updateTime = updateTime;
        this.rank = rank;
        this.type = type;
        this.priority = priority;
        this.summary = summary;
        this.cityId = tag;
        this.nameValid = true;
        this.tag = name;
        this.level = level;

    }

    /**
     * id is stored as code and name as rawName. nameValid follows the argument unless name is null
     * or empty, in which case it is forced back to true.
     */
    public CityWeather(int id, int zone, String address, String icon,
            String extra, String source, long updateTime, int rank, int type,
            int priority, String summary, String cityId, boolean nameValid,
            String name, int level) {
        this.code = id;
        this.zone = zone;
        this.address = address;
        this.icon = icon;
        this.extra = extra;
        this.source = source;
        this.updateTime = updateTime;
        this.rank = rank;
        this.type = type;
        this.priority = priority;
        this.summary = summary;
        this.cityId = cityId;
        this.nameValid = nameValid;
        this.rawName = name;
        this.level = level;
        if (TextUtils.isEmpty(name)) {
            this.nameValid = true;
        }
    }

    /**
     * @param code
     *            the code to set
     */
    public void setCode(int code) {
        this.code = code;
    }

    /**
     * @return the code
     */
    public int getCode() {
        return code;
    }

    /**
     * @param zone
     *            the zone to set
     */
    public void setZone(int zone) {
        this.zone = zone;
    }

    /**
     * @return the zone
     */
    public int getZone() {
        return zone;
    }

    /**
     * @param address
     *            the address to set
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * @return the address
     */
    public String getAddress() {
        return address;
    }

    /**
     * @param source
     *            the source to set
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * @return the source
     */
    public String getSource() {
        return source;
    }

    /**
     * updateTime has no setter. It is fixed by the filling constructors and stays 0 after the
     * no-argument one.
     */
    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setRank(int value) {
        this.rank = value;
    }

    public int getLevel() {
        return level;
    }

    public int getRank() {
        return rank;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String value) {
        summary = value;
    }

    public void setForecasts(List<WeatherDetail> forecasts) {
        this.forecasts = forecasts;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String value) {
        icon = value;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String value) {
        extra = value;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String value) {
        this.cityId = value;
    }

}
