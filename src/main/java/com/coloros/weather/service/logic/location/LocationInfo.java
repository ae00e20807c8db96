/*
 * Holds one resolved place: address line, district, city, administrative area, country and
 * coordinates. NetworkLocationFetcher fills one from an Address or from raw values and hands it to
 * encryptLocation. That method replaces each null text field with "-1". Latitude and longitude
 * read 0.0 when never set.
 */
package com.coloros.weather.service.logic.location;

public class LocationInfo {
    /**
     * Filled from the address's feature name, or from its first address line when the feature name
     * is null.
     */
    private String addressLine;
    private String district;
    private String city;
    private String adminArea;
    private String country;
    private double latitude;
    private double longitude;

    public String getAddressLine() {
        return this.addressLine;
    }
    public void setAddressLine(String addressLine) {
        this.addressLine = addressLine;
    }
    public String getDistrict() {
        return this.district;
    }
    public void setDistrict(String district) {
        this.district = district;
    }
    public String getCity() {
        return this.city;
    }
    public void setCity(String city) {
        this.city = city;
    }
    public String getAdminArea() {
        return this.adminArea;
    }
    public void setAdminArea(String adminArea) {
        this.adminArea = adminArea;
    }
    public String getCountry() {
        return this.country;
    }
    public void setCountry(String country) {
        this.country = country;
    }
    public double getLatitude() {
        return this.latitude;
    }
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    public double getLongitude() {
        return this.longitude;
    }
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
