/*
 * Runs one location attempt and turns it into a weather city id. startLocation picks a
 * LocationGetter on a dedicated HandlerThread: the platform network provider or the Baidu SDK,
 * chosen by API level, ExpFeatureUtils and provider state. The getter reports back through
 * onLocated, which posts the result to that thread. There dealWithLocalName checks the
 * coordinates, may retry once with Baidu, and sends the address to the bound IWeatherAppService,
 * whose updateLocation returns a result code and city id for the LocationResultListener. If the
 * service is not bound yet, the address is parked in pendingAddress and replayed from
 * onServiceConnected; isStartLocation keeps attempts from overlapping.
 */
package com.coloros.weather.location;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Address;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import com.coloros.weather.WeatherApplication;
import com.coloros.weather.app.aidl.IWeatherAppService;
import com.coloros.weather.exp.ExpFeatureUtils;
import com.coloros.weather.util.DebugLog;
import com.coloros.weather.util.KeyTable;
import com.coloros.weather.util.WeatherUtils;

import java.util.Locale;

public class AutoGetLocationService extends Service implements LocationGetter.LocationCallback {

    private static final String TAG = "AutoGetLocationService";
    /**
     * Null until onServiceConnected, and null again after a disconnect, which rebinds at once.
     */
    private IWeatherAppService updateService;
    /**
     * Single reusable buffer for a result that arrived before the update service connected.
     * onDestroy sets it to null, and updatePendingAddress then parks nothing.
     */
    private Address pendingAddress = new Address(Locale.getDefault());
    /**
     * Volatile because it is written on the location thread and read in onServiceConnected on the
     * main thread.
     */
    private volatile boolean hasPendingLocation = false;
    private HandlerThread locationThread;
    private Handler locationHandler;
    /**
     * True while an attempt runs. startLocation posts no new attempt while it is set, though it
     * still replaces the callback. doDealWithLocalName drops results once it is cleared.
     */
    private boolean isStartLocation;
    /**
     * Null when the attempt was started from onStartCommand or after stopLocation; results are
     * then only sent to the update service.
     */
    private LocationResultListener locationCallback;
    /**
     * Replaced on each attempt and on the Baidu retry, and cancelled before it is dropped.
     */
    private LocationGetter locationGetter = null;

