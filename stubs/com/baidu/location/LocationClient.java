// Stand-in for the Baidu location SDK's LocationClient: hands each request on to Android's
// LocationManager (GPS when the option opens it, else the network provider) and, when the option
// asks for the address, to Geocoder. Listeners get the fix on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private static final String TAG = "LocationClient";
    private final Context context;
    private final LocationManager manager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            // Updates are removed at the first fix, so each requestLocation() gives at most one
            // fix; this stub has no periodic locating like the Baidu SDK's scan span option.
            manager.removeUpdates(this);
            if (started) {
                deliver(fix);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * Only marks the client as started; unlike the Baidu SDK, whose start() begins locating, this
     * stub gives no fix until requestLocation() is called.
     */
    public void start() {
        started = true;
    }

    /** Asks for one fix; does nothing before start() or when no allowed provider is on. */
    public void requestLocation() {
        if (!started) {
            return;
        }
        String provider = null;
        if (option.openGps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        if (provider == null) {
            Log.w(TAG, "no location provider enabled");
            return;
        }
        manager.requestLocationUpdates(provider, 0L, 0f, fixListener, Looper.getMainLooper());
    }

    public void stop() {
        started = false;
        manager.removeUpdates(fixListener);
    }

    private void deliver(Location fix) {
        final BDLocation location = new BDLocation(fix);
        if (!option.needAddress || !Geocoder.isPresent()) {
            post(location);
            return;
        }
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    if (!addresses.isEmpty()) {
                        location.setAddress(addresses.get(0));
                    }
                    post(location);
                }

                @Override
                public void onError(String message) {
                    Log.w(TAG, "geocoding failed: " + message);
                    post(location);
                }
            });
            return;
        }
        try {
            List<Address> addresses = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                location.setAddress(addresses.get(0));
            }
        } catch (IOException e) {
            Log.w(TAG, "geocoding failed", e);
        }
        post(location);
    }

    private void post(final BDLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
