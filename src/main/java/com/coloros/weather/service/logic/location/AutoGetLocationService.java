/*
 * Runs one location lookup at a time and passes the result to GetLocationLogic. Both
 * onStartCommand and bound callers go through startLocating, which posts work to a private
 * HandlerThread. That work picks a LocationFetcher by API level, RegionUtils flags and
 * network-location settings, then asks it for a fix. The fetcher reports back through onResult,
 * which may start a second lookup with BaiduLocationProvider before passing the data on. The
 * isLocating flag, the current provider and the pending callback are shared across these steps,
 * and a registered receiver stops the service on the deal_location action.
 */
package com.coloros.weather.service.logic.location;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.coloros.weather.service.util.RegionUtils;
import com.coloros.weather.service.util2.AesUtil;
import com.coloros.weather.service.util2.LogUtils;
import com.coloros.weather.service.util2.WeatherUtils;

public class AutoGetLocationService extends Service implements LocationFetcher.LocationCallback {
    /**
     * Replaced before each lookup and set to null once it reports or is cancelled; onResult checks
     * its type to tell whether the fix came from NetworkLocationFetcher.
     */
    private LocationFetcher locationProvider = null;
    private GetLocationLogic locationRepo;
    /**
     * Taken from the job_id extra of the last start intent, -1 when absent, and forwarded with
     * every result to GetLocationLogic.
     */
    private int jobId = -1;
    private LocationResultCallback resultCallback;
    /**
     * Set when a lookup starts and cleared only when a result reaches GetLocationLogic or no
     * provider can be chosen, so calls to startLocating in between are ignored.
     */
    private boolean isLocating;
    private HandlerThread locationThread;
    private Handler locationHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        registerActionReceiver();
        locationRepo = GetLocationLogic.getInstance(getApplicationContext());

        // Lookups run on this dedicated looper; startLocating recreates it if onDestroy has
        // already quit it.
        locationThread = new HandlerThread("get_location");
        locationThread.start();
        locationHandler = new Handler(locationThread.getLooper());

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterActionReceiver();

        if (locationProvider != null) {
            locationProvider.cancelTimeout();
            locationProvider = null;
        }

        if (locationThread != null) {
            // quitSafely lets messages already due run before the looper stops; the handler is
            // dropped with it so startLocating builds a new pair.
            locationThread.quitSafely();
            locationThread = null;
            locationHandler = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent and a missing extra both give -1.
        jobId = intent != null ? intent.getIntExtra("job_id", -1) : -1;
        // No callback is given here, so the outcome only reaches GetLocationLogic.
        startLocating(null);
        return super.onStartCommand(intent, flags, startId);
    }

