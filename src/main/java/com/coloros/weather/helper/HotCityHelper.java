package com.coloros.weather.helper;

import android.content.Context;

import com.coloros.aidl.CityInfo;
import com.coloros.aidl.ICityActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Hot cities from the weather service: updateHotCities asks the service (through
 * WeatherServiceBridge) and keeps what it answers; searchCities hands out what was kept. A city
 * whose remark is "1" is an international one (normalCities), every other one is a hot city of the
 * user's region.
 */
public class HotCityHelper {
    private final Context context;
    private CityAddMediator.CityLists cityLists;
    private CityAddMediator.CityAddCallback updateCallback;

    private final ICityActionListener listener = new ICityActionListener.Stub() {
        @Override
        public void onHotCityUpdated(List<CityInfo> cities) {
            // A null or empty answer keeps the lists received before and reports false.
            boolean result = cities != null && !cities.isEmpty();
            if (result) {
                CityAddMediator.CityLists lists = new CityAddMediator.CityLists();
                lists.hotCities = new ArrayList<>();
                lists.normalCities = new ArrayList<>();
                for (CityInfo city : cities) {
                    ("1".equals(city.getRemark()) ? lists.normalCities : lists.hotCities)
                            .add(new LocalCityInfo(city));
                }
                // The lists are filled first and published in one assignment, so searchCities
                // never sees a half-built result.
                cityLists = lists;
            }
            if (updateCallback != null) {
                updateCallback.onUpdateResult(result);
            }
        }

        @Override
        public void onSearchOnlineCompleted(List<CityInfo> cities) {
        }
    };

    public HotCityHelper(Context context) {
        this.context = context;
    }

    public void updateHotCities(String cityCode, String language, CityAddMediator.CityAddCallback callback) {
        // Only one callback is kept. A second request replaces it, so the answer to an earlier
        // request is reported to the later callback.
        updateCallback = callback;
        WeatherServiceBridge.getInstance(context).updateHotCity(cityCode, language, listener);
    }

    /** The hot cities last received, or null when none were. */
    public CityAddMediator.CityLists searchCities(String cityStr, String language) {
        return cityLists;
    }

    public void clear() {
        cityLists = null;
    }
}
