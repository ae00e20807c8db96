/*
 * Process-wide singleton that caches the attended-city list and per-city weekly forecasts read
 * from the local databases, and asks the weather service for fresh data. loadCities fills
 * cachedCities from AttentCityDataHelper, and getWeeklyWeather fills weeklyCache, which maps a
 * city id to its converted forecast rows. A content observer on the attended-city URI reloads the
 * city list and clears the forecasts. weatherCallback, registered with WeatherUpdateMonitor,
 * refreshes both when an update finishes. The instance monitor guards cachedCities, and
 * weeklyCache's own monitor guards the forecast map.
 */
package com.coloros.weather.helper;

import android.content.Context;
import android.database.ContentObserver;
import android.text.TextUtils;
import android.util.SparseArray;

import com.coloros.weather.WeatherApplication;
import com.coloros.weather.citycontract.LocationUris;
import com.coloros.weather.forecast.WeatherInfo;
import com.coloros.weather.citydb.AttentCityDataHelper;
import com.coloros.weather.citydb.IntradayInfoDataHelper;
import com.coloros.weather.citydb.WeatherInfoDataHelper;
import com.coloros.weather.citydata.WeatherCompatUtils;
import com.coloros.weather.util.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeatherDataManager {
    private static WeatherDataManager Instance;
    /**
     * Null until the first loadCities; replaced and cleared under the instance lock.
     */
    private ArrayList<LocalCityInfo> cachedCities = null;
    private AttentCityDataHelper cityDb;
    private WeatherInfoDataHelper cityListTable;
    private Context context;
    /**
     * Keyed by city id; a stored value can be null or an empty list when the database had nothing
     * to convert.
     */
    private SparseArray<ArrayList<WeatherInfoDescriptor>> weeklyCache;
    private WeatherDataCallback weatherCallback = new WeatherDataCallback() {
        @Override
        public void onWeatherUpdated(long cityId, boolean fromCache, int errorCode) {
            WeatherDataManager.this.loading = false;
            if (errorCode == 1) {
                if (WeatherDataManager.this.cachedCities != null) {
                    synchronized (WeatherDataManager.this) {
                        WeatherDataManager.this.refreshCityTimes();
                    }
                }
                synchronized (WeatherDataManager.this.weeklyCache) {
                    WeatherDataManager.this.weeklyCache.clear();
                }
                WeatherDataManager.this.queryWeeklyWeather((int) cityId, false);
            } else if (WeatherDataManager.this.weeklyCache.indexOfKey((int) cityId) < 0) {
                WeatherDataManager.this.queryWeeklyWeather((int) cityId, true);
            }
        }
    };
    private IntradayInfoDataHelper weatherTable;
    private boolean loading = false;
    private QueryState queryState = new QueryState();
    /**
     * When false, the next loadCities or findCity rereads the city database instead of copying
     * cachedCities.
     */
    private boolean useCache = true;

    /**
     * The last requested city code and flags, read back by isCityQueryUpdated and
     * consumeForceUpdate.
     */
    public static class QueryState {
        public String cityCode;
        public boolean fromCache;
        public boolean forceUpdate;
    }

    /**
     * The context argument is not used; the instance always takes the application context.
     */
    public static synchronized WeatherDataManager getInstance(Context context) {
        WeatherDataManager weatherDataManager;
        synchronized (WeatherDataManager.class) {
            if (Instance == null) {
                Instance = new WeatherDataManager();
            }
            weatherDataManager = Instance;
        }
        return weatherDataManager;
    }

    private WeatherDataManager() {
        this.weeklyCache = new SparseArray();
        this.context = WeatherApplication.getAppContext();
        this.cityDb = new AttentCityDataHelper(this.context);
        this.cityListTable = new WeatherInfoDataHelper(this.context);
        this.weatherTable = new IntradayInfoDataHelper(this.context);
        // Integer.MAX_VALUE is the attend id under which this manager receives updates for every
        // city.
        WeatherUpdateMonitor.getInstance(this.context).registerCallback(Integer.MAX_VALUE, this.weatherCallback);
        WeatherCompatUtils.initServiceInfo();
        this.context.getContentResolver().registerContentObserver(LocationUris.getAttentCityUri(), false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChanged) {
                // Clearing first is needed because loadCities rereads the database only when the
                // cache is empty or disabled; without the clear it would hand back the old list.
                if (WeatherDataManager.this.cachedCities != null) {
                    synchronized (WeatherDataManager.this) {
                        WeatherDataManager.this.cachedCities.clear();
                        WeatherDataManager.this.loadCities();
                    }
                }
                synchronized (WeatherDataManager.this.weeklyCache) {
                    WeatherDataManager.this.weeklyCache.clear();
                }
                super.onChange(selfChanged);
            }
        });
    }

    public boolean isLoading() {
        return this.loading;
    }

    /**
     * Resets fromCache to false but leaves forceUpdate unchanged.
     */
    public void setCityCode(String cityCode) {
        this.queryState.cityCode = cityCode;
        this.queryState.fromCache = false;
    }

    public void setCityCode(String cityCode, boolean cache) {
        this.queryState.cityCode = cityCode;
        this.queryState.fromCache = cache;
    }

    public void setCityQuery(String cityCode, boolean cache, boolean force) {
        setCityCode(cityCode, cache);
        this.queryState.forceUpdate = force;
    }

    public String getCityCode() {
        return this.queryState.cityCode;
    }

    /**
     * Read-and-clear: returns true at most once for each setCityQuery call with force set.
     */
    public boolean consumeForceUpdate() {
        boolean force = this.queryState.forceUpdate;
        this.queryState.forceUpdate = false;
        return force;
    }

    /**
     * Returns the stored fromCache flag only when this city's location key equals the last set
     * city code; an unknown city or a mismatch gives false.
     */
    public boolean isCityQueryUpdated(int cityId) {
        LocalCityInfo city = findCity(cityId);
        if (city != null) {
            String locationKey = city.getLocationKey();
            if (locationKey != null && locationKey.equals(this.queryState.cityCode)) {
                return this.queryState.fromCache;
            }
        }
        return false;
    }

    public boolean isCityCacheStale(int cityId) {
        boolean isStale = false;
        LocalCityInfo city = findCity(cityId);
        if (city != null) {
            long updateTime = city.getUpdateTime();
            // 172800000 ms is 48 hours. A city with update time 0 counts as stale, and an unknown
            // id does not.
            if (System.currentTimeMillis() - updateTime >= 172800000L) {
                isStale = true;
            }
        }
        return isStale;
    }

    /**
     * Only disables reuse; the old list stays in place until the next loadCities replaces it.
     */
    public synchronized void invalidateCache() {
        this.useCache = false;
    }

    public void clearCacheData() {
        DebugLog.debug("WeatherDataManager", "clearCacheData");
        synchronized (this.weeklyCache) {
            this.weeklyCache.clear();
        }
        this.useCache = false;
    }

    public void queryAttendedCities(long attendId, WeatherDataCallback callback) {
        queryAttendedCitiesFromNet(attendId, callback, false);
    }

    private void queryAttendedCitiesFromNet(long attendId, WeatherDataCallback callback, boolean force) {
        DebugLog.debug("WeatherDataManager", "queryAttendedCitiesWeatherInfoFromNet attendId=" + attendId + ",isAll=" + force);
        WeatherUpdateMonitor.getInstance(this.context).registerCallback(attendId, callback);
        this.loading = true;
        // When cities are cached but the first one has no location key, loading is reported as
        // finished at once, the same case in which hasCompleteData returns false.
        if (this.cachedCities != null && this.cachedCities.size() > 0 && TextUtils.isEmpty(this.cachedCities.get(0).getLocationKey())) {
            this.loading = false;
        }
        boolean needUpdate = false;
        // A refresh is requested only when forced or when the cache is older than 30 minutes, and
        // only when at least one city is cached; queryAttendedCities never forces.
        if (force || !isCacheFresh()) {
            needUpdate = true;
        }
        if (needUpdate && this.cachedCities != null && this.cachedCities.size() > 0) {
            needUpdate = true;
        } else {
            needUpdate = false;
        }
        WeatherServiceBridge.getInstance(this.context).updateWeatherData(attendId, needUpdate, true);
    }

    public boolean hasCompleteData() {
        return this.cachedCities == null || this.cachedCities.size() <= 0 || !TextUtils.isEmpty(this.cachedCities.get(0).getLocationKey());
    }

    // Fresh when the oldest non-zero update time is at most 30 minutes old.
    private boolean isCacheFresh() {
        // Starting from now makes a null or empty list count as fresh, and skips cities with time
        // 0. Example: update times 10 and 45 minutes ago give an oldest of 45 minutes, which is
        // over the 1800000 ms limit, so the result is false.
        long currentTime = System.currentTimeMillis();
        long updateTime = currentTime;
        if (this.cachedCities != null) {
            for (LocalCityInfo attend : this.cachedCities) {
                long cityTime = attend.getUpdateTime();
                if (cityTime < updateTime && cityTime != 0) {
                    updateTime = cityTime;
                }
            }
            if (System.currentTimeMillis() - updateTime > 1800000) {
                return false;
            }
        }
        return true;
    }

    private void refreshCityTimes() {
        if (this.cachedCities != null && this.cachedCities.size() > 0) {
            long curTime = System.currentTimeMillis();
            int count = this.cachedCities.size();
            for (int i = 0; i < count; i++) {
                LocalCityInfo city = this.cachedCities.get(i);
                if (city != null) {
                    city.setUpdateTime(curTime);
                }
            }
        }
    }

    /**
     * Returns a shallow clone, so callers can change the list without touching the cache, though
     * the elements are shared. It returns null when the database returns null, and an empty cached
     * list is always reread. The method lock and the inner block use the same monitor.
     */
    public synchronized ArrayList<LocalCityInfo> loadCities() {
        ArrayList arrayList = null;
        synchronized (this) {
            if (this.useCache && this.cachedCities != null && this.cachedCities.size() > 0) {
                arrayList = (ArrayList) this.cachedCities.clone();
            } else {
                this.cachedCities = this.cityDb.getAllCities();
                this.useCache = true;
                if (this.cachedCities != null) {
                    arrayList = (ArrayList) this.cachedCities.clone();
                }
            }
        }
        return arrayList;
    }

    public LocalCityInfo findCity(int attendId) {
        ArrayList<LocalCityInfo> attendedCities = new ArrayList();
        synchronized (this) {
            // Copies the list under the lock and searches outside it; the first entry whose
            // getAttendCity equals the id wins, and null means none matched.
            if (this.useCache && this.cachedCities != null && this.cachedCities.size() > 0) {
                attendedCities.addAll(this.cachedCities);
            } else {
                attendedCities = loadCities();
            }
        }
        if (attendedCities != null) {
            for (LocalCityInfo city : attendedCities) {
                if (city.getAttendCity() == attendId) {
                    return city;
                }
            }
        }
        return null;
    }

    public ArrayList<WeatherInfoDescriptor> queryWeeklyWeather(int cityId, boolean fromCache) {
        DebugLog.debug("WeatherDataManager", "queryWeeklyWeatherInfoForCity " + cityId + " fromCache:" + fromCache);
        ArrayList<WeatherInfoDescriptor> resList;
        // A stale city (48 hours) gives null without touching weeklyCache.
        if (isCityCacheStale(cityId)) {
            DebugLog.warn("WeatherDataManager", "isNeedUpdatePrompt null");
            resList = null;
        } else {
            resList = getWeeklyWeather(cityId, fromCache);
            DebugLog.debug("WeatherDataManager", cityId + "queryWeeklyWeatherInfoForCity resList = " + (resList == null ? null : Integer.valueOf(resList.size())));
        }
        return resList;
    }

    public ArrayList<WeatherInfoDescriptor> getWeeklyWeather(int cityId, boolean fromCache) {
        int index;
        ArrayList<WeatherInfoDescriptor> resList = null;
        // A cache hit returns the stored list itself, not a copy; an empty cached list falls
        // through to the database.
        if (fromCache) {
            synchronized (this.weeklyCache) {
                index = this.weeklyCache.indexOfKey(cityId);
                if (index > -1 && index < this.weeklyCache.size()) {
                    resList = this.weeklyCache.get(cityId);
                    if (resList != null && resList.size() > 0) {
                        return resList;
                    }
                }
            }
        }
        List<WeatherInfo> cityWeatherInfos = this.cityListTable.getCityWeatherList(cityId);
        if (cityWeatherInfos != null) {
            // index is reused here as the number of database rows.
            index = cityWeatherInfos.size();
            if (index > 0) {
                LocalCityInfo attendCity = null;
                resList = new ArrayList();
                ArrayList<LocalCityInfo> attendedCities = loadCities();
                if (attendedCities != null) {
                    // The timezone values come from the matching attended-city entry; without one
                    // the result stays an empty list, which is still cached below.
                    for (LocalCityInfo city : new CopyOnWriteArrayList<>(attendedCities)) {
                        if (city != null && city.getAttendCity() == cityId) {
                            attendCity = city;
                            break;
                        }
                    }
                }
                if (attendCity != null) {
                    for (int i = 0; i < index; i++) {
                        WeatherInfo weatherInfo = cityWeatherInfos.get(i);
                        if (weatherInfo != null) {
                            if (i == 0) {
                                // Only the first row gets the intraday hourly temperatures.
                                weatherInfo.setHoursTemp(this.weatherTable.getIntradayWeatherInfo(cityId));
                            }
                            resList.add(WeatherCompatUtils.createWeatherInfo(this.context, weatherInfo, attendCity.getTimezoneMillis(), attendCity.getTimezoneOffsetValue()));
                        }
                    }
                }
            }
            // Results are cached even when empty. When the database returns null nothing is
            // cached, and the earlier value is returned: null, or an empty list found in the
            // cache.
            synchronized (this.weeklyCache) {
                this.weeklyCache.put(cityId, resList);
            }
        }
        return resList;
    }
}
