/*
 * Obtains a fix from the platform network location provider and reports it through the
 * LocationGetter base. doGetLocation registers an inner listener, and each fix it delivers is
 * compared with the manager's last known network fix by isBetterLocation. The preferred fix is
 * turned into city, district and source from the Location extras and passed to postLocateResult.
 * When the extras carry an Address, saveLocationInfo also stores a LocationInfo in a static field
 * exposed by getLocationInfo, so the most recent write from any instance wins. The timeout path in
 * the base calls the overridden cancelTimeout, which unregisters the listener.
 */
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

public class ProviderLocationGetter extends LocationGetter {

    private static final String TAG = "ProviderLocationGetter";
    private LocationManager locationManager = null;
    private ProviderLocationGetter.ProviderLocationListener locationListener = null;
    /**
     * Shared by every instance and by callers of the static savers; it holds only the last stored
     * value and starts as null.
     */
    private static ProviderLocationGetter.LocationInfo locationInfo;

    ProviderLocationGetter(Context context, LocationGetter.LocationCallback callback, Handler handler) {
        super(context, callback, handler);

        this.locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        this.locationListener = new ProviderLocationGetter.ProviderLocationListener();
    }

    /**
     * A cached fix from the same provider may be newer or more precise than the one just
     * delivered; when it wins it is reported instead, and nothing is reported only if the chosen
     * fix is null.
     */
    @SuppressLint(value = "MissingPermission")
    private void handleLocation(Location location) {
        Location lastKnownLocation = this.locationManager.getLastKnownLocation("network");
        boolean isCurrentLocationBetter = isBetterLocation(location, lastKnownLocation);
        if (!isCurrentLocationBetter) {
            location = lastKnownLocation;
        }
        DebugLog.debug(TAG, "currentBestLocation:" + location + " isCurrentLocationBetter:" + isCurrentLocationBetter);
        if (location != null) {
            reportLocation(location);
        }
    }

    /**
     * cityLocated is true only when the extras carry an Address, so a fix without one reaches the
     * callback as state 2 with empty names; source stays empty without extras and otherwise is
     * whatever the "desc" extra holds, possibly null.
     */
    private void reportLocation(Location location) {
        double latitude = location.getLatitude();
        double longtitude = location.getLongitude();
        String city = "";
        String district = "";
        String source = "";
        boolean hasAddress = false;
        StringBuilder logLine = new StringBuilder("[locateCity] {latitude=")
                .append(latitude)
                .append(", longtitude=")
                .append(longtitude);
        Bundle extras = location.getExtras();
        if (extras != null) {
            Parcelable addressExtra = extras.getParcelable("address");
            source = extras.getString("desc");
            if ((addressExtra != null) && ((addressExtra instanceof Address))) {
                Address address = (Address) addressExtra;
                String provider;
                city = address.getLocality();
                district = address.getSubLocality();
                // An "amap" extra of 1 selects the first provider label for the stored
                // LocationInfo; a missing key or any other value selects the second.
                if (extras.getInt("amap", 0) == 1) {
                    provider = "Gaode";
                } else {
                    provider = "Baidu";
                }
                hasAddress = true;
                saveLocationInfo(address, latitude, longtitude, district, provider);
            }
        }
        DebugLog.info(TAG, logLine.append(", city=").append(city).append(", district=").append(district).append("}").toString());
        postLocateResult(city, district, latitude, longtitude, source, hasAddress);
    }

    /**
     * Returns true when currentBestLocation is null; otherwise a gap of more than two minutes
     * decides by time alone, and inside that window accuracy decides (a radius in metres, where
     * smaller is better).
     */
    protected boolean isBetterLocation(Location newLocation, Location currentBestLocation) {
        boolean isBetter = true;
        if (currentBestLocation == null) {
            // A new location is always better than no location
            DebugLog.error(TAG, "currentBestLocation is null!!!");
        } else {
            // Check whether the new location fix is newer or older
            long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
            // 120000 ms is two minutes; the comparisons are strict, so a delta of exactly 120000
            // falls through to the accuracy checks.
            boolean isSignificantlyNewer = timeDelta > 120000L;
            boolean isSignificantlyOlder = timeDelta < -120000L;
            boolean isNewer = timeDelta > 0L;

            // more than two minutes, it must be a better fix.
            if (isSignificantlyNewer) {
                return true;
            } else if (isSignificantlyOlder) {
                // If it's been more than two minutes since the current location,
                // it must be a worse fix.
                return false;
            } else {
                // Positive means the new fix is less accurate; the cast truncates toward zero, so
                // differences under one metre count as equal.
                int accChanged = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
                boolean isAccuracyLess = accChanged > 0;
                boolean isAccuracyMore = accChanged < 0;
                boolean isSignificantlyLess = accChanged > 200;
                boolean isSameProvider = isSameProvider(newLocation.getProvider(), currentBestLocation.getProvider());

                // Worked cases: new 50 m against old 80 m gives -30, which is better at any age
                // inside the window. New 300 m against old 50 m, 10 s newer, gives 250, which
                // fails all three tests, so the older fix is kept. New 150 m against old 50 m,
                // newer and from the same provider, gives 100, which is better through the third
                // test.
                if ((isAccuracyMore) || ((isNewer) && (!isAccuracyLess)) || ((isNewer) && (!isSignificantlyLess) && (isSameProvider))) {
                    isBetter = true;
                } else {
                    isBetter = false;
                }
                return isBetter;
            }
        }
        return isBetter;
    }

