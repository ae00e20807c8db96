package com.coloros.weather.helper;

import android.content.Context;

import com.coloros.aidl.CityInfo;
import com.coloros.aidl.ICityActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Hot cities from the weather service: updateHotCities asks the service (through
 * WeatherServiceBridge) and keeps the cities it answers with, split as the hot_city table's remark
 * splits them ("1" a normal city, anything else a hot one); searchCities hands the kept lists out.
 * citydata/HotCityLoader reads them from the local provider instead (old service).
 */
public class HotCityHelper {

    private final Context context;
    private volatile CityAddMediator.CityLists cityLists = new CityAddMediator.CityLists();

    public HotCityHelper(Context context) {
        this.context = context;
    }

    public void updateHotCities(String cityCode, String language, final CityAddMediator.CityAddCallback callback) {
        WeatherServiceBridge.getInstance(context).updateHotCity(cityCode, language, new ICityActionListener.Stub() {
            @Override
            public void onHotCityUpdated(List<CityInfo> cities) {
                CityAddMediator.CityLists lists = new CityAddMediator.CityLists();
                if (cities != null) {
                    lists.hotCities = new ArrayList<>();
                    lists.normalCities = new ArrayList<>();
                    for (CityInfo city : cities) {
                        ("1".equals(city.getRemark()) ? lists.normalCities : lists.hotCities)
                                .add(new LocalCityInfo(city));
                    }
                    cityLists = lists;
                }
                if (callback != null) {
                    callback.onUpdateResult(cities != null);
                }
            }

            @Override
            public void onSearchOnlineCompleted(List<CityInfo> cities) {
            }
        });
    }

    public CityAddMediator.CityLists searchCities(String cityStr, String language) {
        return cityLists;
    }
}
