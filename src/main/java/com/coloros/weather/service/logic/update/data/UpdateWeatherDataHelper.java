/*
 * Writes a city's forecast into the weather provider as one batch and maps weather text to weather
 * type ids. saveWeatherData fills missing day or night temperatures from neighbouring days with
 * getNearTempData and turns each day into a row with createValues. It also updates and prunes
 * intraday rows and stamps the city's update time, sending all of these through a single
 * applyBatch. Type ids come from the weather type table through queryWeatherId, which is tried on
 * the whole text first and then one character at a time, with type 1 as the fallback. createValues
 * may also convert temperatures and write the first day's current weather to secure settings.
 */
package com.coloros.weather.service.logic.update.data;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.coloros.weather.service.data.BaseDataHelper;
import com.coloros.weather.service.model.DetailList.DetailItem;
import com.coloros.weather.service.logic.weather.DayWeather;
import com.coloros.weather.service.prefs.WeatherPrefs;
import com.coloros.weather.service.util.RegionUtils;
import com.coloros.weather.service.provider.AttendUriHolder;
import com.coloros.weather.service.provider.contract.WeatherInfoContract;
import com.coloros.weather.service.provider.contract.WeatherTypeContract;
import com.coloros.weather.service.util2.DateUtils2;
import com.coloros.weather.service.util2.LogUtils;
import com.coloros.weather.service.util2.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public class UpdateWeatherDataHelper extends BaseDataHelper {

    private static final String TAG = "UpdateWeatherDataHelper";

    public UpdateWeatherDataHelper(Context context) {
        super(context);
    }

    /**
     * Save all weather data, include dayWeather, dayWarnnings and so on.
     *
     * @throws OperationApplicationException
     * @throws RemoteException
     */
    public synchronized void saveWeatherData(long cityId, List<DayWeather> list, boolean update2secureSettings) throws OperationApplicationException, RemoteException {
        // Items are filled in place and in list order, so a temperature filled for an earlier day
        // can serve as a neighbour for a later one; the caller's DayWeather objects are changed
        // too.
        int listSize = list.size();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        //delete current city weatherinfo data
        operations.add(ContentProviderOperation.newDelete(AttendUriHolder.cityWeatherInfoUri("" + cityId)).build());

        // save data by one day weather
        ContentValues values = null;
        for (int i = 0; i < listSize; i++) {
            DayWeather weatherItem = list.get(i);
            if (weatherItem != null) {
                if (WeatherUtils.isNullOrNone(weatherItem.dayTemp)) {
                    weatherItem.dayTemp = getNearTempData(list, i, true);
                }
                if (WeatherUtils.isNullOrNone(weatherItem.nightTemp)) {
                    weatherItem.nightTemp = getNearTempData(list, i, false);
                }
            }

            // A null entry has no row to build.
            if (weatherItem == null) {
                continue;
            }
            // The list position becomes weather_index, and only position 0 can be written to
            // secure settings.
            values = createValues(i, cityId, weatherItem, update2secureSettings);
            operations.add(ContentProviderOperation.newInsert(WeatherInfoContract.weatherInfoUri).withValues(values).build());

            if (weatherItem.intradayDetails != null) {
                // startTime is the first intraday item's time, so the items list must hold at
                // least one entry here.
                long startTime = DateUtils2.parseDateTime(weatherItem.intradayDetails.items.get(0).key);
                for (DetailItem detailItem : weatherItem.intradayDetails.items) {
                    values = new ContentValues();
                    values.put("city_id", cityId);
                    values.put("weather_phenomena", getWeatherIdFromText(detailItem.unit));
                    values.put("forcast_time", DateUtils2.parseDateTime(detailItem.key));
                    values.put("temprature", detailItem.value);
                    values.put("rain_probability", detailItem.iconUrl);

                    // These are updates, not inserts: an intraday row for a city and forecast time
                    // that doesn't already exist stays absent.
                    operations.add(ContentProviderOperation.newUpdate(WeatherInfoContract.intradayWeatherInfoUri)
                            .withSelection("city_id = ? AND forcast_time = ?"
                                    , new String[]{"" + cityId
                                            , "" + DateUtils2.parseDateTime(detailItem.key)})
                            .withValues(values).build());
                }


                // delete data older than the first forecast time
                operations.add(ContentProviderOperation.newDelete(WeatherInfoContract.intradayWeatherInfoUri)
                        .withSelection("city_id = ? AND forcast_time < ?"
                                , new String[]{"" + cityId, "" + startTime}).build());
            }
        }

        // Update the city's update_time.
        long updateTime = System.currentTimeMillis();
        values = new ContentValues();
        values.put("update_time", updateTime);
        // This update_time stamp is the last operation, after all weather rows in the same batch.
        operations.add(ContentProviderOperation
                .newUpdate(AttendUriHolder.attendCityUri(String.valueOf(cityId)))
                .withValues(values).build());

        //apply batch operation
        resolver.applyBatch("com.oppo.weather.provider.data", operations);
        operations.clear();
    }

    /**
     * Get the nearby normal temperature
     *
     * @param list  dayweather list
     * @param index current day position index
     * @return normal temperature data
     */
    private String getNearTempData(List<DayWeather> list, int index, boolean isDayTemp) {
        LogUtils.info(TAG, "getNearTempData() IN, index=" + index
                + ", isDayTemp=" + isDayTemp);
        // first and second collect at most two indexes whose value is usable. They are found at
        // distances 1, 2, … from index, checking the earlier side before the later side at each
        // distance.
        int first = -1, second = -1;
        int size = list.size();
        int count = 0;
        String strResult = null;
        for (int i = 1; i < size; i++) {
            if ((index - i) >= 0 && count < 2) {
                DayWeather dayWeather = list.get(index - i);
                if (dayWeather != null && !WeatherUtils.isNullOrNone(isDayTemp ? dayWeather.dayTemp : dayWeather.nightTemp)) {
                    if (first < 0) {
                        first = index - i;
                    } else {
                        second = index - i;
                    }
                    count++;
                }
            }

            // A later neighbour goes into second while second is empty, so with one neighbour on
            // each side, first lies before index and second after it.
            if ((index + i) < size && count < 2) {
                DayWeather dayWeather = list.get(index + i);
                if (dayWeather != null && !WeatherUtils.isNullOrNone(isDayTemp ? dayWeather.dayTemp : dayWeather.nightTemp)) {
                    if (second < 0) {
                        second = index + i;
                    } else {
                        first = index + i;
                    }
                    count++;
                }
            }

            if (count >= 2) {
                break;
            }
        }
        LogUtils.info(TAG, "getNearTempData, count=" + count
                + ", first=" + first
                + ", second=" + second);
        // With two neighbours the result lies on the straight line through them, computed in int
        // arithmetic whose division truncates toward zero. Between the two neighbours it
        // interpolates; when both lie on one side it extrapolates.
        if (count >= 2) {
            if (first > second) {
                int temp = first;
                first = second;
                second = temp;
            }

            int firstTemp, secondTemp;
            if (isDayTemp) {
                // Values are parsed as doubles and truncated to int, so "21.9" counts as 21;
                // non-numeric text makes parseDouble throw NumberFormatException out to
                // saveWeatherData.
                firstTemp = (int) Double.parseDouble(list.get(first).dayTemp);
                secondTemp = (int) Double.parseDouble(list.get(second).dayTemp);
            } else {
                firstTemp = (int) Double.parseDouble(list.get(first).nightTemp);
                secondTemp = (int) Double.parseDouble(list.get(second).nightTemp);
            }
            LogUtils.debug(TAG, "getNearTempData, count-2, firstTemp=" + firstTemp
                    + ", secondTemp=" + secondTemp);
            int interpolated = -1;
            // Worked example: index 2 with 20 at index 1 and 26 at index 3 gives (26 - 20) * (2 -
            // 1) / (3 - 1) + 20 = 23.
            if (first < index && second > index) {
                interpolated = (secondTemp - firstTemp) * (index - first) / (second - first) + firstTemp;
            }
            // Worked example: index 0 with 20 at index 1 and 24 at index 2 gives 20 - (24 - 20) *
            // (1 - 0) / (2 - 1) = 16.
            if (first > index) {
                interpolated = firstTemp - (secondTemp - firstTemp) * (first - index) / (second - first);
            }
            // Worked example: index 3 with 20 at index 1 and 24 at index 2 gives 24 + (24 - 20) *
            // (3 - 2) / (2 - 1) = 28.
            if (second < index) {
                interpolated = secondTemp + (secondTemp - firstTemp) * (index - second) / (second - first);
            }
            LogUtils.debug(TAG, "getNearTempData, count-2, result2=" + interpolated);
            strResult = String.valueOf(interpolated);
        } else if (count == 1) {
            // With one neighbour it may have landed in either slot, and its text is copied
            // unchanged without parsing.
            if (first < 0) {
                first = second;
            }
            if (isDayTemp) {
                strResult = list.get(first).dayTemp;
            } else {
                strResult = list.get(first).nightTemp;
            }
        } else {
            // With no usable neighbour the day gets the text "None".
            strResult = "None";
        }

        LogUtils.debug(TAG, "getNearTempData, getNearTempData() OUT, strResult=" + strResult);
        return strResult;
    }

    /**
     * Get warnning info from the weather_info table
     *
     * @return just warnning string.
     */
    public String getDetailWarnWeather(long cityId) {
        String warnWeather = null;
        String[] projection = new String[]{"city_id",
                "detail_warn_weather"};

        String selection = "city_id=" + cityId;
        Cursor cursor = null;
        try {
            cursor = query(WeatherInfoContract.weatherInfoUri, projection, selection);
            // Every row of the city is read, and the last row with a non-empty warning wins.
            if (cursor != null && cursor.getCount() > 0) {
                int cnt = cursor.getCount();
                for (int i = 0; i < cnt; i++) {
                    cursor.moveToPosition(i);
                    String warn = cursor.getString(1);
                    if (!WeatherUtils.isNullOrNone(warn)) {
                        warnWeather = warn;
                    }
                }
            }
        } catch (Exception e) {
            // On an exception the warning found so far, possibly null, is returned; finally still
            // closes the cursor.
            return warnWeather;
        } finally {
            closeCursor(cursor);
        }
        return warnWeather;
    }

    /**
     * Create ContenValue for operation.
     */
    private ContentValues createValues(int index, long cityId, DayWeather weatherItem, boolean update2secureSettings) {
        ContentValues values = new ContentValues();

        String[] sources = {weatherItem.currentWeather, weatherItem.dayWeather};
        long weatherId;
        long dayWeatherId;
        long nightWeatherId;
        long oldWeatherId;
        // If currentWeather parses as a long, it is taken as the type id and used for all three
        // ids. Long.valueOf also throws NumberFormatException for null, so null falls through to
        // the other branches.
        boolean isNumericId = false;
        try {
            oldWeatherId = Long.valueOf(sources[0]);
            isNumericId = true;
        } catch (NumberFormatException e) {
            oldWeatherId = -1;
        }

        if (isNumericId) {
            weatherId = oldWeatherId;
            dayWeatherId = oldWeatherId;
            nightWeatherId = oldWeatherId;
            // The numeric id is replaced by the day's weather text, and that text is also what
            // goes to secure settings below.
            weatherItem.currentWeather = weatherItem.dayWeather;
        } else if (RegionUtils.isExpFeature()) {
            weatherId = weatherItem.weatherId;

            dayWeatherId = weatherItem.dayWeatherId;
            nightWeatherId = weatherItem.nightWeatherId;

            // When the "temperature_sign" setting is false, temperatures are rounded and stored
            // converted by toFahrenheit; a missing or non-numeric value is kept as it is.
            if (!WeatherPrefs.getInstance().getBooleanSetting(context, "temperature_sign")) {
                weatherItem.currentTemp = toFahrenheitText(weatherItem.currentTemp);
                weatherItem.dayTemp = toFahrenheitText(weatherItem.dayTemp);
                weatherItem.nightTemp = toFahrenheitText(weatherItem.nightTemp);
                weatherItem.realFeelTemp = toFahrenheitText(weatherItem.realFeelTemp);
            }
        } else {
            // The current id is looked up from currentWeather first and falls back to dayWeather.
            weatherId = getWeatherIdFromNames(sources);
            dayWeatherId = getWeatherIdFromText(weatherItem.dayWeather);
            nightWeatherId = getWeatherIdFromText(weatherItem.nightWeather);
        }

        values.put("city_id", cityId);
        values.put("weather_id", weatherId);
        values.put("day_weather_id", dayWeatherId);
        values.put("night_weather_id", nightWeatherId);

        values.put("weather_index", index);
        values.put("date", weatherItem.date);

        values.put("warn_weather", weatherItem.warnWeather);
        values.put("detail_warn_weather", weatherItem.detailWarnWeather);

        // currentWeatherInfo
        values.put("current_temp", weatherItem.currentTemp);
        values.put("real_feel_temp", weatherItem.realFeelTemp);
        values.put("pressure", weatherItem.pressure);
        values.put("rain_probability", weatherItem.rainProbability);
        values.put("visibility", weatherItem.visibility);
        values.put("avg_pm25", weatherItem.avgPm25);
        values.put("avg_aqi", weatherItem.avgAqi);
        values.put("aqi_level", weatherItem.aqiLevel);

        //currentWeather
        values.put("current_weather", weatherItem.currentWeather);
        values.put("current_wind_direct", weatherItem.currentWindDirect);
        values.put("current_wind_power", weatherItem.currentWindPower);
        values.put("current_humidity", weatherItem.currentHumidity);
        values.put("current_uv_desc", weatherItem.currentUvDesc);

        // dayWeather
        values.put("day_weather", weatherItem.dayWeather);
        values.put("day_temp", weatherItem.dayTemp);
        values.put("night_weather", weatherItem.nightWeather);
        values.put("night_temp", weatherItem.nightTemp);

        values.put("sunrise_time", weatherItem.sunriseTime);
        values.put("sunset_time", weatherItem.sunsetTime);

        if (RegionUtils.isExpFeature()) {
            values.put("url", weatherItem.url);
        }

        //only update current temp/weather into securesettings
        if (index == 0 && update2secureSettings) {
            String currentTemp = weatherItem.currentTemp;
            if (currentTemp != null) {
                // This write happens while values are being built, before saveWeatherData applies
                // its batch; the long id is cast to int.
                WeatherUtils.saveSecureWeatherInfo(resolver, "oppo_weather_info", currentTemp, (int) weatherId, weatherItem.currentWeather);
            } else {
                LogUtils.warn("UpdateWeatherDataHelper", "temp is null");
            }
        }

        return values;
    }

    /**
     * Rounds to the nearest whole degree before converting, so "21.6" is passed as 22. Text that
     * isNullOrNone accepts, or that isn't numeric, is returned unchanged.
     */
    private String toFahrenheitText(String temp) {
        if (WeatherUtils.isNullOrNone(temp)) {
            return temp;
        }
        try {
            return WeatherUtils.toFahrenheit((int) Math.round(Double.parseDouble(temp))) + "";
        } catch (NumberFormatException e) {
            return temp;
        }
    }

    /**
     * Get weather type id from the text. The text may be weather_name directly or split text by the weather name.
     *
     * @return weather id
     */
    public long getWeatherIdFromNames(String[] sources) {
        if (sources == null || sources.length == 0) {
            // A null or empty array returns the default id 1 without running any query.
            return 1;//default weather type id
        }
        long result = -1;
        int length = sources.length;
        // Only the first non-empty value of the first two sources is tried as a whole name.
        if (!WeatherUtils.isNullOrNone(sources[0])) {
            result = queryWeatherId(sources[0].trim());
        } else if (!WeatherUtils.isNullOrNone(sources[1])) {
            result = queryWeatherId(sources[1].trim());
        }

        // When no whole name matched, each source is scanned one character at a time, in order,
        // and the first character that is itself a weather name decides. For example, with sources
        // {"X", "YZ"} where only "Z" is a name, the id of "Z" is used.
        if (result == -1) {
            for (int i = 0; i < length; i++) {
                // A null source has no characters to match.
                if (sources[i] == null) {
                    continue;
                }
                int len = sources[i].length();
                for (int j = 0; j < len; j++) {
                    result = queryWeatherId(String.valueOf(sources[i].charAt(j)));
                    if (result != -1) {
                        break;
                    }
                }
                if (result != -1) {
                    break;
                }
            }
        }

        // -1 from queryWeatherId means not found; it is never returned from here, and type 1 is
        // used instead.
        if (result == -1) {
            LogUtils.warn(TAG, "Can't find weather type in database, use weather type 1 instead!");
            result = 1;
        }

        return result;
    }

    /**
     * Get weather type id from the text. The text may be weather_name directly or split text by the weather name.
     *
     * @return weather id
     */
    private long getWeatherIdFromText(String text) {
        // Blank text returns the default id 1 without running any query.
        if (text == null || text.trim().length() == 0) {
            return 1;//default weather type id
        }
        long result = -1;

        // The whole trimmed text is tried first, while the character scan below walks the
        // untrimmed text.
        result = queryWeatherId(text.trim());

        if (result == -1) {
            int len = text.length();
            for (int j = 0; j < len; j++) {
                result = queryWeatherId(String.valueOf(text.charAt(j)));
                if (result != -1) {
                    break;
                }
            }
        }

        if (result == -1) {
            LogUtils.warn(TAG, "Can't find weather type in database, use weather type 1 instead!");
            result = 1;
        }

        return result;
    }

    /**
     * Query weather type id from database, by weather name.
     *
     * @return weather type id or -1 if failed or not found.
     */
    private long queryWeatherId(String weatherName) {
        Cursor cursor = null;
        long result = -1;
        try {
            // This is an exact match on weather_name; when several rows match, the first row's _id
            // is taken.
            String selection = "weather_name == ?";
            cursor = resolver.query(
                    WeatherTypeContract.weatherTypeUri,
                    new String[]{"_id"},
                    selection,
                    new String[]{weatherName},
                    null
            );
            if (null != cursor && cursor.moveToFirst()) {
                result = cursor.getLong(0);
            }
        } catch (Exception e) {
            // -1 is the not-found signal, which the callers turn into type 1.
            result = -1;
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return result;
    }
}
