/*
 * Bound service through which other apps request weather refreshes and city lookups over the
 * IWeatherAppService binder; start intents with city_id or update_all extras trigger refreshes
 * too. A refresh first needs the permissions checked by PermissionUtils, then an authorized
 * caller, then a last update at least an hour old unless the caller is the CTS_VERIFY_PKG package
 * in the foreground; only then is a download requested through WeatherUtils. Callers are
 * authorized by comparing their package signature with CTS_VERIFY_SHA1, and successes are cached
 * per package name until unbind. City lookups read content provider rows into CityInfo lists
 * handed to the caller's listener.
 */
package com.coloros.weather.update;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.coloros.aidl.CityInfo;
import com.coloros.aidl.ICityActionListener;
import com.coloros.weather.app.aidl.IUpdateWeatherListener;
import com.coloros.weather.app.aidl.IWeatherAppService;
import com.coloros.weather.security.ApkSignedCheck;
import com.coloros.weather.security.CheckException;
import com.coloros.weather.service.WeatherApplication;
import com.coloros.weather.service.data.AttendCityDataHelper;
import com.coloros.weather.service.logic.WeatherJobScheduler;
import com.coloros.weather.service.logic.location.GetLocationLogic;
import com.coloros.weather.service.logic.location.NetworkLocationFetcher;
import com.coloros.weather.service.logic.update.data.UpdateWeatherService;
import com.coloros.weather.service.provider.contract.AttentCityContract;
import com.coloros.weather.service.provider.contract.CityContract;
import com.coloros.weather.service.util.RegionUtils;
import com.coloros.weather.service.util2.LogUtils;
import com.coloros.weather.service.util2.PermissionUtils;
import com.coloros.weather.service.util2.WeatherUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeatherAppService extends Service {
    private static final String CTS_VERIFY_PKG = "com.coloros.weather";
    private static final String CTS_VERIFY_SHA1 = "0B:05:7F:7F:3A:54:13:44:45:E7:A9:BF:DC:EC:91:9E:3C:83:ED:9F";
    private static final String TAG = "WeatherAppService";
    /**
     * Created in onCreate, cleared in onDestroy and rebuilt on demand by the update methods.
     */
    private AttendCityDataHelper dataCache;
    /**
     * Extras of the last start intent, stored by handleIntent.
     */
    private long cityId = -1;
    private int jobId = -1;

    /**
     * Package names that passed the signature check; only true is ever stored, and onUnbind clears
     * the map so the next binding checks again.
     */
    private HashMap<String, Boolean> authorizedPackages = new HashMap();

    private IWeatherAppService.Stub binder = new IWeatherAppService.Stub() {
        // Local copy of the listener also given to UpdateWeatherService, used here to report
        // refreshes that were refused.
        private IUpdateWeatherListener listener;

        public void registListener(IUpdateWeatherListener listener) {
            UpdateWeatherService.registerListener(listener);
            this.listener = listener;
        }

        public void unregistListener() {
            UpdateWeatherService.unregisterListener();
            this.listener = null;
        }

        public void updateCityWeatherById(long cityId, boolean isAppForeground) {
            long id = WeatherAppService.this.updateCityWeather(cityId, isAppForeground);
            // A positive id means the time rule refused the refresh, so the listener is told at
            // once with result code 2; 0, a requested download, and -1, missing permission, report
            // nothing here.
            if (id > 0) {
                notifyRefreshComplete(id, false, 2);
            }
        }

        private void notifyRefreshComplete(long cityId, boolean isAllCities, int resultCode) {
            if (this.listener != null) {
                try {
                    this.listener.notifyUpdateWeatherDataObserver(cityId, isAllCities, resultCode);
                } catch (RemoteException e) {
                    LogUtils.error(WeatherAppService.TAG, "RemoteException when notifyRefreshDataComplete");
                }
            } else {
                LogUtils.warn(WeatherAppService.TAG, "mListener is null when notifyRefreshDataComplete");
            }
        }

        public void updateAllCitiesWeather(boolean isAppForeground) {
            // A refused refresh of all cities returns the current city id, so a notice is sent
            // only if that id is positive.
            long id = WeatherAppService.this.updateAllCities(isAppForeground);
            if (id > 0) {
                notifyRefreshComplete(id, true, 2);
            }
        }

        public void updateHotCity(String country, String locale, ICityActionListener listener) {
            // Throws CheckException for a caller whose signature does not match, before any query
            // runs.
            WeatherAppService.this.checkCallerAuthorized();
            WeatherAppService.this.sendHotCities(listener);
        }

        public void searchCityOnline(String city, String locale, ICityActionListener listener) {
            WeatherAppService.this.checkCallerAuthorized();
            WeatherAppService.this.sendSearchResult(city, listener);
        }

        public int[] updateLocation(Address address) {
            WeatherAppService.this.checkCallerAuthorized();
            if (address != null) {
                GetLocationLogic locationLogic = GetLocationLogic.getInstance(WeatherAppService.this.getApplicationContext());
                // Unless RegionUtils.isExpFeature() holds, the address is also passed to
                // NetworkLocationFetcher before the local city ids are looked up from its
                // locality, sub-locality, coordinates and feature name.
                if (!RegionUtils.isExpFeature()) {
                    NetworkLocationFetcher.sendAddress(address);
                }
                return locationLogic.getLocalCityIds(address.getLocality(), address.getSubLocality(), address.getLatitude(), address.getLongitude(), address.getFeatureName());
            }
            // A null address gives -1 for both ids.
            return new int[]{-1, -1};
        }

        public void updateIfShowLocaleCity(boolean flag) {
            WeatherAppService.this.checkCallerAuthorized();
            WeatherUtils.setShowLocationCity(WeatherAppService.this, flag);
        }
    };

    private boolean updateAll = false;

    public IBinder onBind(Intent intent) {
        // Each bind schedules one delayed update through WeatherJobScheduler.
        new WeatherJobScheduler(WeatherApplication.appContext).launchUpdateOnceAfterDelay();
        return this.binder;
    }

    public boolean onUnbind(Intent intent) {
        this.authorizedPackages.clear();
        return super.onUnbind(intent);
    }

    public void onCreate() {
        super.onCreate();
        this.dataCache = new AttendCityDataHelper(this);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    public void onDestroy() {
        this.dataCache = null;
        super.onDestroy();
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null && !extras.isEmpty()) {
                // Missing extras read as 0 or false, so an intent with neither update_all nor a
                // positive city_id does nothing; update_all wins when both are set.
                this.cityId = extras.getLong("city_id");
                this.updateAll = extras.getBoolean("update_all");
                this.jobId = extras.getInt("job_id");
                if (this.updateAll) {
                    // Outside a binder call, Binder.getCallingUid gives this process's own uid, so
                    // the caller check inside canRefresh looks at this app's own package on this
                    // path.
                    updateAllCities(false);
                } else if (this.cityId > 0) {
                    updateCityWeather(this.cityId, false);
                }
            }
        }
    }

    private long updateCityWeather(long id, boolean isAppForeground) {
        // Returns -1 without permission, 0 once a download is requested, or the unchanged id when
        // the time rule refuses; the binder reports only that last case to the listener.
        if (!checkPermission()) {
            id = -1;
        } else {
            // dataCache is null after onDestroy, so it is rebuilt before use.
            if (this.dataCache == null) {
                this.dataCache = new AttendCityDataHelper(this);
            }
            // Age is measured from this city's own last update time.
            if (canRefresh(System.currentTimeMillis() - this.dataCache.getUpdateTime(id), false, isAppForeground)) {
                WeatherUtils.requestWeatherDownload(WeatherApplication.appContext, id, false);
                id = 0;
            } else {
                LogUtils.info(TAG, "updateCityWeatherByAttentId cannot refresh " + id);
            }
        }
        return id;
    }

    private long updateAllCities(boolean isAppForeground) {
        long id;
        if (!checkPermission()) {
            id = -1;
        } else {
            if (this.dataCache == null) {
                this.dataCache = new AttendCityDataHelper(this);
            }
            // For all cities the age comes from the oldest update, so one stale city lets the
            // whole refresh through.
            boolean refresh = canRefresh(System.currentTimeMillis() - this.dataCache.getOldestUpdateTime(), true, isAppForeground);
            // Read before the decision so a refused refresh can report the current city id.
            id = this.dataCache.getCurrentCityId();
            if (refresh) {
                // The true argument asks for all cities, where updateCityWeather passes false
                // together with a single id.
                WeatherUtils.requestWeatherDownload(WeatherApplication.appContext, id, true);
                id = 0;
            } else {
                LogUtils.info(TAG, "updateAllAttentCitiesWeather cannot refresh " + isAppForeground);
            }
        }
        return id;
    }

    private boolean canRefresh(long passedTime, boolean isAllCities, boolean isAppForeground) {
        // Throws CheckException for an unauthorized caller rather than returning false; it is
        // reached only after checkPermission has passed.
        checkCallerAuthorized();
        return isRefreshAllowed(passedTime, isAppForeground);
    }

    /**
     * Within an hour of the last update only this app itself, in the foreground, may refresh.
     */
    boolean isRefreshAllowed(long passedTime, boolean isAppForeground) {
        boolean flag = true;
        // 3600000 ms is one hour: with 30 minutes passed, 1800000, a background call is refused,
        // while at exactly 3600000 any call is allowed because the test is strict.
        if (passedTime < 3600000 && (!isAppForeground || !CTS_VERIFY_PKG.equals(getPackageManager().getNameForUid(Binder.getCallingUid())))) {
            flag = false;
        }
        LogUtils.debug(TAG, "canRefresh = " + flag);
        return flag;
    }

    /**
     * Hands the hot_city rows to the listener as onHotCityUpdated.
     */
    void sendHotCities(ICityActionListener listener) {
        // No selection, so every hot_city row is returned, ordered by _id.
        List<CityInfo> cities = queryCities(AttentCityContract.hotCityUri, null, null);
        if (listener != null) {
            try {
                listener.onHotCityUpdated(cities);
            } catch (RemoteException e) {
                LogUtils.error(TAG, "RemoteException when onHotCityUpdated");
            }
        }
    }

    /**
     * Hands the area rows whose name, English name or pinyin starts with the text to the listener
     * as onSearchOnlineCompleted; blank text finds nothing. The app sends the text URL-encoded.
     */
    void sendSearchResult(String city, ICityActionListener listener) {
        List<CityInfo> cities = new ArrayList<>();
        city = Uri.decode(city);
        // The trailing % makes each LIKE a prefix match: text "Bei" becomes "Bei%" and is bound to
        // all three placeholders.
        if (city != null && !city.trim().isEmpty()) {
            String prefix = city.trim() + "%";
            cities = queryCities(CityContract.areaUri, "city_name LIKE ? OR city_name_en LIKE ? OR city_pinyin LIKE ?",
                    new String[]{prefix, prefix, prefix});
        }
        // The listener is called even when the search was skipped or found nothing, in which case
        // it gets an empty list.
        if (listener != null) {
            try {
                listener.onSearchOnlineCompleted(cities);
            } catch (RemoteException e) {
                LogUtils.error(TAG, "RemoteException when onSearchOnlineCompleted");
            }
        }
    }

    private List<CityInfo> queryCities(Uri uri, String selection, String[] selectionArgs) {
        List<CityInfo> cities = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Columns are looked up by name because hot_city and area rows have different columns;
            // a missing column reads as null or 0 through getString and getInt.
            cursor = getContentResolver().query(uri, null, selection, selectionArgs, "_id asc");
            while (cursor != null && cursor.moveToNext()) {
                CityInfo info = new CityInfo();
                // area rows are keyed by _id and name the Taiwan form city_name_zhtw
                int cityId = getInt(cursor, "city_id");
                String nameTw = getString(cursor, "city_name_tw");
                // A row whose city_id is missing or 0 takes _id as its id.
                info.setCityId(cityId != 0 ? cityId : getInt(cursor, "_id"));
                info.setCityNameLocal(getString(cursor, "city_name"));
                info.setCityNameEn(getString(cursor, "city_name_en"));
                info.setCityNameTw(nameTw != null ? nameTw : getString(cursor, "city_name_zhtw"));
                info.setCityCode(getString(cursor, "city_code"));
                info.setTimeZone(getString(cursor, "time_zone"));
                info.setRemark(getString(cursor, "remark"));
                info.setIsOnline(1);
                cities.add(info);
            }
        } catch (Exception e) {
            // Any failure is logged and the rows read so far are returned, so callers get a
            // partial or empty list rather than an exception.
            LogUtils.error(TAG, "queryCities " + e.getMessage());
        } finally {
            // Closed after both normal and failed reads.
            if (cursor != null) {
                cursor.close();
            }
        }
        return cities;
    }

    private static String getString(Cursor cursor, String column) {
        // getColumnIndex gives -1 for an unknown column, which maps to null here.
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    private static int getInt(Cursor cursor, String column) {
        // An unknown column maps to 0, which queryCities treats as no id.
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    private boolean checkPermission() {
        // A false result makes both update methods return -1 without refreshing.
        boolean hasPermission = PermissionUtils.checkAndGrantPermissions(getApplicationContext());
        if (!hasPermission) {
            LogUtils.warn(TAG, "ExternalWeatherWidgetService updateWeatherinfo but checkSelfPermissionAndGrant failed!");
        }
        return hasPermission;
    }

    private void checkCallerAuthorized() {
        // The package name of the calling uid is the cache key.
        String pkgName = getPackageManager().getNameForUid(Binder.getCallingUid());
        // A cached true skips the signature check; failures are not cached, so a refused package
        // is checked again on each call.
        if (!this.authorizedPackages.containsKey(pkgName) || !this.authorizedPackages.get(pkgName).booleanValue()) {
            if (ApkSignedCheck.checkSignature(this, pkgName, CTS_VERIFY_SHA1)) {
                this.authorizedPackages.put(pkgName, true);
                LogUtils.verbose(TAG, "------authorize sucess------");
                return;
            }
            // The exception ends the current request, so nothing after the check runs for that
            // call.
            throw new CheckException("------application authorize failed------");
        }
    }
}
