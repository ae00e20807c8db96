/*
 * Wraps the Baidu location SDK as a LocationGetter. The constructor creates a LocationClient and
 * attaches a listener, isAvailable applies the request options, and doGetLocation starts the
 * client and asks for one fix. When a fix arrives, the listener logs it, stores its address parts
 * through ProviderLocationGetter.saveLocationInfo with source "Baidu", and passes city, district
 * and coordinates to postLocateResult. cancelTimeout stops the client before the base class
 * cancels its timeout.
 */
package com.coloros.weather.location;

import android.content.Context;
import android.os.Handler;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.coloros.weather.util.DebugLog;

public class BaiduLocationGetter extends LocationGetter {

    private LocationClient locationClient;
    private BaiduLocationListener locationListener = new BaiduLocationListener();

    BaiduLocationGetter(Context context, LocationCallback callback, Handler handler) {
        super(context, callback, handler);
        // The client is built on the application context rather than on the context passed in.
        locationClient = new LocationClient(context.getApplicationContext());
        locationClient.registerLocationListener(locationListener);
    }

    @Override
    protected boolean isAvailable() {
        // Returns false only if building or applying the options throws.
        boolean initOk = true;
        try {
            LocationClientOption option = new LocationClientOption();
            // High-accuracy mode with address lookup on and GPS not opened. Address lookup
            // supplies the province, city and district read in onReceiveLocation.
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setIsNeedAddress(true);
            option.setOpenGps(false);
            locationClient.setLocOption(option);
        } catch (Exception e) {
            e.printStackTrace();
            initOk = false;
        }
        return initOk;
    }

    @Override
    protected void cancelTimeout() {
        DebugLog.info("BaiduLocationGetter", "stopGettingLocation()");
        // Stopping the client here means every cancel from AutoGetLocationService also ends the
        // SDK session.
        cleanResource();
        super.cancelTimeout();
    }

    @Override
    protected void doGetLocation() {
        DebugLog.info("BaiduLocationGetter", "doGetLocation()");
        try {
            // start is called before requestLocation. Any throwable is printed and swallowed, so a
            // failed start yields no callback from this method.
            locationClient.start();
            locationClient.requestLocation();
            DebugLog.debug("BaiduLocationGetter", "[doGetLocation] start:" + System.currentTimeMillis());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void cleanResource() {
        DebugLog.debug("BaiduLocationGetter", "cleanResource().");
        if (locationClient != null) {
            try {
                DebugLog.debug("BaiduLocationGetter", "LocationClient.stop()");
                // Errors from stop are swallowed, so cancelTimeout always goes on to the base
                // class.
                locationClient.stop();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public class BaiduLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            double latitude = bdLocation.getLatitude();
            double longitude = bdLocation.getLongitude();
            String countryCode = bdLocation.getCountryCode();

            // Builds the log line only: GPS fixes add speed, satellites and direction, and network
            // fixes add address and operators.
            StringBuffer sb = new StringBuffer(256);
            sb.append("time=");
            sb.append(bdLocation.getTime());
            sb.append(", locType=");
            sb.append(bdLocation.getLocType());
            sb.append(", latitude=");
            sb.append(latitude);
            sb.append(", longtitude=");
            sb.append(longitude);
            sb.append(", radius=");
            sb.append(bdLocation.getRadius());
            sb.append(", countryCode=");
            sb.append(countryCode);
            if (bdLocation.getLocType() == BDLocation.TypeGpsLocation) {
                // GPS
                sb.append(", speed=");
                sb.append(bdLocation.getSpeed());
                sb.append(", satellite=");
                sb.append(bdLocation.getSatelliteNumber());
                sb.append(", direction=");
                sb.append(bdLocation.getDirection());
            } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                // network location
                sb.append(", addr=");
                sb.append(bdLocation.getAddrStr());
                sb.append(", operators=");
                sb.append(bdLocation.getOperators());
            }
            DebugLog.info("BaiduLocationGetter", "[onReceiveLocation] {" + sb.toString() + "}");

            String province = bdLocation.getProvince();
            String city = bdLocation.getCity();
            String district = bdLocation.getDistrict();
            String addrStr = bdLocation.getAddrStr();
            String country = bdLocation.getCountry();
            String streetName = bdLocation.getStreet() + bdLocation.getStreetNumber();
            boolean isCityByGPS = (1 == bdLocation.getLocationWhere());

            DebugLog.info("BaiduLocationGetter", "[onReceiveLocation] {" + province + ", " + city + ", " + district + ", " + countryCode + "}");
            // Saved before posting, so that obtainLocationCityId in AutoGetLocationService finds
            // these address parts when it builds the request.
            ProviderLocationGetter.saveLocationInfo(latitude, longitude, country, province, city, district, streetName, "Baidu");
            BaiduLocationGetter.this.postLocateResult(city, district, latitude, longitude, addrStr, isCityByGPS);
        }

        @Override
        public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage ){
            // Diagnostic messages are only logged.
            super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);

            DebugLog.debug("BaiduLocationGetter", "[onLocDiagnosticMessage] " + locType + " " + diagnosticType + " " + diagnosticMessage);
        }
    }
}
