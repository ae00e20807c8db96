package com.coloros.weather.helper;

import android.content.Context;

import com.coloros.weather.citydata.CityDataHelperImpl;
import com.coloros.weather.citydata.CitySearchProvider;
import com.coloros.weather.citydata.HotCityLoader;
import com.coloros.weather.citydata.WeatherCompatUtils;
import com.coloros.weather.citydb.CityDataHelper;

import java.util.List;

/**
 * What the city add screen asks of the data: the hot cities, the city search and the attended
 * cities. The new weather service answers hot cities and searches through its binder
 * (HotCityHelper, CitySearchHelper); with the old service they are read from the provider
 * (HotCityLoader, CitySearchProvider, CityDataHelperImpl).
 */
public class CityAddMediator {

    /** Hot cities of the user's region, and the other (international) hot cities. */
    public static class CityLists {
        public List<LocalCityInfo> hotCities;
        public List<LocalCityInfo> normalCities;
    }

    public interface CityAddCallback {
        void onUpdateResult(boolean result);
    }

    public interface HotCityCallback {
        void onCitiesLoaded(List<LocalCityInfo> cities);
    }

    private final HotCityHelper hotCityHelper;
    private final CitySearchHelper searchHelper;
    private final CityDataHelper cityHelper;

    public CityAddMediator(Context context) {
        // Runs before isOldService, whose answer fixes the helper set for the life of this
        // instance.
        WeatherCompatUtils.initServiceInfo();
        if (WeatherCompatUtils.isOldService()) {
            // The old-service classes stand in through the same three helper types, so they answer
            // every call below.
            hotCityHelper = new HotCityLoader(context);
            searchHelper = new CitySearchProvider(context);
            cityHelper = new CityDataHelperImpl(context);
        } else {
            hotCityHelper = new HotCityHelper(context);
            searchHelper = new CitySearchHelper(context);
            cityHelper = new CityDataHelper(context);
        }
    }

    /** Drops the hot cities received before, so a new locale starts from an empty grid. */
    public void clearHotCities(Context context) {
        hotCityHelper.clear();
    }

    /** The city code of the location city, "" when there is none. */
    public String getLocationCityCode() {
        return cityHelper.getLocaleCityCode();
    }

    /**
     * With HotCityHelper the callback gets true only when the service answered with a non-empty
     * list.
     */
    public void updateHotCity(String countryCode, String locale, CityAddCallback callback) {
        hotCityHelper.updateHotCities(countryCode, locale, callback);
    }

    public CityLists searchCity(String countryCode, String locale) {
        // With HotCityHelper both arguments are ignored. It returns the lists from the last
        // non-empty answer, or null before any or after clearHotCities.
        return hotCityHelper.searchCities(countryCode, locale);
    }

    /** Adds the city to the attended cities unless a city with its code is attended already. */
    public long saveCity(LocalCityInfo city) {
        return cityHelper.addCity(city);
    }

    public int getCityCount() {
        return cityHelper.getCityCount(true);
    }

    /**
     * Adds the location city (to be located) when none is shown; true when it was added, so its
     * weather must be fetched.
     */
    public boolean ensureLocationCity() {
        return cityHelper.ensureLocationCity();
    }

    /** The query as the search takes it, or null when there is nothing to search for. */
    public String encodeQuery(String query, boolean local) {
        return searchHelper.encodeQuery(query, local);
    }

    public void loadCityList(String query, String locale, HotCityCallback callback) {
        searchHelper.searchCity(query, locale, callback);
    }
}
