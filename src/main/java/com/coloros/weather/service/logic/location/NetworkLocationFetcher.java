/*
 * Gets a position from the platform "network" provider, keeps the better of each update and the
 * last known network fix, and reports it through the base class. startLocating registers the
 * listener. Each update then passes through handleLocation, isBetterLocation and dispatchLocation
 * to reportResult, and cancelTimeout unregisters the listener. When a fix carries an Address extra
 * and RegionUtils.isExpFeature() is false, the place and coordinates are packed with cell and
 * device identifiers into an encrypted protobuf query string and saved in shared preferences. The
 * static helpers let other code send addresses through the same encryption path, and with the
 * feature flag on the string goes to statistics reporting instead.
 */
package com.coloros.weather.service.logic.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemProperties;
import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.coloros.weather.service.WeatherApplication;
import com.coloros.weather.service.util.RegionUtils;
import com.coloros.weather.service.util2.AesUtil;
import com.coloros.weather.service.util2.ColorTelephony;
import com.coloros.weather.service.util2.LogUtils;
import com.coloros.weather.service.util2.StatisticsUtils;

public class NetworkLocationFetcher extends LocationFetcher {
    private LocationManager locationManager = null;
    /**
     * Set to null by cleanResource once unregistered, so a second cancel does not call
     * removeUpdates again.
     */
    private LocationUpdateListener locationListener = null;

    private static final String TAG = NetworkLocationFetcher.class.getSimpleName();

    NetworkLocationFetcher(Context context, LocationCallback callback, Handler handler) {
        super(context, callback, handler);
        this.locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        this.locationListener = new LocationUpdateListener();
    }

    @SuppressLint("MissingPermission")
    private void handleLocation(Location locationFromAlgorithm) {
        Location locationFromSystem = this.locationManager.getLastKnownLocation("network");
        boolean isCurrentLocationBetter = this.isBetterLocation(locationFromAlgorithm, locationFromSystem);
        Location currentBestLocation = isCurrentLocationBetter ? locationFromAlgorithm : locationFromSystem;

        LogUtils.debug(NetworkLocationFetcher.TAG, "currentBestLocation:" + currentBestLocation + " isCurrentLocationBetter:" + isCurrentLocationBetter);

        if (currentBestLocation != null) {
            dispatchLocation(currentBestLocation);
        }
    }

    /**
     * Reads the coordinates, the "address" Parcelable and the "desc" string from the fix's extras,
     * and desc becomes the supplier. Only an Address extra with the feature flag off sets
     * isGpsLocation true, which lets reportResult deliver city names. In every other case the
     * names stay empty and code 2 is sent.
     */
    private void dispatchLocation(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        String addressDesc = "";

        String city = "";
        String district = "";
        boolean isGpsLocation = false;

        StringBuilder builder = new StringBuilder();
        builder.append(" 1 --- latitude: ").append(latitude).append(", longtitude: ").append(longitude).append(", location supplier: ");
        Bundle bundle = location.getExtras();
        if (bundle != null) {
            Parcelable parcelable = bundle.getParcelable("address");
            addressDesc = bundle.getString("desc");

            //Only send location info when the feature is off
            if (!RegionUtils.isExpFeature()) {
                if (parcelable != null && parcelable instanceof Address) {
                    isGpsLocation = true;
                    Address address = (Address) parcelable;

                    city = address.getLocality();
                    district = address.getSubLocality();

                    // Uses the fix's own coordinates and sub-locality rather than the Address's
                    // coordinates.
                    sendAddressWithDistrict(address, latitude, longitude, district);
                }
            }
        }

        builder.append(", BD_City:").append(city).append(", BD_District:").append(district);
        LogUtils.info(NetworkLocationFetcher.TAG, builder.toString());

        reportResult(city, district, latitude, longitude, addressDesc, isGpsLocation);

    }

    /**
     * Returns true when there is no earlier fix. A time difference beyond 2 minutes (120000 ms) in
     * either direction decides on its own. Within that window accuracy decides, where a larger
     * getAccuracy value means a wider radius.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        boolean isBetter = true;

        if(currentBestLocation == null) {
            LogUtils.error(TAG, "currentBestLocation:" + currentBestLocation);
            return isBetter;
        } else {
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            boolean isNewerThanLast = timeDelta > 120000L;
            boolean isSignificantlyOlderThanLast = timeDelta < -120000L;
            boolean isNewerThanCurrentBest = timeDelta > 0L;

            if(isNewerThanLast) {
                return isBetter;
            } else if(isSignificantlyOlderThanLast) {
                return false;
            } else {
                // The cast truncates, so 100.4 against 100.0 gives 0 and counts as neither more
                // nor less accurate.
                int accuracyDelta = (int)(location.getAccuracy() - currentBestLocation.getAccuracy());
                boolean isAccuracyLonger = accuracyDelta > 0;
                boolean isAccuracyHigher = accuracyDelta < 0;
                boolean isSignificantlyAccuracyLonger = accuracyDelta > 200;
                boolean isFromSameProvider = this.isSameProvider(location.getProvider(), currentBestLocation.getProvider());
                // For example, a fix 30 s newer with accuracy 150 against 100 gives a delta of 50.
                // That is better only if it came from the same provider, while accuracy 50 against
                // 100 is better regardless of age.
                return isAccuracyHigher || isNewerThanCurrentBest && !isAccuracyLonger || isNewerThanCurrentBest && !isSignificantlyAccuracyLonger && isFromSameProvider;
            }
        }
    }

    /**
     * A null-safe comparison: two null providers count as the same.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        return null == provider1 ?
                null == provider2 : provider1.equals(provider2);
    }

    /**
     * Unregisters the listener before removing the timeout; this path runs both on timeout and on
     * an explicit cancel.
     */
    @Override
    protected void cancelTimeout() {
        LogUtils.info(TAG, "stopGettingLocation()");

        cleanResource();
        super.cancelTimeout();
    }