    /**
     * Null-tolerant equality: two null providers count as the same.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        boolean same;
        if (provider1 == null) {
            same = provider2 == null;
        } else {
            same = provider1.equals(provider2);
        }
        return same;
    }

    /**
     * Unregisters the listener before the base removes the timeout, so no further fixes arrive
     * after a timed-out request fails.
     */
    @Override
    protected void cancelTimeout() {
        DebugLog.info(TAG, "stopGettingLocation()");
        cleanResource();
        super.cancelTimeout();
    }

    @SuppressLint(value = "MissingPermission")
    @Override
    protected void doGetLocation() {
        DebugLog.info(TAG, "doGetLocation()");
        // Stays true when the provider is off or isProviderEnabled throws, and failure is then
        // reported at once; it is cleared before requestLocationUpdates, so an exception from that
        // call is only logged and the request is left to the timeout.
        boolean failed = true;
        try {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                failed = false;
                // Asks for updates at most every 1000 ms and only after 100 m of movement; fixes
                // arrive on listener callbacks and go to handleLocation.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 100.0F, locationListener);
                DebugLog.debug(TAG, "[doGetLocation] start:" + System.currentTimeMillis());
            } else {
                DebugLog.warn(TAG, "[doGetLocation] network provider disabled");
            }
        } catch (SecurityException e) {
            DebugLog.error(TAG, "[doGetLocation] SecurityException, " + e.getMessage());
        } catch (IllegalArgumentException e) {
            DebugLog.error(TAG, "[doGetLocation] args error, " + e.getMessage());
        }
        if (failed) {
            postLocateFailure();
        }
    }

    /**
     * Nulls the listener after removing it, so repeated calls leave the manager alone.
     */
    @SuppressLint(value = "MissingPermission")
    private void cleanResource() {
        DebugLog.debug(TAG, "cleanResource().");
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    /**
     * Does nothing for a null address; the name falls back to the first address line when the
     * address has no feature name, and the city comes from the address locality rather than from a
     * parameter.
     */
    public static void saveLocationInfo(Address address, double latitude, double longtitude, String district, String source) {
        if (address != null) {
            ProviderLocationGetter.LocationInfo info = new ProviderLocationGetter.LocationInfo();
            String name = address.getFeatureName();
            if (name == null) {
                name = address.getAddressLine(0);
            }
            info.setName(name);
            info.setDistrict(district);
            info.setCity(address.getLocality());
            info.setProvince(address.getAdminArea());
            info.setCountry(address.getCountryName());
            info.setLatitude(latitude);
            info.setLongitude(longtitude);
            info.setSource(source);
            setLocationInfo(info);
        }
    }

    /**
     * Builds the same record as the Address overload from separate values, with no null checks on
     * any of them.
     */
    public static void saveLocationInfo(double latitude, double longtitude, String country, String province, String city, String district, String name, String source) {
        ProviderLocationGetter.LocationInfo info = new ProviderLocationGetter.LocationInfo();
        info.setName(name);
        info.setDistrict(district);
        info.setCity(city);
        info.setProvince(province);
        info.setCountry(country);
        info.setLatitude(latitude);
        info.setLongitude(longtitude);
        info.setSource(source);
        setLocationInfo(info);
    }

    /**
     * Replaces the shared record for every instance; passing null clears it.
     */
    public static void setLocationInfo(ProviderLocationGetter.LocationInfo info) {
        locationInfo = info;
    }

    public static ProviderLocationGetter.LocationInfo getLocationInfo() {
        return locationInfo;
    }

    /**
     * Only location changes are acted on; provider status changes are ignored, so a provider
     * disabled mid-request produces no fix and the base timeout reports failure.
     */
    private class ProviderLocationListener implements LocationListener {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location loc) {
            DebugLog.debug(TAG, "onLocationChanged().");
            handleLocation(loc);
        }
    }

    /**
     * Plain holder filled by saveLocationInfo; district, city and the coordinates have setters but
     * no getters here.
     */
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

        public void setName(String name) {
            this.name = name;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getProvince() {
            return this.province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCountry() {
            return this.country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public String getSource() {
            return this.source;
        }

        public void setSource(String source) {
            this.source = source;
        }
    }
}
