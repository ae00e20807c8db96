/*
 * Receives update and warning callbacks from the weather service as the AIDL stub that
 * WeatherServiceBridge registers, and spreads them through the app. Each update result is posted
 * to a main-thread handler. The handler calls onUpdating on every live WeatherListener and then
 * the per-city WeatherDataCallbacks. A content observer on the attended-city URI, delivered
 * through the same handler, calls onDataChanged on listeners. Warnings become notifications
 * through WarnWeatherNotifier when the settings allow it.
 */
package com.coloros.weather.helper;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LongSparseArray;

import com.coloros.weather.app.aidl.IUpdateWeatherListener;
import com.coloros.weather.citycontract.LocationUris;
import com.coloros.weather.exp.ExpFeatureUtils;
import com.coloros.weather.exp.WeatherSettingStore;
import com.coloros.weather.util.DebugLog;
import com.coloros.weather.util.Statistics;
import com.coloros.weather.util.WeatherUtils;
import com.google.android.collect.Lists;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WeatherUpdateMonitor extends IUpdateWeatherListener.Stub implements Handler.Callback {

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile WeatherUpdateMonitor instance;

    private Context context;

    /**
     * Runs handleMessage and the content observer's onChange on the main looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    /**
     * Weak references let a listener that is no longer used elsewhere be collected; cleared
     * entries are skipped on dispatch and pruned on register.
     */
    private final ArrayList<WeakReference<WeatherListener>> weatherListeners = Lists.newArrayList();

    /**
     * One callback per city id; the key Integer.MAX_VALUE is treated as a catch-all in
     * dispatchWeatherUpdate.
     */
    private final LongSparseArray<WeatherDataCallback> callbacks = new LongSparseArray<>();

    /**
     * Registers a city observer immediately, so every instance created adds one more observer.
     */
    public WeatherUpdateMonitor(Context context) {
        this.context = context;
        observeCityChanges(context);
    }

    public static WeatherUpdateMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (WeatherUpdateMonitor.class) {
                if (instance == null) {
                    // Holds the application context rather than the caller's, since the instance
                    // lives for the whole process.
                    instance = new WeatherUpdateMonitor(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public boolean handleMessage(Message msg) {
        DebugLog.warn("WeatherUpdateMonitor", "handleMessage msg = " + msg.what);

        switch (msg.what) {
            case 1:
                dispatchUpdating();
                // arg1 carries needUpdateAll as 1 or 0, arg2 carries the result and obj carries
                // the boxed city id set in notifyUpdateWeatherDataObserver.
                dispatchWeatherUpdate((Long) msg.obj, msg.arg1 == 1, msg.arg2);
                break;
            default:
                break;
        }
        return true;
    }

    public IUpdateWeatherListener getUpdateListener() {
        return this;
    }

    public void unregisterListener(WeatherListener listener) {
        // Walks backwards so each removal leaves the unvisited indices unchanged; a null argument
        // removes every cleared reference.
        for (int i = weatherListeners.size() - 1; i >= 0; i--) {
            WeatherListener registered = weatherListeners.get(i).get();
            if (registered == listener) {
                weatherListeners.remove(i);
            }
        }

    }

    public void registerListener(WeatherListener listener) {
        for (int i = 0; i < weatherListeners.size(); i++) {
            WeatherListener registered = weatherListeners.get(i).get();
            // The identity check against live entries keeps a listener from being added twice.
            if (registered == listener) {
                return;
            }
        }
        weatherListeners.add(new WeakReference<WeatherListener>(listener));
        // Passing null prunes references whose listeners have been collected.
        unregisterListener(null);
    }

    public void removeCallback(long cityId) {
        callbacks.remove(cityId);
    }

    public void registerCallback(long cityId, WeatherDataCallback callback) {
        DebugLog.debug("WeatherUpdateMonitor", "registerCallback2 " + cityId);
        // Negative ids are ignored; registering the same id again replaces the earlier callback.
        if (cityId > -1) {
            callbacks.put(cityId, callback);
        }
    }

    /**
     * Returns getAppSyncDataState and, when that is false, also starts the OTA service.
     */
    public boolean ensureNetwork() {
        boolean result = WeatherUtils.getAppSyncDataState(context);
        if (!result) {
            WeatherUtils.startDatabaseOtaService(context, 2);
        }
        return result;
    }

    // Action methods

    @Override
    public void notifyUpdateWeatherDataObserver(long cityId, boolean needUpdateAll, int result) {
        // onUpdating() is always sent to the listeners before the per-city callbacks run. The service
        // calls from its own thread and the callbacks touch views, so they run on the main thread.
        handler.obtainMessage(1, needUpdateAll ? 1 : 0, result, cityId).sendToTarget();
        // Reported immediately on the calling binder thread, before the posted message is handled
        // on the main thread.
        Statistics.reportUpdateResult(result);
    }

    @Override
    public void notifyWarnWeather(boolean isNewWarn, String cityName, String warnText, long cityId,
                                  long zone) {
        sendWarning(isNewWarn, cityName, warnText, cityId);

    }

    public void notifyDataChanged() {
        dispatchRefresh();
    }

    /**
     * notifyRefresh drives onRefresh, while notifyDataChanged drives onDataChanged.
     */
    public void notifyRefresh() {
        dispatchLocationChange();
    }

    private void observeCityChanges(final Context context) {
        // With notifyForDescendants set to false, only changes to that exact URI fire. Passing the
        // handler makes onChange arrive on the main thread.
        context.getContentResolver().registerContentObserver(LocationUris.getAttentCityUri(), false, new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                notifyDataChanged();
                super.onChange(selfChange);
            }
        });
    }

    private void sendWarning(boolean isNewWarn, String cityName, String warnText, long cityId) {
        try {
            // The warning is always shown without the exp feature; with it, only when the
            // weather_alert setting is on. Any exception while building or showing the
            // notification is caught and printed.
            boolean showState = !ExpFeatureUtils.hasExpFeature(context)
                    || WeatherSettingStore.getBooleanSetting(context,
                    "weather_alert");

            if (showState) {
                WarnWeatherNotifier warnWeatherNotify = new WarnWeatherNotifier(context);
                // The notification is keyed by the attended city's id, which cancelWarning is given.
                warnWeatherNotify.showWarning(cityName, warnText, cityId, cityId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dispatchRefresh() {
        for (int i = 0; i < weatherListeners.size(); i++) {
            WeatherListener listener = weatherListeners.get(i).get();
            if (listener != null) {
                listener.onDataChanged();
            }
        }
    }

    private void dispatchUpdating() {
        for (int i = 0; i < weatherListeners.size(); i++) {
            WeatherListener listener = weatherListeners.get(i).get();
            if (listener != null) {
                listener.onUpdating();
            }
        }
    }

    private void dispatchWeatherUpdate(long cityId, boolean needUpdateAll, int result) {
        // The callback stored under Integer.MAX_VALUE hears every update first, whatever the city.
        WeatherDataCallback weatherDataCallback = callbacks.get(Integer.MAX_VALUE);
        if (weatherDataCallback != null) {
            weatherDataCallback.onWeatherUpdated(cityId, needUpdateAll, result);
        }

        // For an all-cities update every other callback fires once, and the equals check keeps the
        // catch-all from being called a second time. For a single city only that id's callback
        // fires; for example, id 42 runs callbacks.get(42) after the catch-all.
        if (needUpdateAll) {
            for (int i = 0; i < callbacks.size(); i++) {
                WeatherDataCallback callback = callbacks.valueAt(i);
                if (callback != null && !callback.equals(weatherDataCallback)) {
                    callback.onWeatherUpdated(cityId, needUpdateAll, result);
                }
            }
        } else {
            WeatherDataCallback callback = callbacks.get(cityId);
            if (callback != null) {
                callback.onWeatherUpdated(cityId, needUpdateAll, result);
            }
        }
    }

    private void dispatchLocationChange() {
        for (int i = 0; i < weatherListeners.size(); i++) {
            WeatherListener listener = weatherListeners.get(i).get();
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }
}
