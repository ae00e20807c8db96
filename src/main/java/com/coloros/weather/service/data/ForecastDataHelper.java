/*
 * Reads one city's intraday forecast rows into a DetailList and records how many of them already
 * lie in the past. getForecast collects time, rounded temperature, phenomenon and rain probability
 * for each row, then findCurrentIndex compares the times with the clock.
 */
package com.coloros.weather.service.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.coloros.weather.service.model.DetailList;
import com.coloros.weather.service.provider.contract.WeatherInfoContract;

public class ForecastDataHelper extends BaseDataHelper {

    private ContentResolver contentResolver;

    public ForecastDataHelper(Context context) {
        super(context);
        contentResolver = context.getContentResolver();
    }

    public DetailList getForecast(long cityId) {
        DetailList detailList = null;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(
                    WeatherInfoContract.intradayWeatherInfoUri,
                    new String[]{
                            "forcast_time",
                            "temprature",
                            "weather_phenomena",
                            "rain_probability"
                    },
                    "city_id = ?",
                    new String[]{
                            cityId + ""
                    },
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                detailList = new DetailList();
                do {
                    // The temperature is read as text and rounded to the nearest whole degree:
                    // "23.5" becomes 24 and "-0.4" becomes 0. A non-numeric or null value stops
                    // the loop at that row.
                    int temp = (int) Math.round(Double.parseDouble(cursor.getString(1)));
                    detailList.addItem(cursor.getString(0), temp + "", cursor.getString(2), cursor.getString(3));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // keep the items read before the failure
        } finally {
            closeCursor(cursor);
        }
        if (detailList != null) {
            detailList.count = findCurrentIndex(detailList);
        }
        return detailList;
    }

    private int findCurrentIndex(DetailList detailList) {
        // Counts items before now, starting from -1, and stops at the first item at or after now.
        // With times 100, 200, 300 and now 250 the result is 1; with no past item it is -1. The
        // query gives no sort order, so the scan depends on the provider returning rows in time
        // order.
        int count = -1;
        if (detailList != null) {
            long current = System.currentTimeMillis();
            for (DetailList.DetailItem item : detailList.items) {
                if (Long.valueOf(item.key) >= current) {
                    break;
                }
                count++;
            }
        }
        return count;
    }
}
