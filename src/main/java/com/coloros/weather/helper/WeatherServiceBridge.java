/*
 * Keeps one process-wide binding to the remote weather update service and forwards city and
 * weather requests to it over AIDL. bindUpdateService binds with the service package's update
 * action. When the connection arrives, onServiceConnected registers WeatherUpdateMonitor's
 * listener, watches for the binder's death, replays any queued update and then tells
 * BridgeListeners. A request made while unbound is stored in PendingUpdate and triggers a bind. A
 * disconnect clears the references and binds again at once.
 */
package com.coloros.weather.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;

import com.coloros.aidl.ICityActionListener;
import com.coloros.weather.WeatherApplication;
import com.coloros.weather.app.aidl.IUpdateWeatherListener;
import com.coloros.weather.app.aidl.IWeatherAppService;
import com.coloros.weather.citydata.WeatherCompatUtils;
import com.coloros.weather.util.DebugLog;
import com.coloros.weather.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public class WeatherServiceBridge {

    private static final String TAG = "WeatherServiceBridge";

    private static WeatherServiceBridge instance;

    /**
     * volatile because binderDied runs on a binder thread while other threads read the flag before
     * each remote call.
     */
    private volatile boolean connected;

    private Context context;

    private IWeatherAppService weatherService;

    /**
     * The monitor's remote callback, fetched just before binding and registered with the service
     * on connect; nulled on disconnect and unbind.
     */
    private IUpdateWeatherListener updateListener;

    /**
     * Holds at most one deferred request; a later queued call overwrites the earlier one.
     */
    private PendingUpdate pendingUpdate = new PendingUpdate();

    private boolean refreshFlag = false;

    private List<BridgeListener> listeners = new ArrayList<>();

    /**
     * Only clears the flag; the next updateWeatherData then queues its request and rebinds.
     */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            DebugLog.error(TAG, "mDeathListener binderDied");
            connected = false;
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DebugLog.debug(TAG, "onServiceConnected");
            weatherService = IWeatherAppService.Stub.asInterface(service);
            connected = true;
            if (connected && weatherService != null) {
                try {
                    weatherService.registListener(updateListener);
                    weatherService.asBinder().linkToDeath(deathRecipient, 0);
                } catch (DeadObjectException e) {
                    DebugLog.error(TAG, "onServiceConnected DeadObjectException");
                } catch (RemoteException e) {
                    DebugLog.error(TAG, "onServiceConnected RemoteException");
                }
            }

            // Replays the request queued while unbound and then clears the flag. Otherwise a set
            // refreshFlag forces an update of all cities; the id 1 is not sent because
            // needUpdateAll is true.
            if (pendingUpdate.needUpdate) {
                DebugLog.debug(TAG, "onServiceConnected needUpdate");
                updateWeatherData(pendingUpdate.cityId, pendingUpdate.needUpdateAll, pendingUpdate.forceRefresh);
                pendingUpdate.needUpdate = false;
            } else if (refreshFlag) {
                DebugLog.debug(TAG, "mIsRefreshFlag");
                updateWeatherData(1, true, true);
            }

            // Listeners get onConnected only after the queued update has been sent.
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DebugLog.debug(TAG, "onServiceDisconnected");
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onDisconnected();
            }
            // After the listeners are told, the service references are dropped and a new bind
            // starts right away.
            connected = false;
            weatherService = null;
            updateListener = null;
            bindUpdateService();
        }
    };

    private WeatherServiceBridge() {
        // Always uses the application context; the argument given to getInstance is never read.
        context = WeatherApplication.getAppContext();
        WeatherCompatUtils.initServiceInfo();
    }

    public synchronized static WeatherServiceBridge getInstance(Context context) {

        if (instance == null) {
            instance = new WeatherServiceBridge();
        }
        return instance;
    }

    public void bindUpdateService() {
        DebugLog.debug(TAG, "bindUpdateService " + connected);
        // Skipped while connected. The listener is fetched again each time because disconnect and
        // unbind set it to null.
        if (!connected) {
            updateListener = WeatherUpdateMonitor.getInstance(context).getUpdateListener();
            Intent serviceIntent = new Intent("com.oppo.weather.action.update_weather")
                    .setPackage(WeatherUtils.getServicePackageName());
            context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unbindUpdateService() {
        DebugLog.debug(TAG, "unBindUpdateService " + connected);
        if (connected) {
            if (weatherService != null) {
                try {
                    weatherService.unregistListener();
                    weatherService.asBinder().unlinkToDeath(deathRecipient, 0);
                } catch (DeadObjectException e) {
                    DebugLog.error(TAG, "unBindUpdateService DeadObjectException");
                } catch (RemoteException e) {
                    DebugLog.error(TAG, "unBindUpdateService RemoteException");
                }
            }
            context.unbindService(serviceConnection);
            connected = false;
        }
        // The references are cleared even when there was no connection to undo.
        weatherService = null;
        updateListener = null;
    }

    public void updateLocaleCity(boolean show) {
        // These remote calls do nothing while unbound, and unlike updateWeatherData they are not
        // queued for later.
        if (connected && weatherService != null) {
            try {
                weatherService.updateIfShowLocaleCity(show);
            } catch (RemoteException e) {
                DebugLog.debug(TAG, "updateIfShowLocaleCity RemoteException");
            }
        }
    }

    public void updateHotCity(String country, String locale, ICityActionListener listener) {
        if (connected && weatherService != null) {
            try {
                weatherService.updateHotCity(country, locale, listener);
            } catch (RemoteException e) {
                DebugLog.error(TAG, "updateHotCity RemoteException");
            } catch (Exception e) {
                DebugLog.debug(TAG, "updateHotCity Exception");
                e.printStackTrace();
            }

        }
    }

    public void searchCityOnline(String city, String locale, ICityActionListener listener) {
        if (connected && weatherService != null) {
            try {
                weatherService.searchCityOnline(city, locale, listener);
            } catch (RemoteException e) {
                DebugLog.error(TAG, "searchOnline RemoteException");
            } catch (Exception e) {
                DebugLog.debug(TAG, "searchOnline Exception");
                e.printStackTrace();
            }

        }
    }

    /**
     * Sends the request to the service when connected. If unbound, or if the service process has
     * died, it stores the request in pendingUpdate and binds so onServiceConnected replays it. For
     * example, a call with 42, false, true while unbound later becomes updateCityWeatherById(42,
     * true). Any other RemoteException is only logged and the request is dropped.
     */
    public void updateWeatherData(long cityId, boolean needUpdateAll, boolean forceRefresh) {
        DebugLog.debug(TAG, "updateWeatherData cityId=" + cityId + ", needUpdateAll=" + needUpdateAll
                + ", forceRefresh=" + forceRefresh);
        boolean needBind = false;
        if (!connected || weatherService == null) {
            DebugLog.warn(TAG, "updateWeatherData mWeatherService is null");
            needBind = true;
        } else {
            try {
                if (needUpdateAll) {
                    weatherService.updateAllCitiesWeather(forceRefresh);
                } else {
                    weatherService.updateCityWeatherById(cityId, forceRefresh);
                }
            } catch (DeadObjectException e) {
                needBind = true;
                DebugLog.error(TAG, "updateWeatherData DeadObjectException");
            } catch (RemoteException e) {
                DebugLog.error(TAG, "updateWeatherData RemoteException");
            }
        }
        if (needBind) {
            pendingUpdate.needUpdate = true;
            pendingUpdate.needUpdateAll = needUpdateAll;
            pendingUpdate.forceRefresh = forceRefresh;
            pendingUpdate.cityId = cityId;
            bindUpdateService();
        }
    }

    private static class PendingUpdate {
        public long cityId;

        public boolean needUpdate;

        public boolean needUpdateAll;

        public boolean forceRefresh;
    }

    public interface BridgeListener {
        void onConnected();

        void onDisconnected();
    }
}
