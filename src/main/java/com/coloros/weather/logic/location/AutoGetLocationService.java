/*
 * Obtains the device location on a dedicated handler thread and passes it to a remote weather
 * update service, which maps it to a city id. onCreate registers a broadcast receiver, starts the
 * "get_location" thread and binds the update service. requestLocation posts a LocationRunnable,
 * guarded by pendingLocalName so only one request is in flight. Locators report back through
 * onLocated, which stops the current locator and hands the result to dealWithLocalName. Without a
 * bound update service the result is kept in the address field and the service keeps running;
 * otherwise the listener gets a flag and city id and the service stops itself.
 */
package com.coloros.weather.logic.location;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Address;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import com.coloros.weather.app.aidl.IWeatherAppService;
import com.coloros.weather.exp.location.config.ExpLocationConfig;
import com.coloros.weather.util.LocationUtils;
import com.coloros.weather.util.WeatherLog;
import com.coloros.weather.util.WeatherSettings;

import java.util.Locale;

public class AutoGetLocationService extends Service implements LocateCallback {
    private static final String TAG = "AAutoGetLocation";
    private BroadcastReceiver locationReceiver = new LocationActionReceiver(this);
    private ServiceConnection updateServiceConnection = new UpdateServiceConnection(this);
    LocationLocator locator = null;
    IWeatherAppService updateService;
    /**
     * Set when a LocationRunnable is posted and cleared only after a result reaches the update
     * service; while it is set, further requestLocation calls just replace the listener.
     */
    boolean pendingLocalName;
    LocationResultListener listener;
    /**
     * Holds the last fix received while the update service was unbound; onDestroy nulls it, after
     * which setLocalAddress stores nothing.
     */
    Address address = new Address(Locale.getDefault());
    /**
     * Volatile so a write made on one thread is visible to reads on another.
     */
    volatile boolean hasLocation = false;
    private HandlerThread locationThread;
    Handler locationHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return new LocationBinder(this);
    }

    @Override
    public void onCreate() {
        registerLocationReceiver();
        locationThread = new HandlerThread("get_location");
        locationThread.start();
        locationHandler = new Handler(locationThread.getLooper());
        super.onCreate();
        // Binding is asynchronous, so updateService can still be null when the first fix arrives;
        // dealWithLocalName and obtainLocationCityId handle that case.
        bindUpdateService();
    }

    final void bindUpdateService() {
        if (updateServiceConnection != null) {
            // setPackage makes the intent explicit, which bindService requires on newer Android
            // releases for service intents.
            bindService(new Intent("com.oppo.weather.action.update_weather").setPackage(WeatherSettings.getWeatherPackageName()),
                    updateServiceConnection, BIND_AUTO_CREATE);
        } else {
            WeatherLog.warn(TAG, "mUpdateServiceConnection is null");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterLocationReceiver();
        // The locator is stopped before its handler thread quits.
        if (locator != null) {
            locator.stop();
            locator = null;
        }
        if (locationThread != null) {
            // quitSafely lets messages already due run before the looper ends; the handler is
            // nulled so requestLocation builds a fresh thread if it is called later.
            locationThread.quitSafely();
            locationThread = null;
            locationHandler = null;
        }
        if (updateServiceConnection != null) {
            unbindService(updateServiceConnection);
            updateServiceConnection = null;
        }
        address = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WeatherLog.debug(TAG, "onStartCommand");
        // A start command requests with no listener, so the result only goes to the update
        // service.
        requestLocation(null);
        return super.onStartCommand(intent, flags, startId);
    }

    public void requestLocation(LocationResultListener listener) {
        this.listener = listener;
        // When location is unavailable the listener gets (-1, -1) and pendingLocalName is left
        // unchanged.
        if (!WeatherSettings.isLocationAvailable(this.getApplicationContext())) {
            if (this.listener != null) {
                this.listener.onResult(-1, -1L);
            }
            return;
        }
        if (!pendingLocalName) {
            pendingLocalName = true;
            // Recreates the thread if onDestroy cleared it or it has died, so the post below has a
            // live looper.
            if (locationThread == null || !locationThread.isAlive()) {
                locationThread = new HandlerThread("get_location");
                locationThread.start();
                locationHandler = new Handler(locationThread.getLooper());
            }
            locationHandler.post(new LocationRunnable(this));
        }
    }

    public void clearListener() {
        this.listener = null;
    }

    private void registerLocationReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oppo.weather.action.auto_get_location");
        filter.addAction("com.oppo.weather.action.deal_location");
        try {
            this.registerReceiver(locationReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterLocationReceiver() {
        try {
            this.unregisterReceiver(locationReceiver);
        } catch (Exception e) {}
    }

    private boolean dealWithLocalName(String locality, String subLocality, double latitude, double longitude,
            String locationId, LocationResultListener listener, boolean isProvider) {
        // Fall back to network location when the provider result is not usable
        if (!LocationUtils.isValidLocation(latitude, longitude) && isProvider) {
            // An invalid provider fix on API levels above 22 switches to a NetworkLocator when the
            // provider is unsupported or network is preferred. Returning false keeps the request
            // pending, and because the network result arrives with isProvider false, this branch
            // cannot repeat.
            if (Build.VERSION.SDK_INT > 22) {
                if (!ExpLocationConfig.isProviderSupported()) {
                    locator = new NetworkLocator(this, this, locationHandler);
                    locator.start();
                    return false;
                } else if (ExpLocationConfig.isNetworkPreferred()) {
                    locator = new NetworkLocator(this, this, locationHandler);
                    locator.start();
                    return false;
                }
            }
        }
        if (updateService == null) {
            WeatherLog.warn(TAG, "dealWithLocalName mUpdateService is null");
            setLocalAddress(locality, subLocality, latitude, longitude);
            return false;
        } else {
            int[] cityInfo = obtainLocationCityId(locality, subLocality, latitude, longitude, locationId);
            int flag = -1;
            int cityId = -1;
            // The remote result is laid out as [flag, cityId]; a null or shorter array leaves both
            // at -1.
            if (cityInfo != null && cityInfo.length > 1) {
                flag = cityInfo[0];
                cityId = cityInfo[1];
            }
            WeatherLog.debug(TAG, "dealWithLocalName flag = " + flag + ",cityId = " + cityId);
            // For example {2, 101} gives onResult(2, 101), while {1, 0} gives onResult(-1, 0)
            // because a city id of zero or below is treated as not found.
            if (cityId > 0) {
                if (this.listener != null) {
                    this.listener.onResult(flag, cityId);
                }
            } else if (this.listener != null) {
                this.listener.onResult(-1, cityId);
            }

        }

        // Returns true even when no listener is set, which ends the pending request.
        return true;
    }

    private void setLocalAddress(String locality, String subLocality, double latitude, double longitude) {
        // hasLocation is set first and cleared again if the service has already been destroyed.
        hasLocation = true;
        if (address != null) {
            address.setLocality(locality);
            address.setSubLocality(subLocality);
            address.setLongitude(longitude);
            address.setLatitude(latitude);
        } else {
            hasLocation = false;
        }
    }

    private int[] obtainLocationCityId(String locality, String subLocality, double latitude, double longitude,
            String locationId) {
        // The default {-1, -1} is returned when the service is missing or the remote call fails.
        int[] cityInfo = {-1, -1};
        IWeatherAppService service = updateService;
        // A single-pass loop, so the early return covers the missing-service case.
        do {
            if (service == null) {
                WeatherLog.warn(TAG, "obtainLocationCityId mUpdateService is null");
                setLocalAddress(locality, subLocality, latitude, longitude);
                return cityInfo;
            }
            Address localAddress = new Address(Locale.getDefault());
            // Null strings are replaced by empty ones before the address is sent across the
            // binder.
            localAddress.setLocality(locality == null ? "" : locality);
            localAddress.setSubLocality(subLocality == null ? "" : subLocality);
            localAddress.setLongitude(longitude);
            localAddress.setLatitude(latitude);
            // Country, admin area and feature name come from the provider's last stored result and
            // are blank when there is none.
            LocationInfo locationInfo = ProviderLocator.getLocationInfo();
            if (locationInfo != null) {
                String country = locationInfo.getCountry();
                String admin = locationInfo.getAdminArea();
                String name = locationInfo.getFeatureName();
                localAddress.setCountryName(country == null ? "" : country);
                localAddress.setAdminArea(admin == null ? "" : admin);
                localAddress.setFeatureName(name == null ? "" : name);
            } else {
                localAddress.setCountryName("");
                localAddress.setAdminArea("");
                localAddress.setFeatureName("");
            }
            try {
                cityInfo = service.updateLocation(localAddress);
            } catch (RemoteException e) {
                WeatherLog.error(TAG, "removeLocationResult RemoteException");
            }
        } while (false);

        return cityInfo;
    }

    @Override
    public void onLocated(int flag, String locality, String subLocality, double latitude, double longitude,
            String locationId) {
        // Read before locator is nulled, because dealWithLocalName uses it to decide whether a
        // network fallback is allowed.
        boolean isProvider = locator instanceof ProviderLocator;
        WeatherLog.info(TAG, "received locate: " + locality + ", " + subLocality + " , isProvider " + isProvider);
        if (locator != null) {
            locator.stop();
        }
        locator = null;
        doDealWithLocalName(locality, subLocality, latitude, longitude, locationId, listener,
                isProvider);
    }

    final void doDealWithLocalName(String locality, String subLocality, double latitude, double longitude,
            String locationId, LocationResultListener resultListener, boolean isProvider) {
        WeatherLog.debug(TAG, "doDealWithLocalName " + pendingLocalName);
        // Runs only while a request is pending; the flag is cleared and the service stopped only
        // when dealWithLocalName reports that the result was delivered.
        if (pendingLocalName && dealWithLocalName(locality, subLocality, latitude, longitude, locationId, listener,
                isProvider)) {
            pendingLocalName = false;
            stopSelf();
        }
    }
}
