// Stand-in for the Baidu location SDK's BDLocation: one fix, filled by LocationClient from an
// android.location.Location and, when the address is asked for, a Geocoder Address.
package com.baidu.location;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    /** getLocationWhere(): the fix is in China, outside it, or the country is unknown. */
    static final int LOCATION_WHERE_IN_CN = 1;
    static final int LOCATION_WHERE_OUT_CN = 0;
    static final int LOCATION_WHERE_UNKNOWN = 2;

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final float speed;
    private final float direction;
    private final int satelliteNumber;
    private final int locType;
    private final String time;
    private String country;
    private String countryCode;
    private String province;
    private String city;
    private String district;
    private String street;
    private String streetNumber;
    private String addrStr;

    BDLocation(Location fix) {
        latitude = fix.getLatitude();
        longitude = fix.getLongitude();
        radius = fix.getAccuracy();
        speed = fix.getSpeed();
        direction = fix.getBearing();
        satelliteNumber = fix.getExtras() == null ? 0 : fix.getExtras().getInt("satellites");
        // Only two types ever come out of this stub, 61 for a GPS fix and 161 for any other
        // provider; the Baidu SDK also reports other types, such as failure codes, which never
        // appear here.
        locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(fix.getTime() > 0 ? fix.getTime() : System.currentTimeMillis()));
    }

    void setAddress(Address address) {
        country = address.getCountryName();
        countryCode = address.getCountryCode();
        province = address.getAdminArea();
        city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
        district = address.getSubLocality();
        street = address.getThoroughfare();
        streetNumber = address.getSubThoroughfare();
        addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getSpeed() {
        return speed;
    }

    public float getDirection() {
        return direction;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    public int getLocType() {
        return locType;
    }

    public String getTime() {
        return time;
    }

    /** The network operator is not known to the platform's fix. */
    public int getOperators() {
        // Always 0 here, whereas the Baidu SDK reports the mobile operator behind the fix.
        return 0;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public int getLocationWhere() {
        if (countryCode == null) {
            return LOCATION_WHERE_UNKNOWN;
        }
        return "CN".equalsIgnoreCase(countryCode) ? LOCATION_WHERE_IN_CN : LOCATION_WHERE_OUT_CN;
    }
}