    public void startLocating(final LocationResultCallback callback) {
        boolean isConnected = WeatherUtils.isNetworkConnected(getApplicationContext());
        // Without a network the caller gets (-1, -1L) at once and no state changes.
        if (!isConnected) {
            if (callback != null) {
                callback.onLocationResult(-1, -1L);
            }
            return;
        }

        // A lookup already in progress wins; this call's callback is dropped and never invoked.
        if (isLocating) {
            return;
        }
        isLocating = true;
        resultCallback = callback;

        if (locationThread == null || !locationThread.isAlive()) {
            locationThread = new HandlerThread("get_location");
            locationThread.start();
            locationHandler = new Handler(locationThread.getLooper());
        }

        locationHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any fetcher left from an earlier lookup has its timeout cancelled before a new
                // one is made.
                if (locationProvider != null) {
                    locationProvider.cancelTimeout();
                    locationProvider = null;
                }

                // Above API 22 the RegionUtils.isExpFeature() case uses the network fetcher when
                // network location is enabled, BaiduLocationProvider when isNetLocked holds, and
                // otherwise fails with (-1, -1L); without that flag the network fetcher is used.
                // API 22 and below use BaiduLocationProvider.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (RegionUtils.isExpFeature()) {
                        if (WeatherUtils.isNetworkLocationEnabled(getApplicationContext())) {
                            locationProvider = new NetworkLocationFetcher(AutoGetLocationService.this, AutoGetLocationService.this, locationHandler);
                        } else if (RegionUtils.isNetLocked(getApplicationContext())) {
                            locationProvider = new BaiduLocationProvider(AutoGetLocationService.this, AutoGetLocationService.this, locationHandler);
                        } else {
                            if (resultCallback != null) {
                                resultCallback.onLocationResult(-1, -1L);
                            }
                            // Clearing the flag here lets the next startLocating try again.
                            isLocating = false;
                            return;
                        }
                    } else {
                        locationProvider = new NetworkLocationFetcher(AutoGetLocationService.this, AutoGetLocationService.this, locationHandler);
                    }
                } else {
                    locationProvider = new BaiduLocationProvider(AutoGetLocationService.this, AutoGetLocationService.this, locationHandler);
                }
                locationProvider.requestLocation();
            }
        });
    }

    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oppo.weather.action.auto_get_location");
        filter.addAction("com.oppo.weather.action.deal_location");

        try {
            // Registration errors are printed, not rethrown, so the service still starts without
            // the receiver.
            registerReceiver(actionReceiver, filter);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void unregisterActionReceiver() {
        try {
            // Throws when the receiver was never registered, for example after a failed
            // registerActionReceiver; that case is ignored.
            unregisterReceiver(actionReceiver);
        } catch (Exception exception) {
            // do nothing
        }
    }

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.info("SAutoGetLocation",
                    "AutoGetLocationService onReceive: " + action);
            // The extras are read and only city and district are logged; this action starts no
            // lookup.
            if ("com.oppo.weather.action.auto_get_location".equals(action)) {
                String cityName = intent.getStringExtra("city_name");
                String districtName = intent.getStringExtra("district_name");
                double latitude = intent.getDoubleExtra("location_latitude", 0);
                double longitude = intent.getDoubleExtra("location_lontitude", 0);
                String fullAddr = intent.getStringExtra("full_address");
                LogUtils.info("SAutoGetLocation",
                        "received locate: " + cityName + ", " + districtName);
            } else if ("com.oppo.weather.action.deal_location".equals(action)) {
                // Stopping leads to onDestroy, which unregisters this receiver and cancels any
                // fetcher.
                stopSelf();
            }

        }
    };

    /**
     * Returns true when the data went to GetLocationLogic, ending the lookup, or false when a
     * fallback BaiduLocationProvider request was started and the lookup stays open.
     */
    private boolean dealWithLocation(final String cityName, final String districtName, double latitude, double longitude, String fullAddr, final LocationResultCallback callback, boolean networkLocate) {
        // A fallback needs a NetworkLocationFetcher result whose coordinates
        // AesUtil.isValidCoordinate rejects, above API 22. In the isExpFeature case it also needs
        // isNetLocked; otherwise the rejected coordinates are passed on as they are.
        if (!AesUtil.isValidCoordinate(latitude, longitude) && networkLocate && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (RegionUtils.isExpFeature()) {
                if (RegionUtils.isNetLocked(this)) {
                    locationProvider = new BaiduLocationProvider(this, this, locationHandler);
                    locationProvider.requestLocation();
                    return false;
                }
            } else {
                locationProvider = new BaiduLocationProvider(this, this, locationHandler);
                locationProvider.requestLocation();
                return false;
            }
        }
        LogUtils.debug("SAutoGetLocation",
                "dealWithLocalName");
        locationRepo.requestLocation(cityName, districtName, latitude, longitude, fullAddr, callback, jobId);
        return true;
    }

    @Override
    public void onResult(int type, String cityName, String districtName, double latitude, double longitude, String fullAddr) {
        // The flag comes from the provider that was active, not from the type argument.
        boolean networkLocate = locationProvider instanceof NetworkLocationFetcher ? true : false;
        LogUtils.info("SAutoGetLocation",
                "received locate: " + cityName + ", " + districtName + " , isProvider " + networkLocate);
        if (locationProvider != null) {
            locationProvider.cancelTimeout();
        }
        // Cleared before dealWithLocation so that any fallback provider it creates is the only one
        // held.
        locationProvider = null;
        boolean calledback = dealWithLocation(cityName, districtName, latitude, longitude, fullAddr, resultCallback, networkLocate);
        // After a fallback, isLocating stays true until the fallback's own onResult call.
        if (calledback) {
            isLocating = false;
        }
    }

    public interface LocationResultCallback {
        /**
         * The failure paths shown report result -1 with cityId -1L.
         */
        void onLocationResult(int result, long cityId);
    }

    public class LocalBinder extends Binder {
    }
}
