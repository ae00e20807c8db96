/*
 * Runs on-demand weather updates as a started service. Each start reads the city, the update-all
 * flag and the job id from the intent, builds a new UpdateWeatherManager and hands the request to
 * one background UpdateWeatherThread. That thread is created on the first start and reused
 * afterwards. Without a network, or if enqueuing is interrupted, the request is reported as
 * finished at once to the manager and the registered listener. The service stops itself when an
 * update-complete broadcast arrives and the thread has nothing left to do.
 */
package com.coloros.weather.service.logic.update.data;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.coloros.weather.app.aidl.IUpdateWeatherListener;
import com.coloros.weather.service.util2.LogUtils;
import com.coloros.weather.service.util2.StatisticsUtils;
import com.coloros.weather.service.util2.WeatherUtils;

public class UpdateWeatherService extends Service {

    private static final String TAG = "UpdateWeatherService";

    /**
     * Created once and kept until onDestroy. It keeps the UpdateWeatherManager it was built with,
     * while managers from later starts are used only for the failure reports in startUpdate.
     */
    private UpdateWeatherThread updateThread;

    /**
     * true: update all city, false: just update city of cityId.
     */
    private boolean updateAll = false;

    /**
     * id of city.
     */
    private long cityId = -1;

    private int jobId = -1;

    /**
     * update manager
     */
    private UpdateWeatherManager updateManager;

    /**
     * Static, so it spans service instances; setUpdating also sets the manager's debug mode to the
     * opposite of this flag.
     */
    private static boolean isUpdating = false;

    public static void setUpdating(boolean updating) {
        UpdateWeatherManager.setDebugMode(!updating);
        UpdateWeatherService.isUpdating = updating;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Static listener shared with UpdateWeatherManager; registerListener and unregisterListener
     * set and clear both together.
     */
    private static IUpdateWeatherListener listener;

    public static void registerListener(IUpdateWeatherListener updateListener) {
        listener = updateListener;
        UpdateWeatherManager.setListener(listener);
        LogUtils.debug(TAG, "registListener " + listener);
    }

    public static void unregisterListener() {
        LogUtils.debug(TAG, "unregistListener");
        listener = null;
        UpdateWeatherManager.clearListener();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            readExtras(intent);
            prepareUpdate();
            startUpdate();
        }
        // A null intent skips the update entirely.
        return super.onStartCommand(intent, flags, startId);
    }

    private void startUpdate() {
        setUpdating(true);
        if (WeatherUtils.isNetworkConnected(this)) {
            if (updateThread == null) {
                updateThread = new UpdateWeatherThread(updateManager);
                // The handler is an empty subclass of UpdateWeatherThread.UpdateHandler.
                updateThread.setHandler(new UpdateWeatherThread.UpdateHandler() {
                });
                updateThread.setUpdateListener(listener);
                updateThread.start();
            } else {
                // A thread that already exists keeps running and only picks up the current
                // listener.
                updateThread.setUpdateListener(listener);
            }

            try {
                updateThread.enqueueUpdate(cityId, updateAll, jobId);
                StatisticsUtils.onUpdateWeather(this);
            } catch (InterruptedException e) {
                // Failure is reported with state -1 and the updating flag is cleared, the same as
                // when there is no network.
                updateManager.onUpdateComplete(cityId, true, -1);
                notifyListener(-1);
                setUpdating(false);
            }
        } else {
            updateManager.onUpdateComplete(cityId, true, -1);
            notifyListener(-1);
            setUpdating(false);
        }
    }

    private void notifyListener(final int state) {
        if (listener != null) {
            try {
                listener.notifyUpdateWeatherDataObserver(cityId, true, state);
            } catch (RemoteException e) {
                LogUtils.error(TAG, "RemoteException when notifyUpdateWeatherDataObserver");
            }
        } else {
            LogUtils.warn(TAG, "mListener is null when notifyUpdateWeatherDataObserver");
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.debug(TAG, "onDestroy");
        if (updateThread != null) {
            updateThread.setHandler(null);
            updateThread.setUpdateListener(null);
            updateThread.interrupt();
            updateThread = null;
        }
        unregisterUpdateReceiver();
        super.onDestroy();
    }

    private BroadcastReceiver updateCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.oppo.weather.action.updatecomplete".equals(intent.getAction())) {
                // An update-complete broadcast stops the service only once no queued update is
                // left to run.
                if (updateThread == null || updateThread.isIdle()) {
                    setUpdating(false);
                    UpdateWeatherService.this.stopSelf();
                }
            }
        }
    };

    private void prepareUpdate() {
        registerUpdateReceiver();
        // A new manager is built on every start, using the job id just read.
        updateManager = new UpdateWeatherManager(this, jobId);
    }

    private void readExtras(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null && !extras.isEmpty()) {
                // Once any extra is present, missing keys read as 0 or false; with no extras, the
                // fields keep their values from the previous start.
                cityId = extras.getLong("city_id");
                updateAll = extras.getBoolean("update_all");
                jobId = extras.getInt("job_id");
            }
        }
    }

    private void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oppo.weather.action.updatecomplete");
        try {
            registerReceiver(updateCompleteReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterUpdateReceiver() {
        // unregisterReceiver throws IllegalArgumentException when the receiver isn't registered;
        // catching it lets onDestroy always reach super.onDestroy.
        try {
            unregisterReceiver(updateCompleteReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
