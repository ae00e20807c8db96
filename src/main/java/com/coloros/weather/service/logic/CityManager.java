/*
 * Keeps one shared, lazily loaded cache of followed cities as WeatherSnapshot objects and a
 * per-city cache of forecast lists built from the city store. getCities loads the list when it is
 * missing or empty. findCity and getForecasts call it as needed, and getFreshForecasts adds an age
 * check through isStale. A content observer on the followed-city URI reloads the list, drops every
 * cached forecast and then notifies change listeners. Cache access synchronizes on the manager,
 * and listener calls synchronize on the listener list.
 */
package com.coloros.weather.service.logic;

import android.content.Context;
import android.database.ContentObserver;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.coloros.weather.service.WeatherApplication;
import com.coloros.weather.service.data.AttendCityDataHelper;
import com.coloros.weather.service.data.ForecastDataHelper;
import com.coloros.weather.service.model.CityWeather;
import com.coloros.weather.service.model.WeatherDetail;
import com.coloros.weather.service.logic.weather.WeatherInfoImpl;
import com.coloros.weather.service.logic.weather.WeatherSnapshot;
import com.coloros.weather.service.provider.contract.AttentCityContract;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CityManager {
    private static CityManager INSTANCE = null;
    /**
     * Null until the store first returns at least one city; the observer swaps in an empty list to
     * force a reload.
     */
    private ArrayList<WeatherSnapshot> cities = null;
    private boolean citiesLoaded = true;
    private ForecastCallback callback = new ForecastCallback(){};
    private LongSparseArray<ForecastCallback> callbacksById = new LongSparseArray<>();
    private ArrayList<CityChangeListener> listeners = new ArrayList<>();
    private Context context;
    private ForecastDataHelper forecastHelper;
    private AttendCityDataHelper cityStore;
    /**
     * A key may map to null or to an empty list, and either still counts as cached.
     */
    private SparseArray<ArrayList<WeatherInfoImpl>> forecastsByCity = new SparseArray<>();
    private boolean refreshing = false;
    private Registry registry = new Registry();

    public class Registry{}
    public interface ForecastCallback{};
    public interface CityChangeListener{
        void onChanged();
    };
    /**
     * Reads WeatherApplication.appContext and uses its content resolver here, so that field needs
     * a value before the first getInstance call.
     */
    CityManager() {
        this.context = WeatherApplication.appContext;
        this.cityStore = new AttendCityDataHelper(this.context);
        this.forecastHelper = new ForecastDataHelper(this.context);
        this.context.getContentResolver().registerContentObserver(AttentCityContract.attentCityUri, false,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        // The list is replaced within the manager's lock, so other threads locking on
                        // the manager wait until the reload has finished.
                        if (CityManager.this.cities != null) {
                            synchronized (CityManager.this) {
                                // The empty list fails getCities' size check, so the store is
                                // queried again; if it now has no cities, the empty list stays.
                                CityManager.this.cities = new ArrayList<>();
                                CityManager.this.getCities();
                            }
                        }
                        synchronized (CityManager.this) {
                            // Forecasts are dropped even when no city list was loaded, so the next
                            // getForecasts call rebuilds from the store.
                            CityManager.this.forecastsByCity.clear();
                        }
                        synchronized (CityManager.this.listeners) {
                            int size = CityManager.this.listeners.size();
                            for (int i = 0; i < size; i++) {
                                CityManager.this.listeners.get(i).onChanged();
                            }
                        }
                        super.onChange(selfChange);
                    }
                }
        );
    }

    /**
     * True only for a known city updated at least 172800000 ms (48 hours) ago; an update 47 hours
     * old gives false, and so does an unknown id.
     */
    public boolean isStale(int cityId) {
        boolean result = false;
        WeatherSnapshot city = findCity(cityId);
        if (city != null) {
            long updateTime = city.getUpdateTime();
            if (System.currentTimeMillis() - updateTime >= 172800000) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The context argument is not used; the class lock lets concurrent first calls create only one
     * instance.
     */
    public static synchronized CityManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new CityManager();
        }
        return INSTANCE;
    }

    /**
     * A cache hit returns the shared list itself, while a load returns a shallow clone. If the
     * store gives null or no rows, this.cities keeps its previous value, so the result stays null
     * until some load finds a city.
     */
    public synchronized ArrayList<WeatherSnapshot> getCities() {
        ArrayList<WeatherSnapshot> arrayList = null;
        if (this.citiesLoaded && this.cities != null && this.cities.size() > 0) {
            arrayList = this.cities;
        } else {
            List<CityWeather> cities = this.cityStore.getAllCities();
            if (cities != null) {
                int size = cities.size();
                if (size > 0) {
                    this.cities = new ArrayList(size);
                    for (int i = 0; i < size; i++) {
                        this.cities.add(new WeatherSnapshot(this.context, cities.get(i)));
                    }
                }
            }
            this.citiesLoaded = true;
            if (this.cities != null) {
                arrayList = (ArrayList) this.cities.clone();
            }
        }
        return arrayList;
    }

    /**
     * Each snapshot's getTimestamp() is compared with the id; the first match wins, and null means
     * no match.
     */
    public synchronized WeatherSnapshot findCity(int cityId) {
        if (!this.citiesLoaded || this.cities == null || this.cities.size() <= 0) {
            getCities();
        }
        if (this.cities != null) {
            Iterator it = this.cities.iterator();
            while (it.hasNext()) {
                WeatherSnapshot city = (WeatherSnapshot) it.next();
                if (city.getTimestamp() == cityId) {
                    return city;
                }
            }
        }
        return null;
    }

    /**
     * A missing key queries the store and caches the outcome: null for zero rows, and an empty
     * list when rows exist but the city is absent from getCities(). Only a null row list is left
     * uncached, so the next call queries again.
     */
    public synchronized ArrayList<WeatherInfoImpl> getForecasts(int cityId) {
        ArrayList<WeatherInfoImpl> forecasts;
        int cityIndex = this.forecastsByCity.indexOfKey(cityId);
        if (cityIndex <= -1 || cityIndex >= this.forecastsByCity.size()) {
            List<WeatherDetail> weathers = this.cityStore.getWeatherForCity(cityId);
            if (weathers != null) {
                int itemsCount = weathers.size();
                if (itemsCount > 0) {
                    forecasts = new ArrayList();
                    WeatherSnapshot city = null;
                    // getCities() can return null, in which case no city matches.
                    ArrayList<WeatherSnapshot> allCities = getCities();
                    Iterator it = allCities != null ? allCities.iterator() : new ArrayList<WeatherSnapshot>().iterator();
                    while (it.hasNext()) {
                        WeatherSnapshot tempCity = (WeatherSnapshot) it.next();
                        if (tempCity.getTimestamp() == cityId) {
                            city = tempCity;
                            break;
                        }
                    }
                    if (city != null) {
                        for (int i = 0; i < itemsCount; i++) {
                            WeatherDetail weather = weathers.get(i);
                            // Only the first row receives the alert data from the forecast helper.
                            if (i == 0) {
                                weather.setAlerts(this.forecastHelper.getForecast(cityId));
                            }
                            WeatherInfoImpl forecast = new WeatherInfoImpl(this.context, weather, city.getMaxAgeMillis(), city.readMaxAge(), true);
                            forecasts.add(forecast);
                        }
                    }
                } else {
                    forecasts = null;
                }
                this.forecastsByCity.put(cityId, forecasts);
            } else {
                forecasts = null;
            }
        } else {
            forecasts = this.forecastsByCity.get(cityId);
        }
        return forecasts;
    }

    /**
     * An unknown city passes the age check and falls through to getForecasts.
     */
    public ArrayList<WeatherInfoImpl> getFreshForecasts(int cityId) {
        if (isStale(cityId)) {
            return null;
        }
        return getForecasts(cityId);
    }
}
