package com.coloros.weather.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;

import com.coloros.weather.util.DebugLog;

/**
 * Locator that uses the network provider of LocationManager and reads city and district from an
 * Address stored in the location extras.
 */
public class ProviderLocationGetter extends LocationGetter {

    private static final String TAG = "ProviderLocationGetter";
    private LocationManager locationManager = null;
    private ProviderLocationGetter.ProviderLocationListener locationListener = null;
    /**
     * Static, so the last saved info is shared by all instances and outlives the getter that wrote
     * it.
     */
    private static ProviderLocationGetter.LocationInfo locationInfo;

    ProviderLocationGetter(Context paramContext, LocationGetter.LocationCallback paramLocationCallback, Handler paramHandler) {
        super(paramContext, paramLocationCallback, paramHandler);

        this.locationManager = ((LocationManager) paramContext.getSystemService(Context.LOCATION_SERVICE));
        this.locationListener = new ProviderLocationGetter.ProviderLocationListener();
    }

    @SuppressLint(value = "MissingPermission")
    private void handleLocation(Location location) {
        // A newly delivered fix is compared with the cached network fix, and the better of the two
        // is reported.
        Location localLocation2 = this.locationManager.getLastKnownLocation("network");
        boolean bool = isBetterLocation(location, localLocation2);
        if (!bool) {
            location = localLocation2;
        }
        DebugLog.debug(TAG, "currentBestLocation:" + location + " isCurrentLocationBetter:" + bool);
        if (location != null) {
            reportLocation(location);
        }
    }

    private void reportLocation(Location location) {
        double latitude = location.getLatitude();
        double longtitude = location.getLongitude();
        String city = "";
        String district = "";
        String source = "";
        boolean flag = false;
        StringBuilder localPid = new StringBuilder("[locateCity] {latitude=")
                .append(latitude)
                .append(", longtitude=")
                .append(longtitude);
        Bundle localBundle = location.getExtras();
        if (localBundle != null) {
            Parcelable localObject = localBundle.getParcelable("address");
            source = localBundle.getString("desc");
            // City and district are only known when the extras hold an Address; otherwise the
            // result is posted with the flag false and empty names.
            if ((localObject != null) && ((localObject instanceof Address))) {
                Address address = (Address) localObject;
                String provider;
                city = address.getLocality();
                district = address.getSubLocality();
                // The "amap" extra equal to 1 selects "Gaode" as the provider label, and any other
                // value gives "Baidu".
                if (localBundle.getInt("amap", 0) == 1) {
                    provider = "Gaode";
                } else {
                    provider = "Baidu";
                }
                flag = true;
                saveLocationInfo(address, latitude, longtitude, district, provider);
            }
        }
        DebugLog.info(TAG, localPid.append(", city=").append(city).append(", district=").append(district).append("}").toString());
        postLocateResult(city, district, latitude, longtitude, source, flag);
    }

    /**
     * A fix more than two minutes newer always wins and one more than two minutes older always
     * loses. Inside that window, better accuracy wins. A newer fix also wins when it is not less
     * accurate, or when it comes from the same provider and is no more than 200 less accurate.
     */
    protected boolean isBetterLocation(Location newLocation, Location currentBestLocation) {
        boolean bool = true;
        if (currentBestLocation == null) {
            // A new location is always better than no location
            DebugLog.error(TAG, "currentBestLocation is null!!!");
        } else {
            // Check whether the new location fix is newer or older
            long l = newLocation.getTime() - currentBestLocation.getTime();
            boolean isSignificantlyNewer = l > 120000L;
            boolean isSignificantlyOlder = l < -120000L;
            boolean isNewer = l > 0L;

            // more than two minutes, it must be a better fix.
            if (isSignificantlyNewer) {
                return true;
            } else if (isSignificantlyOlder) {
                // If it's been more than two minutes since the current location,
                // it must be a worse fix.
                return false;
            } else {
                float m = newLocation.getAccuracy() - currentBestLocation.getAccuracy();
                // The accuracy difference is truncated to int, so gaps under one unit count as
                // equal.
                int accChanged = (int) m;
                boolean isAccuracyLess = accChanged > 0;
                boolean isAccuracyMore = accChanged < 0;
                boolean isSignificantlyLess = accChanged > 200;
                boolean isSameProvider = isSameProvider(newLocation.getProvider(), currentBestLocation.getProvider());

                if ((isAccuracyMore) || ((isNewer) && (!isAccuracyLess)) || ((isNewer) && (!isSignificantlyLess) && (isSameProvider))) {
                    bool = true;
                } else {
                    bool = false;
                }
                return bool;
            }
        }
        return bool;
    }

    private boolean isSameProvider(String paramString1, String paramString2) {
        boolean bool;
        if (paramString1 == null) {
            bool = paramString2 == null;
        } else {
            bool = paramString1.equals(paramString2);
        }
        return bool;
    }

