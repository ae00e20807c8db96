package com.coloros.weather.helper;

import android.content.Context;

import com.coloros.weather.citydata.CityDataHelperImpl;
import com.coloros.weather.citydata.CitySearchProvider;
import com.coloros.weather.citydata.HotCityLoader;
import com.coloros.weather.citydata.WeatherCompatUtils;
import com.coloros.weather.citydb.CityDataHelper;
import com.coloros.weather.exp.ExpFeatureUtils;
import com.coloros.weather.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What the add-city screen asks of the city data: hot cities, city search and saving the chosen
 * city. With the old weather service the local provider answers (citydata/HotCityLoader,
 * CitySearchProvider, CityDataHelperImpl); otherwise the service does (HotCityHelper,
 * CitySearchHelper, citydb/CityDataHelper).
 */
public class CityAddMediator {

    public static class CityLists {
        public ArrayList<LocalCityInfo> hotCities;
        public ArrayList<LocalCityInfo> normalCities;
    }

    public interface CityAddCallback {
        void onUpdateResult(boolean result);
    }

    public interface HotCityCallback {
        void onCitiesLoaded(List<LocalCityInfo> cities);
    }

    private final Context context;
    private final HotCityHelper hotCityHelper;
    private final CitySearchHelper searchHelper;
    private final CityDataHelper cityStore;

    public CityAddMediator(Context context) {
        this.context = context;
        boolean oldService = WeatherCompatUtils.isOldService();
        hotCityHelper = oldService ? new HotCityLoader(context) : new HotCityHelper(context);
        searchHelper = oldService ? new CitySearchProvider(context) : new CitySearchHelper(context);
        cityStore = oldService ? new CityDataHelperImpl(context) : new CityDataHelper(context);
    }

    /** Marks the hot cities as never updated, so the next visit fetches them afresh. */
    public void clearHotCities(Context context) {
        WeatherUtils.saveHotCityUpdateTime(context, 0);
    }

    /** The city code of the located city, "" when there is none. */
    public String getCityName() {
        return cityStore.getLocaleCityCode();
    }

    public void updateHotCity(String countryCode, String locale, CityAddCallback callback) {
        hotCityHelper.updateHotCities(countryCode, locale, callback);
    }

    public CityLists searchCity(String countryCode, String locale) {
        return hotCityHelper.searchCities(countryCode, locale);
    }

    public long saveCity(LocalCityInfo city) {
        return cityStore.addCity(city);
    }

    public int getCityCount() {
        return cityStore.getCityCount(true);
    }

    /** Cities in China are served where the export build is off (the China weather source). */
    public boolean isChinaCityAvailable() {
        return !ExpFeatureUtils.hasExpFeature(context);
    }

    /** The query as the search sends it, or null when there is nothing to search for. */
    public String getCityLocale(String query, boolean local) {
        return searchHelper.encodeQuery(query, local);
    }

    public void loadCityList(String query, String locale, HotCityCallback callback) {
        searchHelper.searchCity(query, locale, callback);
    }
}
