/*
 * Exposes the attended-city data and weather settings to other processes through an AIDL binder.
 * onBind creates the AttentCityDataHelper and TelephonyManager, registers a receiver for the
 * deal_location broadcast and schedules one delayed update. onUnbind stops cell-location listening
 * and unregisters the receiver, so the binder methods depend on onBind having run first. Each
 * query method checks the calling uid's packages with WeatherUtils.hasSystemPackage and returns a
 * fixed default (null, -1, 0, false or an empty string) when that check fails. Two remote
 * callbacks are held in fields: the location listener, fed by the broadcast receiver, and the
 * phone-state callback, fed by cell-location changes.
 */
package com.coloros.weather.external;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.coloros.aidl.AttentWeatherInfo;
import com.coloros.aidl.CityInfo;
import com.coloros.aidl.IExternalWeatherLocationListener;
import com.coloros.aidl.IExternalWeatherWidgetService;
import com.coloros.aidl.IPhoneStateListener;
import com.coloros.weather.service.WeatherApplication;
import com.coloros.weather.service.data.AttentCityDataHelper;
import com.coloros.weather.service.logic.WeatherJobScheduler;
import com.coloros.weather.service.prefs.WeatherPrefs;
import com.coloros.weather.service.util2.LogUtils;
import com.coloros.weather.service.util2.PermissionUtils;
import com.coloros.weather.service.util2.WeatherUtils;

public class ExternalWeatherWidgetService extends Service {
    /**
     * Remote listener that receives the result code of each deal_location broadcast. Only one is
     * kept, so a later registration replaces the earlier one.
     */
    private IExternalWeatherLocationListener locationListener = null;
    private AttentCityDataHelper attentCityDataHelper;
    private TelephonyManager telephonyManager;
    /**
     * Remote callback that cell-location changes are forwarded to. It is cleared on unbind and
     * after a failed remote call.
     */
    private IPhoneStateListener phoneStateCallback;

