package com.coloros.weather.service;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.coloros.weather.service.util.RegionUtils;
import com.coloros.weather.service.util2.WeatherUtils;
import com.coloros.weather.weatherservice.router.RouterDelegate;

/**
 * Holds process-wide static state, set in onCreate before other components of the app run.
 */
public class WeatherApplication extends Application {

    public static Context appContext;
    public static int startCount = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class.
     */
    public static Handler mainHandler = new Handler();
    /**
     * The same handler under the name the UI code uses.
     */
    public static Handler uiHandler = mainHandler;
    public static boolean initialized = false;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startCount = 0;
        WeatherApplication.appContext = this;
        // True only when the device reports the area-gradient feature.
        initialized = WeatherUtils.hasAreaGradientFeature(this);
        RegionUtils.initExpFeature(this);
        // Picks the router at start, so service-side intents name the right service package.
        RouterDelegate.getInstance(this);
    }
}
