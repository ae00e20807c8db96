package com.coloros.weather;

import com.coloros.weather.activity.BaseActivity;
import com.coloros.weather.helper.LocalCityInfo;

import java.util.ArrayList;

/**
 * The launcher. The main-screen issue writes its screen; until then it holds what the city pages
 * (ui/widget/CityDetailInfoView) and loaders (citydata/AdvertisementLoader) call back through.
 */
public class OppoMainActivity extends BaseActivity {

    /** Told by a page to switch the weather scene behind it, and when its weather was bound. */
    public interface SceneListener {
        void onSceneSwitch(int kind, boolean animate);

        void onWeatherUpdated(int weatherCode, String cityKey, boolean isDay);
    }

    public interface CitiesCallback {
        void onCitiesLoaded(ArrayList<LocalCityInfo> cities);
    }

    /** Asks the service to locate the user's city (action com.oppo.weather.auto_getlocalcity). */
    public void requestLocation(boolean force) {
        com.coloros.weather.service.util2.WeatherUtils.startAutoLocalCity(this);
    }
}
