/*
 * Holds a city's names, address, codes and source keys as public mutable strings, plus a GPS flag.
 */
package com.coloros.weather.service.logic.weather;

public class CityInfo2 {
    public String cityName;
    public String districtName;
    public String addressLine;
    public String cityCode;
    public String countryCode;
    public String adcode;
    public String streetName;
    public String provinceName;
    public String locationKey;
    public String sourceKey;
    public boolean useGps;

    /**
     * Sets five fields; cityCode, adcode, streetName, provinceName, locationKey and sourceKey stay
     * null.
     */
    public CityInfo2(String name, String district, String address, String country, boolean flag) {
        cityName = name;
        districtName = district;
        addressLine = address;
        countryCode = country;
        useGps = flag;
    }

    public CityInfo2() {
        // Initialize empty CityInfo2
    }
}