    /**
     * Asks for "network" updates at most every 1000 ms and after 100 m of movement, and they keep
     * arriving until cleanResource removes the listener.
     */
    @SuppressLint("MissingPermission")
    @Override
    protected void startLocating() {
        LogUtils.info(TAG, "doGetLocation()");
        this.locationManager.requestLocationUpdates("network", 1000L, 100.0F,
                this.locationListener);

        LogUtils.debug(TAG, "satrt:" + System.currentTimeMillis());
    }

    @SuppressLint("MissingPermission")
    private void cleanResource() {
        LogUtils.debug(TAG, "cleanResource().");

        if (this.locationListener != null) {
            this.locationManager.removeUpdates(this.locationListener);
            this.locationListener = null;
        }


    }

    /**
     * AesUtil.isValidCoordinate sets the loc=1 or loc=0 flag. With the feature flag on, the string
     * goes to StatisticsUtils; otherwise it replaces the value that loadEncryptedLocation reads.
     */
    public static void sendLocationInfo(LocationInfo locationInfo) {
        boolean bGpsLocation = AesUtil.isValidCoordinate(locationInfo.getLatitude(), locationInfo.getLongitude());
        String locationInfoStr = encryptLocation(locationInfo, bGpsLocation);

        if(RegionUtils.isExpFeature()) {
            StatisticsUtils.reportAccuLocation(WeatherApplication.appContext, locationInfoStr);
        } else {
            saveEncryptedLocation(WeatherApplication.appContext, locationInfoStr);
        }
    }

    /**
     * A null address does nothing. Coordinates and district come from the Address itself.
     */
    public static void sendAddress(Address address) {
        if (address != null) {
            LocationInfo locationInfo = new LocationInfo();

            String tmpAddressLine = address.getFeatureName();
            if(tmpAddressLine == null) {
                tmpAddressLine = address.getAddressLine(0);
            }

            locationInfo.setAddressLine(tmpAddressLine);
            locationInfo.setDistrict(address.getSubLocality());
            locationInfo.setCity(address.getLocality());
            locationInfo.setAdminArea(address.getAdminArea());
            locationInfo.setCountry(address.getCountryName());
            locationInfo.setLatitude(address.getLatitude());
            locationInfo.setLongitude(address.getLongitude());

            sendLocationInfo(locationInfo);
        }
    }

    /**
     * Same as sendAddress, except coordinates and district come from the caller.
     */
    public static void sendAddressWithDistrict(Address address, double latitude, double longitude, String district) {
        if (address != null) {
            LocationInfo locationInfo = new LocationInfo();

            String tmpAddressLine = address.getFeatureName();
            if(tmpAddressLine == null) {
                tmpAddressLine = address.getAddressLine(0);
            }

            locationInfo.setAddressLine(tmpAddressLine);
            locationInfo.setDistrict(district);
            locationInfo.setCity(address.getLocality());
            locationInfo.setAdminArea(address.getAdminArea());
            locationInfo.setCountry(address.getCountryName());
            locationInfo.setLatitude(latitude);
            locationInfo.setLongitude(longitude);

            sendLocationInfo(locationInfo);
        }
    }

    /**
     * Accepts nulls, which encryptLocation later replaces with "-1".
     */
    public static void sendRawLocation(double latitude, double longitude,
                                       String country, String adminArea, String city,
                                       String district, String tmpAddressLine) {
        LocationInfo locationInfo = new LocationInfo();

        locationInfo.setAddressLine(tmpAddressLine);
        locationInfo.setDistrict(district);
        locationInfo.setCity(city);
        locationInfo.setAdminArea(adminArea);
        locationInfo.setCountry(country);
        locationInfo.setLatitude(latitude);
        locationInfo.setLongitude(longitude);

        sendLocationInfo(locationInfo);
    }

