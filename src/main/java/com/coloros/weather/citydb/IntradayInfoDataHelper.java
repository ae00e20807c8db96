package com.coloros.weather.citydb;

import android.content.Context;
import android.database.Cursor;

import com.coloros.weather.citycontract.IntradayUris;
import com.coloros.weather.forecast.WeatherList;
import com.coloros.weather.citydata.WeatherCompatUtils;
import com.coloros.weather.util.DebugLog;

import libcore.io.IoUtils;

/**
 * Reads the hourly forecast rows of one city from the weather provider into a WeatherList.
 */
public class IntradayInfoDataHelper extends BaseDataHelper {
    private static final String[] columns = {"forcast_time", "temprature", "weather_phenomena", "rain_probability", "hour_expired"};
    // The old service's table has no hour_expired column (it is read only for the new service).
    private static final String[] oldServiceColumns = {"forcast_time", "temprature", "weather_phenomena", "rain_probability"};

    public IntradayInfoDataHelper(Context context) {
        super(context);
    }

    public WeatherList getIntradayWeatherInfo(long cityId) {
        Cursor cursor = null;
        WeatherList intradayWeatherList = null;
        try {
            cursor = this.resolver.query(IntradayUris.getIntradayWeatherUri(), WeatherCompatUtils.isOldService() ? oldServiceColumns : columns, "city_id = ?", new String[]{cityId + ""}, null);
            if (cursor != null && cursor.moveToFirst()) {
                intradayWeatherList = new WeatherList();
                while (true) {
                    String currentTemp = cursor.getString(1);
                    // The stored temperature is a decimal string; "21.6" becomes 22. A non-numeric
                    // or null value throws, ends the read and yields what was read so far or null.
                    int roundedTemp = (int) Math.round(Double.parseDouble(currentTemp));
                    intradayWeatherList.addItem(cursor.getString(0), roundedTemp + "", cursor.getString(2), cursor.getString(3));
                    if (!WeatherCompatUtils.isOldService()) {
                        // Every row overwrites this, so the list keeps the last row's value.
                        intradayWeatherList.updateTime = cursor.getInt(cursor.getColumnIndex("hour_expired"));
                    }
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is only logged; the caller gets null or a partly filled list.
            DebugLog.error("IntradayInfoDataHelper", "getIntradayWeatherInfo Exception");
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        if (intradayWeatherList != null) {
            // Computed after the cursor is closed so a parse failure here cannot leave it open.
            intradayWeatherList.selectedIndex = findCurrentIndex(intradayWeatherList);
        }
        return intradayWeatherList;
    }

    // Index of the last entry whose time has already passed, or -1 if none has.
    private int findCurrentIndex(WeatherList intradayWeatherInfo) {
        int selectedIndex = -1;
        if (intradayWeatherInfo != null) {
            long now = System.currentTimeMillis();
            for (WeatherList.Entry item : intradayWeatherInfo.items) {
                // Entry times are epoch milliseconds; a non-numeric time throws out of this
                // method. Stopping at the first future entry assumes rows are in time order.
                if (Long.parseLong(item.time) >= now) {
                    break;
                }
                selectedIndex++;
            }
        }
        return selectedIndex;
    }
}