    private Context appContext;

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DebugLog.info(TAG, "AutoGetLocationService onReceive: " + action);
            if ("com.oppo.weather.action.auto_get_location".equals(action)) {
                String cityOrCountry = intent.getStringExtra("city_name");
                String districtOrAdmin = intent.getStringExtra("district_name");
                DebugLog.info(TAG, "received locate: " + cityOrCountry + ", " + districtOrAdmin);
            } else if ("com.oppo.weather.action.deal_location".equals(action)) {

            }
        }
    };

    private ServiceConnection updateConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            DebugLog.debug(TAG, "onServiceDisconnected");
            updateService = null;
            // Rebinds right away; results that arrive in the meantime are parked in
            // pendingAddress.
            bindUpdateService();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            updateService = IWeatherAppService.Stub.asInterface(service);
            DebugLog.debug(TAG, "onServiceConnected");

            // Replays a parked result. The fields are copied first because the shared Address may
            // be refilled by a later result.
            if (hasPendingLocation && pendingAddress != null) {
                hasPendingLocation = false;
                final String locality = pendingAddress.getLocality();
                final String subLocality = pendingAddress.getSubLocality();
                final double latitude = pendingAddress.getLatitude();
                final double longitude = pendingAddress.getLongitude();
                // Runs on a new thread, not on locationHandler, and passes isUseProvider=false.
                // Invalid parked coordinates therefore end the attempt with (-1, -1) instead of
                // retrying with Baidu.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        doDealWithLocalName(locality, subLocality, latitude, longitude, false);
                    }
                }).start();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // In-process clients call getService() on this binder to reach startLocation and
        // stopLocation directly.
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        public AutoGetLocationService getService() {
            return AutoGetLocationService.this;
        }
    }

    @Override
    public void onCreate() {
        appContext = WeatherApplication.getAppContext();
        registerActionReceiver();

        // All getter creation and result handling run on this thread's looper.
        locationThread = new HandlerThread("get_location");
        locationThread.start();
        locationHandler = new Handler(locationThread.getLooper());

        super.onCreate();
        // Binds the update service at creation so it is usually connected before the first result
        // arrives.
        bindUpdateService();
    }

    private void bindUpdateService() {
        // updateConnection is null only after onDestroy, so no rebind happens then.
        if (updateConnection != null) {
            Intent service = new Intent("com.oppo.weather.action.update_weather")
                    .setPackage(WeatherUtils.getServicePackageName());
            bindService(service, updateConnection, Context.BIND_AUTO_CREATE);
        } else {
            DebugLog.warn(TAG, "mUpdateServiceConnection is null");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterActionReceiver();

        if (locationGetter != null) {
            locationGetter.cancelTimeout();
            locationGetter = null;
        }
        if (locationThread != null) {
            // quitSafely lets already-queued messages run before the looper stops.
            locationThread.quitSafely();
            locationThread = null;
            locationHandler = null;
        }
        if (updateConnection != null) {
            unbindService(updateConnection);
            updateConnection = null;
        }
        // A null buffer makes later updatePendingAddress calls keep nothing.
        pendingAddress = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.debug(TAG, "onStartCommand");
        // A started (not bound) use runs an attempt without a listener.
        startLocation(null);
        return super.onStartCommand(intent, flags, startId);
    }

    public void startLocation(LocationResultListener callback) {
        this.locationCallback = callback;

        // Without a network connection the attempt fails at once with (-1, -1), and
        // isStartLocation is left unchanged.
        boolean canUserLocation = WeatherUtils.isNetworkConnected(getApplicationContext());
        if (!canUserLocation) {
            if (locationCallback != null) {
                locationCallback.onResult(-1, -1);
            }
            return;
        }
        if (!isStartLocation) {
            isStartLocation = true;
            // Recreates the thread if it was torn down or has stopped.
            if (locationThread == null || !locationThread.isAlive()) {
                locationThread = new HandlerThread("get_location");
                locationThread.start();
                locationHandler = new Handler(locationThread.getLooper());
            }
            locationHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Cancels any getter left from an earlier attempt before a new one starts.
                    if (locationGetter != null) {
                        locationGetter.cancelTimeout();
                        locationGetter = null;
                    }
                    // Above API 22 with the ExpFeatureUtils feature: use the network provider if
                    // it is enabled, otherwise Baidu if the region is allowed, otherwise fail with
                    // (2, -1). Above API 22 without the feature, always use the provider. On API
                    // 22 and below, always use Baidu.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (ExpFeatureUtils.hasExpFeature(getApplicationContext())) {
                            boolean networkEnabled = isNetworkProviderEnabled(getApplicationContext());
                            if (networkEnabled) {
                                locationGetter = new ProviderLocationGetter(AutoGetLocationService.this, AutoGetLocationService.this, locationHandler);
                            } else {
                                boolean canUseBaiduSdk = ExpFeatureUtils.isRegionAllowed(appContext);
                                if (!canUseBaiduSdk) {
                                    if (locationCallback != null) {
                                        locationCallback.onResult(2, -1);
                                    }
                                    isStartLocation = false;
                                    return;
                                }
                                locationGetter = new BaiduLocationGetter(AutoGetLocationService.this, AutoGetLocationService.this, locationHandler);
                            }
                        } else {
                            locationGetter = new ProviderLocationGetter(AutoGetLocationService.this, AutoGetLocationService.this, locationHandler);
                        }
                    } else {
                        locationGetter = new BaiduLocationGetter(AutoGetLocationService.this, AutoGetLocationService.this, locationHandler);
                    }
                    // The result comes back through onLocated.
                    locationGetter.startLocate();
                }
            });
        }
    }

    public void stopLocation() {
        // Only detaches the listener. The running getter and isStartLocation are left as they are,
        // so the attempt still finishes and reports to the update service.
        locationCallback = null;
    }

    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oppo.weather.action.auto_get_location");
        filter.addAction("com.oppo.weather.action.deal_location");
        try {
            registerReceiver(actionReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterActionReceiver() {
        try {
            unregisterReceiver(actionReceiver);
        } catch (Exception ignore) {
        }
    }

    private boolean dealWithLocalName(String cityOrCountry, String districtOrAdmin, double latitude, double longitude, boolean isUseProvider) {
        // Valid coordinates go on to the lookup. Invalid ones from a non-provider getter fail with
        // (-1, -1). Invalid ones from the provider are retried with Baidu above API 22; that Baidu
        // result arrives with isUseProvider false, so the retry happens at most once. On API 22
        // and below, an invalid provider fix still falls through to the lookup.
        if (KeyTable.isValidCoordinate(latitude, longitude)) {
            // valid coordinates go on to the city lookup below
        } else if (!isUseProvider) {
            DebugLog.warn(TAG, "[dealWithLocalName] {isValidCoordinate=false, isProvider=false}");
            if (locationCallback != null) {
                locationCallback.onResult(-1, -1);
            }
            isStartLocation = false;
            return false;

        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            boolean canUseBaiduSdk = ExpFeatureUtils.isRegionAllowed(appContext);
            if (!canUseBaiduSdk) {
                DebugLog.warn(TAG, "[dealWithLocalName] {canUseBaiduSdk=false}");
                if (locationCallback != null) {
                    locationCallback.onResult(-1, -1);
                }
                isStartLocation = false;
                return false;
            }

            locationGetter = new BaiduLocationGetter(AutoGetLocationService.this, AutoGetLocationService.this, locationHandler);
            locationGetter.startLocate();
            // Returns false so isStartLocation stays set and the Baidu result is accepted when it
            // comes back.
            return false;
        }

        // If the service is not bound, the result is parked and false is returned. The attempt
        // stays open until onServiceConnected replays it.
        if (updateService == null) {
            DebugLog.warn(TAG, "dealWithLocalName mUpdateService is null");
            updatePendingAddress(cityOrCountry, districtOrAdmin, latitude, longitude);
        } else {
            int[] resultAndCityId = obtainLocationCityId(cityOrCountry, districtOrAdmin, latitude, longitude);

            int result;
            int cityId;
            // A null reply, or one with fewer than two entries, counts as failure (-1, -1).
            if (resultAndCityId == null || resultAndCityId.length <= 1) {
                result = -1;
                cityId = -1;
            } else {
                result = resultAndCityId[0];
                cityId = resultAndCityId[1];
            }

            DebugLog.debug(TAG, "[dealWithLocalName] {result=" + result + ", cityId=" + cityId + "}");

            // The service's result code is reported only with a positive city id; for example, a
            // reply {0, 0} is reported as (-1, 0).
            if (cityId > 0) {
                if (locationCallback != null) {
                    locationCallback.onResult(result, cityId);
                }
            } else {
                if (locationCallback != null) {
                    locationCallback.onResult(-1, cityId);
                }
            }

            // Returns true even on failure: once the service has answered, the attempt is over and
            // doDealWithLocalName stops the service.
            return true;
        }
        return false;
    }

    private void updatePendingAddress(String cityOrCountry, String districtOrAdmin, double latitude, double longitude) {
        // The flag is set first and then cleared if the buffer is gone after onDestroy, so nothing
        // is replayed in that case.
        hasPendingLocation = true;
        if (pendingAddress == null) {
            hasPendingLocation = false;
        } else {
            pendingAddress.setLocality(cityOrCountry);
            pendingAddress.setSubLocality(districtOrAdmin);
            pendingAddress.setLongitude(longitude);
            pendingAddress.setLatitude(latitude);
        }
    }

    private int[] obtainLocationCityId(String cityOrCountry, String districtOrAdmin, double latitude, double longitude) {
        // Default reply kept when the service is missing or the remote call throws.
        int[] resultAndCityId = {-1, -1};
        // Reads the field once, so a disconnect between the check and the call cannot null it.
        IWeatherAppService service = updateService;
        if (service != null) {
            Address tmpAddress = new Address(Locale.getDefault());
            Bundle extra = new Bundle();
            tmpAddress.setLocality(cityOrCountry == null ? "" : cityOrCountry);
            tmpAddress.setSubLocality(districtOrAdmin == null ? "" : districtOrAdmin);
            tmpAddress.setLongitude(longitude);
            tmpAddress.setLatitude(latitude);

            // Extra address parts come from details stored with
            // ProviderLocationGetter.saveLocationInfo, which the Baidu getter fills. Null parts
            // become empty strings.
            ProviderLocationGetter.LocationInfo nativeLocation = ProviderLocationGetter.getLocationInfo();

            if (nativeLocation != null) {
                String countryAdmin = nativeLocation.getCountry();
                String provinceAdmin = nativeLocation.getProvince();
                String nameAdmin = nativeLocation.getName();

                tmpAddress.setCountryName(countryAdmin == null ? "" : countryAdmin);
                tmpAddress.setAdminArea(provinceAdmin == null ? "" : provinceAdmin);
                tmpAddress.setFeatureName(nameAdmin == null ? "" : nameAdmin);
                extra.putString("locSource", nativeLocation.getSource());
                tmpAddress.setExtras(extra);
            } else {
                tmpAddress.setCountryName("");
                tmpAddress.setAdminArea("");
                tmpAddress.setFeatureName("");
                // Without stored details, a fixed source tag is sent under "locSource".
                extra.putString("locSource", "Google");
                tmpAddress.setExtras(extra);
            }
            try {
                // The reply is read by dealWithLocalName as {resultCode, cityId}.
                resultAndCityId = service.updateLocation(tmpAddress);
            } catch (RemoteException e) {
                DebugLog.error(TAG, "removeLocationResult RemoteException");
            }
        } else {
            DebugLog.warn(TAG, "obtainLocationCityId mUpdateService is null");
            // Also reached when the service disconnected after dealWithLocalName's own null check.
            updatePendingAddress(cityOrCountry, districtOrAdmin, latitude, longitude);
        }

        return resultAndCityId;
    }

    @Override
    public void onLocated(int code, final String cityOrCountry, final String districtOrAdmin,
                          final double latitude, final double longitude, String addrStr) {
        // Read before locationGetter is cleared; it decides whether invalid coordinates may be
        // retried with Baidu.
        final boolean isProvider = locationGetter instanceof ProviderLocationGetter;
        DebugLog.info(TAG, "[onLocationResult]: {city=" + cityOrCountry + ", district=" + districtOrAdmin + ", isProvider=" + isProvider + "}");

        if (locationGetter != null) {
            locationGetter.cancelTimeout();
        }
        locationGetter = null;
        if (locationHandler != null) {
            // Posting moves result handling onto the location thread whatever thread the callback
            // came on. Nothing is handled once onDestroy has nulled the handler.
            locationHandler.post(new Runnable() {
                @Override
                public void run() {
                    doDealWithLocalName(cityOrCountry, districtOrAdmin, latitude, longitude, isProvider);
                }
            });
        }
    }

    private void doDealWithLocalName(String cityOrCountry, String districtOrAdmin, double latitude, double longitude, boolean isUseProvider) {
        DebugLog.debug(TAG, "[doDealWithLocalName] {mIsStartLocation=" + isStartLocation + "}");
        // Results that arrive after the attempt ended are dropped.
        if (isStartLocation) {
            if (dealWithLocalName(cityOrCountry, districtOrAdmin, latitude, longitude, isUseProvider)) {
                isStartLocation = false;
                // Asks the service to stop; onDestroy then releases the thread, the receiver and
                // the binding.
                stopSelf();
            }
        }
    }

    public static boolean isNetworkProviderEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public interface LocationResultListener {
        /**
         * code is -1 on failure, 2 when no allowed location source exists, and otherwise the
         * update service's result code. cityId is -1 or the service's id.
         */
        void onResult(int code, long cityId);
    }
}
