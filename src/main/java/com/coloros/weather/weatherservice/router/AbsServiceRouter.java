package com.coloros.weather.weatherservice.router;

import android.content.Context;
import android.net.Uri;
import android.os.Debug;

import com.coloros.weather.util.DebugLog;

/**
 * the abstract class of weather data service router
 */
public abstract class AbsServiceRouter {
    /**
     * Stays null until create has run.
     */
    protected Context context;

    /**
     * the create called to make sure some data is initilized.
     */
    protected void create(Context context) {
        DebugLog.debug("AbsServiceRouter", "AbsServiceRouter onCreate caller = " + Debug.getCaller());
        this.context = context;
    }

    /**
     * get the weather data uri
     */
    protected abstract Uri getUri();

    /**
     * setup the uri authority to make sure the source request to right place.
     */
    protected abstract void setupProvider();
}
