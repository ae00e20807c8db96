/*
 * Fetches advertisement links for a list of cities and stores them on the city objects.
 * updateAllWeatherAd keeps the list in the cities field and starts an AsyncTask. Its
 * doInBackground calls fetchAdvertisement for each city in turn, and onPostExecute then hands the
 * same list back through the callback on the UI thread. fetchAdvertisement builds a per-city,
 * per-hour URL, downloads a JSON body and copies any non-empty link fields onto the city. The
 * network is checked before the task starts and again for each city, so a connection lost midway
 * skips the remaining cities without failing.
 */
package com.coloros.weather.citydata;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.coloros.weather.OppoMainActivity;
import com.coloros.weather.helper.LocalCityInfo;
import com.coloros.weather.util.DateUtils2;
import com.coloros.weather.util.DebugLog;
import com.coloros.weather.util.HttpUtil;
import com.coloros.weather.util.WeatherUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementLoader {

    private Context context;
    /**
     * Set on each call to updateAllWeatherAd. Both the background loop and onPostExecute read it
     * through this field rather than through a copy of their own.
     */
    private ArrayList<LocalCityInfo> cities;

    public AdvertisementLoader(Context context) {
        this.context = context;
    }

    /**
     * 更新
     * @param cityList ad city list
     * @param citiesCallback my callback
     */
    public void updateAllWeatherAd(ArrayList<LocalCityInfo> cityList, OppoMainActivity.CitiesCallback citiesCallback) {
        DebugLog.debug("WeatherAdvertisementLogic", "updateAllWeatherAd");
        this.cities = cityList;
        // With no connection nothing is fetched and the callback is never invoked, so the caller
        // gets no result at all, not even an empty one.
        if (WeatherUtils.isNetworkConnected(context)) {
            new AsyncTask<Object, Object, Object>() {

                // Filled from the execute argument inside doInBackground and read later in
                // onPostExecute, which Android runs after doInBackground finishes.
                private OppoMainActivity.CitiesCallback callback;

                @Override
                protected void onPostExecute(Object o) {
                    // An empty list is never reported. The list passed back holds the same
                    // objects, now carrying whatever links were found.
                    if (callback != null && cities.size() > 0) {
                        callback.onCitiesLoaded(cities);
                    }
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    callback = (OppoMainActivity.CitiesCallback) params[0];
                    // Each city is fetched on the worker thread. An exception for one city is
                    // printed and the loop moves on, so one bad response does not stop the rest.
                    for (int i = 0; i < cities.size(); i++) {
                        try {
                            fetchAdvertisement(cities.get(i));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }
            }.execute(citiesCallback);
        } else {
            DebugLog.error("WeatherAdvertisementLogic", "No available network!");
        }
    }

    /**
     * A null entry is skipped silently. The city is changed in place, and only when a link is
     * found.
     */
    private void fetchAdvertisement(LocalCityInfo city) {
        if (city == null) {
            return;
        }
        String cityCode = city.getLocationKey();
        if (WeatherUtils.isNetworkConnected(context)) {
            // A ten-digit year-month-day-hour string taken in the city's own time-zone offset. The
            // URL therefore changes every hour and follows the city's local clock, not the
            // device's.
            String todayString = DateFormat.format("yyyyMMddHH", DateUtils2.getTimeMillisAtOffset(city.getTimezoneOffsetValue())).toString();
            // String.replace replaces every occurrence, so both DATE placeholders get the hour
            // string and CITYCODE gets the location key.
            String adUrl = new String("http://ads.example/chinaWeather/advertisement/DATE/CITYCODE-DATE.json.gz")
                    .replace("DATE", todayString).replace("CITYCODE", cityCode);
            DebugLog.debug("WeatherAdvertisementLogic", "url = " + adUrl);
            String result = HttpUtil.httpGet(adUrl);
            // A null or empty body leaves the city untouched.
            if (!TextUtils.isEmpty(result)) {
                String dailyAdLink = null;
                String sourceAdLink = null;
                String observeAdLink = null;
                // If the body is not valid JSON, the exception is printed and all three links stay
                // null, so nothing is written below.
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.has("dailyAdLink")) {
                        dailyAdLink = object.getString("dailyAdLink");
                    }
                    if (object.has("sourceAdLink")) {
                        sourceAdLink = object.getString("sourceAdLink");
                    }
                    if (object.has("observeAdLink")) {
                        observeAdLink = object.getString("observeAdLink");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only non-empty values are written. A link the response leaves out keeps whatever
                // value the city already had.
                if (!TextUtils.isEmpty(dailyAdLink)) {
                    city.setDailyAdLink(dailyAdLink);
                }
                if (!TextUtils.isEmpty(sourceAdLink)) {
                    city.setSourceAdLink(sourceAdLink);
                }
                if (!TextUtils.isEmpty(observeAdLink)) {
                    city.setObserveAdLink(observeAdLink);
                }
            }
        } else {
            DebugLog.error("WeatherAdvertisementLogic", "No available network!");
        }
    }

}
