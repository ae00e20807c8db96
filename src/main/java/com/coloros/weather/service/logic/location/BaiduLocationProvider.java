/*
 * Serves LocationFetcher lookups through the Baidu LocationClient. isAvailable applies the client
 * options, startLocating starts the client and asks for a fix, and cancelTimeout stops the client
 * before the base class cancels its timeout. The nested listener receives each fix and logs its
 * fields. Outside the RegionUtils.isExpFeature() case it also forwards the raw address through
 * NetworkLocationFetcher.sendRawLocation, and it then hands city, district, coordinates and
 * address to reportResult.
 */
package com.coloros.weather.service.logic.location;

import android.content.Context;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.coloros.weather.service.util.RegionUtils;
import com.coloros.weather.service.util2.LogUtils;

public class BaiduLocationProvider extends LocationFetcher {
    private static final String logTag = BaiduLocationProvider.class.getSimpleName();

    /**
     * Registered once in the constructor; each fix it receives is logged and then reported.
     */
    public class BaiduListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            // The buffer only feeds the log line below; GPS fixes add speed, satellites and
            // direction, and network fixes add address and operator.
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("\nerror code : ");
            sb.append(location.getLocType());
            sb.append("\nlatitude : ");
            sb.append(lat);
            sb.append("\nlontitude : ");
            sb.append(lng);
            sb.append("\nradius : ");
            sb.append(location.getRadius());

            sb.append(location.getCountryCode());
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                sb.append("\nspeed : ");
                sb.append(location.getSpeed());
                sb.append("\nsatellite : ");
                sb.append(location.getSatelliteNumber());
                sb.append("\ndirection : ");
                sb.append(location.getDirection());
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                //运营商信息
                sb.append("\noperationers : ");
                sb.append(location.getOperators());
            }
            LogUtils.info(logTag, "gwbzg BD return: " + sb.toString());
            String city = location.getCity();
            String district = location.getDistrict();
            String full_address = location.getAddrStr();
            // True only when getLocationWhere() returns 1; passed unchanged to reportResult.
            boolean networkLocate = (1 == location.getLocationWhere());

            LogUtils.info(logTag, "gwbzg return BD_City: " + city);
            LogUtils.info(logTag, "gwbzg return BD_District: " + district);
            LogUtils.info(logTag, "gwbzg return CountryCode: " + location.getCountryCode());

            if (!RegionUtils.isExpFeature()) {
                // Street and street number are joined with no separator.
                NetworkLocationFetcher.sendRawLocation(lat, lng, location.getCountry(), location.getProvince(), location.getCity(),
                        location.getDistrict(), location.getStreet() + location.getStreetNumber());
            }

            reportResult(city, district, lat, lng, full_address, networkLocate);
        }
    }

    private BaiduListener locationListener = new BaiduListener();
    /**
     * Field initializers run after the super constructor returns, so the inherited context field
     * is read only then. The listener registration in the constructor body runs after this client
     * exists.
     */
    private LocationClient baiduClient = new LocationClient(context.getApplicationContext());

    BaiduLocationProvider(Context context, LocationCallback listener, Handler handler) {
        super(context, listener, handler);

        baiduClient.registerLocationListener(locationListener);
    }

    @Override
    protected boolean isAvailable() {
        // Returns true only if building and applying the options throws nothing: high-accuracy
        // mode, address lookup on, GPS off.
        boolean result = false;
        try {
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy
            );
            option.setIsNeedAddress(true);
            option.setOpenGps(false);
            baiduClient.setLocOption(option);
            result = true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return result;
    }

    @Override
    protected void cancelTimeout() {
        LogUtils.info(logTag, "gwbzg, stopGettingLocation()");

        // cleanResource only stops the client; it is called before the base class cancels the
        // timeout.
        cleanResource();

        super.cancelTimeout();
    }

    @Override
    protected void startLocating() {
        LogUtils.info(logTag, "gwbzg, doGetLocation()");
        // Any Throwable from starting or requesting is printed and swallowed, so a failed start
        // produces no result from this method.
        try {
            baiduClient.start();
            baiduClient.requestLocation();

            LogUtils.debug(logTag, "satrt:" + System.currentTimeMillis());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void cleanResource() {
        LogUtils.debug(logTag, "gwbzg, cleanResource().");
        if (baiduClient != null) {
            // Errors from stop() are printed and ignored, so cancelTimeout still reaches the base
            // class.
            try {
                LogUtils.debug(logTag, "gwbzg, LocationClient -> stop().");
                baiduClient.stop();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