    @Override
    public IBinder onBind(Intent intent) {
        // Created again on each bind, and every query method reads through this helper.
        attentCityDataHelper = new AttentCityDataHelper(this);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        registerActionReceiver();
        // Each bind schedules a one-shot weather update after a delay.
        new WeatherJobScheduler(WeatherApplication.appContext).launchUpdateOnceAfterDelay();
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // LISTEN_NONE detaches the listener, so the telephony service stops delivering cell events
        // once clients have unbound.
        if (phoneStateListener != null && telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        telephonyManager = null;
        phoneStateCallback = null;
        unregisterActionReceiver();
        return super.onUnbind(intent);
    }

    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.info("ExternalWeatherWidgetService", "onReceive :" + action);
            if (null != action && action.equals("com.oppo.weather.action.deal_location")) {
                // A broadcast without the "result" extra is reported as 1.
                int result = intent.getIntExtra("result", 1);
                try {
                    if (locationListener != null ) {
                        // A dead remote process surfaces as RemoteException, which is only logged;
                        // the listener stays registered.
                        locationListener.onLocationCompelete(result);
                    } else {
                        LogUtils.error("ExternalWeatherWidgetService", "mWidgetLocationListener == null!!");
                    }
                } catch (RemoteException e) {
                    LogUtils.error("ExternalWeatherWidgetService", "onLocationCompelete fail!!");
                }
            }
        }
    };

    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oppo.weather.action.deal_location");
        try {
            // Registration failures are swallowed, so the bind still succeeds without the
            // broadcast path.
            registerReceiver(actionReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterActionReceiver() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; it
            // is caught here.
            unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bridges TelephonyManager cell-location events to the remote IPhoneStateListener. After a
     * RemoteException the callback is dropped, so later events are not sent to a dead process.
     */
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCellLocationChanged(CellLocation location) {
            try {
                if (phoneStateCallback != null) {
                    phoneStateCallback.onCellLocationChanged();
                }
            } catch (RemoteException e) {
                LogUtils.error("ExternalWeatherWidgetService", "onCellLocationChanged fail !");
                phoneStateCallback = null;
            }
        }
    };

    private IExternalWeatherWidgetService.Stub binder = new IExternalWeatherWidgetService.Stub() {
        @Override
        public CityInfo getLocatedCity() {
            // A failed caller check yields -1, which ends in the same null return as having no
            // located city.
            long id = isPackageAvailable() ? attentCityDataHelper.getLocatedCityId() : -1L;
            if (id < 0) {
                return null;
            }
            CityInfo info = new CityInfo();
            // Both the attended-city row id and the looked-up city id are narrowed to int with a
            // cast for CityInfo.
            info.setAttendCity((int) id);
            info.setCityId((int) attentCityDataHelper.getCityIdById(id));
            info.setCityNameLocal(attentCityDataHelper.getCityName(id));
            info.setCityCode(attentCityDataHelper.getCityCode(id));
            info.setTimezoneOffset(attentCityDataHelper.getTimeZone(id));
            // Marks the returned city as the located one with the string flag "1".
            info.setIsLocation("1");
            return info;
        }

        @Override
        public float getTimeZoneOfAttendCity(long cityId) {
            if (isPackageAvailable()) {
                return attentCityDataHelper.getTimeZone(cityId);
            }
            return 0.0f;
        }

        @Override
        public int getAttentCityCount(boolean containsLoc) {
            if (isPackageAvailable()) {
                return attentCityDataHelper.countCities(containsLoc);
            }
            return 0;
        }

        @Override
        public String getCurrentAttentCityName(long cityId) {
            if (isPackageAvailable()) {
                return attentCityDataHelper.getCityName(cityId);
            }
            return "";
        }

        @Override
        public String getCurrentAttentProvinceName(long cityId) {
            if (isPackageAvailable()) {
                return attentCityDataHelper.getCityProvince(cityId);
            }
            return"";
        }

        @Override
        public String getCurrentAttentCountryName(long cityId) {
            if (isPackageAvailable()) {
                return attentCityDataHelper.getCityCountry(cityId);
            }
            return "";
        }

        @Override
        public boolean isTempShowAsCelsius() {
            if (isPackageAvailable()) {
                // Returns the stored "temperature_sign" boolean setting unchanged.
                return WeatherPrefs.getInstance().getBooleanSetting(getApplicationContext(), "temperature_sign");
            }
            return false;
        }

        @Override
        public boolean isLocationCity(long cityId) {
            if (isPackageAvailable()) {
                return attentCityDataHelper.isLocated(cityId);
            }
            return false;
        }

        @Override
        public String getWeatherTypeById(int weatherType) {
            if (isPackageAvailable()) {
                return attentCityDataHelper.getWeatherName(weatherType);
            }
            return "";
        }

        @Override
        public long getCurrentCityId() {
            if (isPackageAvailable()) {
                return attentCityDataHelper.getCurrentCityId();
            }
            return -1L;
        }

        @Override
        public long getCityIdByAttentCityId(long attentCityId) {
            if (isPackageAvailable()) {
                return attentCityDataHelper.getCityIdById(attentCityId);
            }
            return -1L;
        }

        @Override
        public AttentWeatherInfo getOneAttentCityWeatherInfoList(long cityId, float timeZone) {
            if (isPackageAvailable()) {
                return attentCityDataHelper.buildWeatherInfo(cityId, timeZone);
            }
            return null;
        }

        @Override
        public long getAdjacentCityId(long cityId, boolean preOrNext) {
            if (isPackageAvailable()) {
                return attentCityDataHelper.getAdjacentCityId(cityId, preOrNext);
            }
            return -1L;
        }

        @Override
        public long getLocationCityId() {
            if (isPackageAvailable()) {
                return attentCityDataHelper.getLocatedCityId();
            }
            return -1L;
        }

        @Override
        public long getFirstAttentCityId() {
            if (isPackageAvailable()) {
                return attentCityDataHelper.getFirstCityId();
            }
            return -1L;
        }

        @Override
        public void updateWeatherinfo(boolean needLocation) {
            // Both the caller check and PermissionUtils.checkAndGrantPermissions must pass. If
            // either fails, only a warning is logged and the caller gets no signal.
            if (isPackageAvailable() && PermissionUtils.checkAndGrantPermissions(getApplicationContext())) {
                attentCityDataHelper.requestWeatherUpdate(needLocation);
            } else {
                LogUtils.warn("ExternalWeatherWidgetService updateWeatherinfo but checkSelfPermissionAndGrant failed!");
            }
        }

        @Override
        public void registerLocationListener(IExternalWeatherLocationListener listener) {
            // Unlike the query methods, registering and unregistering skip the caller check.
            locationListener = listener;
            LogUtils.debug("ExternalWeatherWidgetService", "registerLocationListener mWidgetLocationListener = " +locationListener);
        }

        @Override
        public void unRegisterLocationListener() {
            locationListener = null;
        }

        @Override
        public void listenPhoneState(IPhoneStateListener callback, int events) {
            LogUtils.info("ExternalWeatherWidgetService", "listenPhoneState. listener = " + callback + " , events = " + events);
            // Re-registers the one shared listener with the caller's event mask and replaces the
            // remote callback. An events value of LISTEN_NONE stops delivery.
            if (phoneStateListener != null) {
                // Uses the TelephonyManager set in onBind.
                telephonyManager.listen(phoneStateListener, events);
                phoneStateCallback = callback;
            }
        }

        // The caller check runs on every call, against the current caller's uid.
        private boolean isPackageAvailable() {
            // A shared uid can map to several packages, so the whole array goes to
            // hasSystemPackage; getPackagesForUid may also return null.
            String[] pkgs = getPackageManager().getPackagesForUid(Binder.getCallingUid());
            boolean available = WeatherUtils.hasSystemPackage(WeatherApplication.appContext, pkgs);
            LogUtils.debug("ExternalWeatherWidgetService", "CallingUid = " + pkgs + " pkg isAvailable = " + available);
            return available;
        }
    };
}