    /**
     * Runs when the timeout fires, so the listener is unregistered before the failure is posted.
     */
    @Override
    protected void cancelTimeout() {
        DebugLog.info(TAG, "stopGettingLocation()");
        cleanResource2();
        super.cancelTimeout();
    }

    @SuppressLint(value = "MissingPermission")
    @Override
    protected void doGetLocation2() {
        DebugLog.info(TAG, "doGetLocation()");
        // Stays true unless the request was registered, so a disabled provider or a caught
        // exception posts a failure at once instead of waiting for the timeout.
        boolean flag = true;
        try {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                flag = false;
                // Asks for updates at most every 1000 ms and 100 m of movement; each update goes
                // through handleLocation.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 100.0F, locationListener);
                long l = System.currentTimeMillis();
                DebugLog.debug(TAG, "[doGetLocation] start:" + l);
            } else {
                DebugLog.warn(TAG, "[doGetLocation] network provider disabled");
            }
        } catch (SecurityException localSecurityException) {
            DebugLog.error(TAG, "[doGetLocation] SecurityException, " + localSecurityException.getMessage());
        } catch (IllegalArgumentException localIllegalArgumentException) {
            DebugLog.error(TAG, "[doGetLocation] args error, " + localIllegalArgumentException.getMessage());
        }
        if (flag) {
            postLocateFailure();
        }
    }

    @SuppressLint(value = "MissingPermission")
    private void cleanResource2() {
        DebugLog.debug(TAG, "cleanResource().");
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
            // The listener is nulled after removal, so a second cleanup does nothing; this getter
            // cannot request updates again afterwards.
            locationListener = null;
        }
    }

    public static void saveLocationInfo(Address paramAddress, double latitude, double longtitude, String district, String paramString3) {
        if (paramAddress != null) {
            ProviderLocationGetter.LocationInfo localLocationInfo = new ProviderLocationGetter.LocationInfo();
            String str = paramAddress.getFeatureName();
            // Falls back to the first address line when the address has no feature name.
            if (str == null) {
                str = paramAddress.getAddressLine(0);
            }
            localLocationInfo.setName(str);
            localLocationInfo.setDistrict(district);
            localLocationInfo.setCity(paramAddress.getLocality());
            localLocationInfo.setProvince(paramAddress.getAdminArea());
            localLocationInfo.setCountry(paramAddress.getCountryName());
            localLocationInfo.setLatitude(latitude);
            localLocationInfo.setLongitude(longtitude);
            localLocationInfo.setSource(paramString3);
            setLocationInfo(localLocationInfo);
        }
    }

    public static void saveLocationInfo(double latitude, double longtitude, String country, String province, String city, String district, String name, String source) {
        ProviderLocationGetter.LocationInfo localLocationInfo = new ProviderLocationGetter.LocationInfo();
        localLocationInfo.setName(name);
        localLocationInfo.setDistrict(district);
        localLocationInfo.setCity(city);
        localLocationInfo.setProvince(province);
        localLocationInfo.setCountry(country);
        localLocationInfo.setLatitude(latitude);
        localLocationInfo.setLongitude(longtitude);
        localLocationInfo.setSource(source);
        setLocationInfo(localLocationInfo);
    }

    public static void setLocationInfo(ProviderLocationGetter.LocationInfo paramLocationInfo) {
        locationInfo = paramLocationInfo;
    }

    public static ProviderLocationGetter.LocationInfo getLocationInfo() {
        return locationInfo;
    }

    private class ProviderLocationListener implements LocationListener {

        @Override
        public void onStatusChanged(String paramString, int paramInt, Bundle paramBundle) {
        }

        @Override
        public void onProviderEnabled(String paramString) {
        }

        @Override
        public void onProviderDisabled(String paramString) {
        }

        @Override
        public void onLocationChanged(Location loc) {
            DebugLog.debug(TAG, "onLocationChanged().");
            handleLocation(loc);
        }
    }

    static class LocationInfo {

        private String name;
        private String district;
        private String city;
        private String province;
        private String country;
        private double latitude;
        private double longitude;
        private String source;

        public String getName() {
            return this.name;
        }

        public void setName(String paramString) {
            this.name = paramString;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public void setCity(String paramString) {
            this.city = paramString;
        }

        public String getProvince() {
            return this.province;
        }

        public void setProvince(String paramString) {
            this.province = paramString;
        }

        public String getCountry() {
            return this.country;
        }

        public void setCountry(String paramString) {
            this.country = paramString;
        }

        public void setLatitude(double paramDouble) {
            this.latitude = paramDouble;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public String getSource() {
            return this.source;
        }

        public void setSource(String paramString) {
            this.source = paramString;
        }
    }
}