    /**
     * The key is the keyTable entry for the token's first digit, followed by the eight token
     * digits at positions 4 to 11. The token itself goes into the query string.
     */
    public static String encryptLocation(LocationInfo locationInfo, boolean bGpsLocation) {

        String token = AesUtil.randomDigits(15);
        String key = AesUtil.keyTable.get(token.substring(0, 1));
        key += token.substring(4, 12);

        String tmpAddressLine = locationInfo.getAddressLine();
        if(null == tmpAddressLine) {
            tmpAddressLine = "-1";
        }

        String district = locationInfo.getDistrict();
        if(null == district) {
            district = "-1";
        }

        String city = locationInfo.getCity();
        if(null == city) {
            city = "-1";
        }

        String adminArea = locationInfo.getAdminArea();
        if(null == adminArea) {
            adminArea = "-1";
        }

        String country = locationInfo.getCountry();
        if(null == country) {
            country = "-1";
        }

        WeatherProto.AddrInfo addrInfo = WeatherProto.AddrInfo.newBuilder()
                .setStreet(tmpAddressLine).setArea(district).setCity(city).setProvince(adminArea).setCountry(country).build();

        int subID = ColorTelephony.getInstance().getColorDataSubscription(WeatherApplication.appContext);
        String netOp = ColorTelephony.getInstance().getNetworkOperatorGemini(WeatherApplication.appContext, subID);
        String mcc = "-1";
        String mnc = "-1";
        // An operator string of at least 5 characters is split after 3; for example, "12345" gives
        // mcc "123" and mnc "45". Otherwise both stay "-1".
        if(null != netOp && 5 <= netOp.length()) {
            mcc = netOp.substring(0, 3);
            mnc = netOp.substring(3);
        }

        // Both stay 0 when the cell location is null or neither GSM nor CDMA. For CDMA, the system
        // id and network id fill the cid and lac fields.
        int lac = 0;
        int cellId = 0;
        CellLocation cellLocation;

        cellLocation = ColorTelephony.getInstance().getColorCellLocation(WeatherApplication.appContext, subID);

        if (cellLocation instanceof GsmCellLocation) {
            cellId = ((GsmCellLocation) cellLocation).getCid();
            lac = ((GsmCellLocation) cellLocation).getLac();
        } else if (cellLocation instanceof CdmaCellLocation) {
            cellId = ((CdmaCellLocation) cellLocation).getSystemId();
            lac = ((CdmaCellLocation) cellLocation).getNetworkId();
        }

        String deviceId = ColorTelephony.getInstance().getColorImei(WeatherApplication.appContext, 0);
        if(null == deviceId) {
            deviceId = "-1";
        }

        String serialno = SystemProperties.get("gsm.serial");
        if(null == serialno) {
            serialno = "";
        }

        WeatherProto.LocInfo locInfo = WeatherProto.LocInfo.newBuilder()
                .setMcc(mcc).setMnc(mnc).setLac(String.valueOf(lac)).setCid(String.valueOf(cellId))
                .setImei(deviceId).setLatitude((float)locationInfo.getLatitude()).
                        setLongitude((float)locationInfo.getLongitude()).setPcba(serialno).build();

        // Serializes address and cell info into one UserInfo message, then encrypts it with the
        // token-derived key and base64-encodes it.
        byte[] userData = WeatherProto.UserInfo.newBuilder().setAddrInfo(addrInfo).setGps(locInfo).build().toByteArray();
        AesUtil aesUtil = new AesUtil(key);
        byte[] encryptedData = aesUtil.encrypt(userData);
        encryptedData = AesUtil.base64Encode(encryptedData);
        // Makes the base64 URL-safe, so "ab+/c=" becomes "ab-_c". The leading "?" lets the result
        // be appended to a request as its query.
        String geoinfo = "?ud=" + new String(encryptedData).replace("+","-").replace("/","_").replace("=", "") +"&token=" + token + "&enc=b&loc="+(bGpsLocation?"1":"0");
        LogUtils.debug(TAG, "encryptLocationAddress = "+geoinfo);
        return geoinfo;
    }

    /**
     * Returns "" when nothing has been saved yet. The key string must match saveEncryptedLocation
     * exactly, spelling included.
     */
    public static String loadEncryptedLocation(Context packageContext) {
        SharedPreferences sharedPrefs = packageContext.getSharedPreferences("location", Context.MODE_PRIVATE);
        return sharedPrefs.getString("encrypt_locaiton_key", "");
    }

    private static void saveEncryptedLocation(Context packageContext, String location) {
        SharedPreferences sharedPrefs = packageContext.getSharedPreferences("location", Context.MODE_PRIVATE);
        // apply writes in the background, so a read straight after may still see the old value in
        // storage, though not in memory.
        sharedPrefs.edit().putString("encrypt_locaiton_key", location).apply();
    }

    /**
     * Only onLocationChanged acts. Status and provider changes are ignored, so a disabled provider
     * is left to the timeout, which then reports failure.
     */
    private class LocationUpdateListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            LogUtils.debug(NetworkLocationFetcher.TAG, "onLocationChanged().");
            handleLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

}
