/*
 * Refreshes stored weather for rows of the attention-city table, either one row or a pass over
 * every row not yet marked as updated. A pass starts in updateCityOrNext, which clears all updated
 * flags and hands off to updateCity. updateCity loops through tryUpdate and findNextCityId,
 * marking each finished row until none is left. doUpdate resolves the request code, fetches
 * forecasts through WeatherUpdateManager and stores them with saveWeatherData, which first runs
 * checkBadWeather to raise warnings and publish the default city's summary. The listener and debug
 * flag are static, so they are shared by every instance, while the cached default city id belongs
 * to one instance.
 */
package com.coloros.weather.service.logic.update.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.coloros.weather.app.aidl.IUpdateWeatherListener;
import com.coloros.weather.service.prefs.WeatherPrefs;
import com.coloros.weather.service.util.RegionUtils;
import com.coloros.weather.service.data.AttendCityDataHelper;
import com.coloros.weather.service.model.CityWeather;
import com.coloros.weather.service.logic.CityManager;
import com.coloros.weather.service.logic.LocationLookup;
import com.coloros.weather.service.logic.PreferenceStore;
import com.coloros.weather.service.logic.weather.CityInfo2;
import com.coloros.weather.service.logic.weather.DayWeather;
import com.coloros.weather.service.logic.weather.WeatherInfoImpl;
import com.coloros.weather.service.logic.weather.WeatherSnapshot;
import com.coloros.weather.service.provider.contract.AttentCityContract;
import com.coloros.weather.service.util2.DateUtils2;
import com.coloros.weather.service.util2.LogUtils;
import com.coloros.weather.service.util2.StatisticsUtils;
import com.coloros.weather.service.util2.WeatherUtils;
import com.coloros.weather.update.WeatherUpdateManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class UpdateWeatherManager {
    private static final String TAG = "UpdateWeatherManager";
    private Context context;
    private int jobId = -1;
    /**
     * Stores fetched forecasts and supplies the previously stored warning text and name-based
     * weather ids.
     */
    private UpdateWeatherDataHelper weatherCache;
    /**
     * Row access for attention cities, including the per-row updated flags that drive the
     * multi-city pass.
     */
    private AttendCityDataHelper weatherDao;
    /**
     * Row id of the default city, resolved on the first checkBadWeather call and then reused for
     * the life of this manager.
     */
    private long defaultCityId = -1;
    /**
     * Receives severe-weather warnings; it is static, so setting or clearing it affects every
     * manager.
     */
    private static IUpdateWeatherListener listener = null;
    private static boolean debugMode = false;

    public static void setListener(IUpdateWeatherListener updateWeatherListener) {
        listener = updateWeatherListener;
    }

    public static void clearListener() {
        listener = null;
    }

    public UpdateWeatherManager(Context context, int jobId) {
        this.context = context;
        this.jobId = jobId;
        initDependencies();
    }

    private void initDependencies() {
        this.weatherCache = new UpdateWeatherDataHelper(this.context);
        this.weatherDao = new AttendCityDataHelper(this.context);
        setDebugMode(false);
    }

    public static void setDebugMode(boolean isDebug) {
        debugMode = isDebug;
    }

    /**
     * Updates only the given row and returns 1 on success or -1 otherwise. A row whose city id is
     * not positive is treated as failed without fetching anything.
     */
    public int updateWeather(long attentCityId) {
        int updateResult = -1;
        if (this.weatherDao.getCityIdByRowId(attentCityId) <= 0) {
            onUpdateComplete(attentCityId, true, -1);
        } else {
            updateResult = updateAndNotify(attentCityId);
        }
        return updateResult;
    }

    /**
     * Starts a full pass. Every updated flag is cleared first so that each row can be picked
     * again. If the given row has no valid city id, the pass starts from findNextCityId instead,
     * and it returns -1 when no row is left.
     */
    public int updateCityOrNext(long attentCityId) {
        this.weatherDao.resetUpdated();
        int updateResult = -1;
        if (this.weatherDao.getCityIdByRowId(attentCityId) <= 0) {
            attentCityId = findNextCityId();
        }
        if (attentCityId > -1) {
            updateResult = updateCity(attentCityId);
        }
        return updateResult;
    }

    /**
     * Every caller passes result as true, so completing an update also clears the updated flags
     * for the next pass. The update time is recorded only for a result of 1.
     */
    public void onUpdateComplete(long attentCityId, boolean result, int updateResult) {
        if (updateResult == 1) {
            WeatherUtils.recordUpdateTime(this.context);
        }
        if (result) {
            this.weatherDao.resetUpdated();
        }
        LogUtils.debug(TAG, "updateWeatherComplete!!  updateResult = " + updateResult);
    }

    /**
     * Walks rows until none is left unmarked or one update fails. For example, with rows 3 and 5
     * both unmarked, row 3 is updated and marked, findNextCityId returns 5, row 5 is updated and
     * marked, and the next lookup returns -1, so the method returns 1. A failure returns -1 after
     * tryUpdate has already reported completion.
     */
    private int updateCity(long attentCityId) {
        if (isNoCity()) {
            onUpdateComplete(attentCityId, true, 1);
            return 1;
        }
        // tryUpdate marks a successful row as updated, so findNextCityId cannot pick the same row
        // again and the loop moves forward.
        while (tryUpdate(attentCityId)) {
            if (!shouldContinue(attentCityId)) {
                return 1;
            }
            long nextId = findNextCityId();
            if (nextId == -1) {
                onUpdateComplete(attentCityId, true, 1);
                return 1;
            }
            attentCityId = nextId;
        }
        return -1;
    }

    /**
     * Returns true only when doUpdate yields 1. Any exception is printed and counted as a failure
     * with result -1, and every failure reports completion immediately.
     */
    private boolean tryUpdate(long attentCityId) {
        boolean isSuccess;
        int updateResult = -1;
        try {
            updateResult = doUpdate(attentCityId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (updateResult != 1) {
            isSuccess = false;
            onUpdateComplete(attentCityId, true, updateResult);
        } else {
            markCityUpdated(attentCityId, true);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Stops the walk and reports success once no unmarked row remains; otherwise the walk goes on.
     */
    private boolean shouldContinue(long attentCityId) {
        if (isNoCity()) {
            onUpdateComplete(attentCityId, true, 1);
            return false;
        } else if (isCurrentCity(attentCityId)) {
            return true;
        } else {
            return true;
        }
    }

    /**
     * Completion is reported on both the normal path and the exception path. After an exception it
     * carries -1, or whatever doUpdate returned before the throw.
     */
    private int updateAndNotify(long attentCityId) {
        int updateResult = -1;
        try {
            updateResult = doUpdate(attentCityId);
            onUpdateComplete(attentCityId, true, updateResult);
        } catch (Exception e) {
            e.printStackTrace();
            onUpdateComplete(attentCityId, true, updateResult);
        }
        return updateResult;
    }

    /**
     * Returns -1 when the row or its source code is missing. Otherwise it returns the result of
     * saving the fetched list: 1 when data was stored and -1 when the list was empty or saving
     * failed. The row id is narrowed to int for the row lookup, so it must fit in an int.
     */
    private synchronized int doUpdate(long attentCityId) {
        String cityCode = null;
        CityWeather cityWeather = this.weatherDao.getCityById((int) attentCityId);
        if (cityWeather != null) {
            cityCode = cityWeather.getSource();
        }
        int updateResult;
        if (cityCode == null) {
            updateResult = -1;
        } else {
            // A summary of "1", in any letter case, marks an automatically located city; only such
            // cities trigger the statistics upload and are stored with that flag.
            boolean autoLocated = "1".equalsIgnoreCase(cityWeather.getSummary());
            // upload the local city statistics at most every two hours
            if (autoLocated && System.currentTimeMillis() - getLastUploadTime() > 7.2E06F) {
                // Reports the position, the fresh forecasts for this row and the display text of
                // every followed city, then stores the upload time so the interval check restarts.
                StatisticsUtils.reportCurrentPosition(this.context, cityCode);
                ArrayList<WeatherInfoImpl> snapshots = CityManager.getInstance(this.context).getFreshForecasts((int) attentCityId);
                StatisticsUtils.reportWeatherInfo(this.context, cityCode, snapshots);
                ArrayList<WeatherSnapshot> cities = CityManager.getInstance(this.context).getCities();
                ArrayList<String> cityNames = new ArrayList<>();
                int size = cities.size();
                for (int i = 0; i < size; i++) {
                    cityNames.add(cities.get(i).getWeatherText());
                }
                StatisticsUtils.reportAttentionCities(this.context, cityCode, cityNames);
                saveLastUploadTime();
            }
            String extraInfo = cityWeather.getCityId();
            boolean isLocation;
            // The request counts as location-based unless the code is outside China and the row
            // has no display name.
            if (!WeatherUtils.isCityInChina(this.context, cityCode) && TextUtils.isEmpty(cityWeather.getDisplayName())) {
                isLocation = false;
            } else {
                isLocation = true;
            }
            String requestCode;
            // When the stored name is not valid, a lookup by address and display name is tried.
            // Only a found result with useGps replaces the request code and writes the resolved
            // names and code back to this row through the content provider; in every other case
            // the row's own source code is sent.
            if (isLocation && !cityWeather.isNameValid()) {
                CityInfo2 cityInfo = LocationLookup.findLocationByNames(cityWeather.getAddress(), cityWeather.getAddress(), cityWeather.getDisplayName());
                if (cityInfo != null) {
                    requestCode = "" + cityInfo.cityName;
                    if (cityInfo.useGps) {
                        ContentValues values = new ContentValues();
                        values.put("city_name", cityInfo.districtName);
                        values.put("city_name_en", cityInfo.addressLine);
                        values.put("city_name_tw", cityInfo.countryCode);
                        values.put("city_code", requestCode);
                        values.put("valid", Integer.valueOf(cityInfo.useGps ? 1 : 0));
                        Uri uri = ContentUris.withAppendedId(AttentCityContract.attentCityUri, attentCityId);
                        this.context.getContentResolver().update(uri, values, null, null);
                    } else {
                        requestCode = cityCode;
                    }
                } else {
                    requestCode = cityCode;
                }
            } else {
                requestCode = cityCode;
            }
            LinkedHashMap map = new LinkedHashMap<>();
            map.put(requestCode, String.class);
            map.put(isLocation, boolean.class);
            map.put(extraInfo, String.class);
            // The code, the location flag and the row's city id together select the forecast list
            // that is fetched.
            updateResult = saveWeatherData(new WeatherUpdateManager(this.context).getWeatherList(requestCode, isLocation, extraInfo), attentCityId, autoLocated);
            if (debugMode) {
                updateResult = 0;
            }
        }
        return updateResult;
    }

    /**
     * Reads the time of the last statistics upload; doUpdate compares it with the current time in
     * milliseconds.
     */
    private long getLastUploadTime() {
        return new PreferenceStore(this.context).getLong("last_local_upload_time");
    }

    private void saveLastUploadTime() {
        new PreferenceStore(this.context).putLong("last_local_upload_time", System.currentTimeMillis());
    }

    /**
     * Returns 1 only when a non-empty list was saved without throwing. checkBadWeather runs before
     * the save so that it compares the new warning text with the text stored by the previous
     * update.
     */
    private synchronized int saveWeatherData(List<DayWeather> data, long attentCityId, boolean autoLocated) {
        int saveResult;
        saveResult = -1;
        if (this.weatherCache == null) {
            this.weatherCache = new UpdateWeatherDataHelper(this.context);
        }
        if (data != null) {
            if (data.size() > 0) {
                checkBadWeather(data, attentCityId);
                try {
                    this.weatherCache.saveWeatherData(attentCityId, data, autoLocated);
                    saveResult = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return saveResult;
    }

    /**
     * Works only on the first entry of the list. Warnings are raised only for a city row that
     * exists and whose warning text differs from the stored text. Under the expanded feature set,
     * a warning also needs the weather_alert setting. Otherwise it needs the entry's date to be
     * today.
     */
    private synchronized void checkBadWeather(List<DayWeather> data, long attentCityId) {
        LogUtils.info(TAG, "lookUpIfHaveBadWeather call.");
        CityWeather cityWeather = this.weatherDao.getCityById((int) attentCityId);
        if (hasData(data)) {
            DayWeather dayWeather = data.get(0);
            if (dayWeather == null) {
                LogUtils.warn(TAG, "lookUpIfHaveBadWeather dayWeather == null");
                return;
            }
            String detailWarnWeather = dayWeather.detailWarnWeather;
            String warnNames = dayWeather.detailWarnWeather;
            if (cityWeather != null) {
                if (RegionUtils.isExpFeature()) {
                    if (bothNotEmpty(detailWarnWeather, warnNames) && isNewBadWeather(attentCityId, warnNames)) {
                        long zone = cityWeather.getZone();
                        String address = cityWeather.getAddress();
                        // When the row's tag does not match the locale, the icon field is shown as
                        // the place name instead of the address.
                        if (!RegionUtils.isLocaleMatch(cityWeather.getTag())) {
                            address = cityWeather.getIcon();
                        }
                        if (WeatherPrefs.getInstance().getBooleanSetting(this.context, "weather_alert")) {
                            notifyWarnWeather(true, address, dayWeather.detailWarnWeather, attentCityId, zone);
                        }
                    }
                } else if (bothNotEmpty(detailWarnWeather, warnNames) && isNewBadWeather(attentCityId, warnNames) && isCurrentDay(dayWeather.date)) {
                    notifyWarnWeather(false, cityWeather.getAddress(), dayWeather.detailWarnWeather, attentCityId, cityWeather.getZone());
                }
            }
            boolean saveResult = false;
            // getDefaultRowId returns -2 when no default row is set, and then the first row id is
            // used instead.
            if (this.defaultCityId == -1) {
                this.defaultCityId = this.weatherDao.getDefaultRowId();
                if (this.defaultCityId == -2) {
                    this.defaultCityId = this.weatherDao.getFirstId();
                }
            }
            if (attentCityId == this.defaultCityId) {
                String[] weatherMsgs = {dayWeather.currentWeather, dayWeather.dayWeather};
                long weatherIdLong = -1;
                // A numeric current-weather value is used directly as the weather id. Otherwise
                // the id comes from dayWeather.weatherId under the expanded feature set, or from
                // the stored lookup of the current and day weather names.
                try {
                    weatherIdLong = Long.valueOf(weatherMsgs[0]).longValue();
                    saveResult = true;
                } catch (NumberFormatException e) {
                }
                if (!saveResult) {
                    if (RegionUtils.isExpFeature()) {
                        weatherIdLong = dayWeather.weatherId;
                    } else {
                        weatherIdLong = this.weatherCache.getWeatherIdFromNames(weatherMsgs);
                    }
                }
                String timezone = this.weatherDao.getTimeZone(this.defaultCityId + "");
                StringBuilder sb = new StringBuilder();
                String realFeel = dayWeather.realFeelTemp == null ? "" : dayWeather.realFeelTemp;
                String indexCode = dayWeather.indexCode == null ? "" : dayWeather.indexCode;
                // Writes fields joined by ampersands, with null fields written as empty text. For
                // example, an id of 7, a real-feel of "25" and no index code give "7&25&&"
                // followed by the time zone string.
                sb.append(weatherIdLong).append("&").append(realFeel).append("&").append(indexCode).append("&").append(timezone);
                try {
                    // A failure to write the secure setting is logged and does not stop the
                    // update.
                    Settings.Secure.putString(this.context.getContentResolver(), "weather_info", sb.toString());
                } catch (Exception e) {
                    LogUtils.error(TAG, " error = " + e.getMessage());
                }
            }
        }
    }

    /**
     * Forwards the warning to the static listener when one is set. A RemoteException from the
     * remote side is logged and not rethrown.
     */
    private void notifyWarnWeather(boolean isNewWarn, String cityName, String warnNames, long cityId, long zone) {
        if (listener != null) {
            try {
                listener.notifyWarnWeather(isNewWarn, cityName, warnNames, cityId, zone);
            } catch (RemoteException e) {
                LogUtils.error(TAG, "RemoteException when notifyWarnWeather");
            }
        } else {
            LogUtils.warn(TAG, "mListener is null when notifyWarnWeather");
        }
    }

    private boolean hasData(List<DayWeather> data) {
        return data != null && data.size() > 0;
    }

    /**
     * Accepts either epoch milliseconds or a date string that DateUtils2 parses. A blank value
     * never counts as today.
     */
    private boolean isCurrentDay(String date) {
        if (WeatherUtils.isBlank(date)) {
            return false;
        }
        long time = -1;
        try {
            time = Long.valueOf(date).longValue();
        } catch (NumberFormatException e) {
            time = DateUtils2.parseDate(date);
        }
        return DateUtils2.isCurrentDay(this.context, time, 8.0f);
    }

    private boolean bothNotEmpty(String detailWarnWeather, String warnNames) {
        return !WeatherUtils.isNullOrNone(detailWarnWeather) && !WeatherUtils.isNullOrNone(warnNames);
    }

    /**
     * A warning counts as new when it is non-empty and differs from the stored text. A null stored
     * text therefore always makes a non-empty warning new.
     */
    private boolean isNewBadWeather(long attentCityId, String warnNames) {
        if (!WeatherUtils.isNullOrNone(warnNames)) {
            String oldWarnNames = this.weatherCache.getDetailWarnWeather(attentCityId);
            LogUtils.debug(TAG, "isHaveNewBadWeather, newWarnInfo:" + warnNames + ", oldWarnInfo:" + oldWarnNames);
            if (!warnNames.equals(oldWarnNames) && warnNames != oldWarnNames) {
                return true;
            }
        }
        return false;
    }

    private void markCityUpdated(long attentCityId, boolean value) {
        this.weatherDao.setUpdated(attentCityId, value);
    }

    /**
     * Prefers the current city row when it has a positive id and is not yet marked. Otherwise it
     * takes the next unmarked row. It returns -1 once no unmarked row exists.
     */
    private long findNextCityId() {
        long nextId = -1;
        if (!isNoCity()) {
            nextId = this.weatherDao.getCurrentCityId();
            if (nextId <= 0 || isCityUpdated(nextId)) {
                nextId = this.weatherDao.getNextNotUpdatedId();
            }
        }
        return nextId;
    }

    /**
     * True when every row is already marked as updated or the table holds no row, since
     * getNextNotUpdatedId then returns -1.
     */
    private boolean isNoCity() {
        return -1 == this.weatherDao.getNextNotUpdatedId();
    }

    private boolean isCityUpdated(long attentCityId) {
        return this.weatherDao.isUpdated(attentCityId);
    }

    private boolean isCurrentCity(long attentCityId) {
        return this.weatherDao.getCurrentCityId() == attentCityId;
    }
}
