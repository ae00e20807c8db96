/*
 * Runs a single location request on behalf of a subclass and turns its outcome into one callback.
 * startLocate checks permissions, arms a 30-second timeout on the supplied handler and calls
 * doGetLocation, and the subclass later calls postLocateResult. postLocateResult disarms the
 * timeout, trims a trailing administrative unit from city and district names, and maps the outcome
 * to a state code for LocationCallback. If the timeout fires first, it calls cancelTimeout, which
 * subclasses extend to release their resources, and then reports failure.
 */
package com.coloros.weather.location;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.coloros.weather.R;
import com.coloros.weather.util.DebugLog;
import com.coloros.weather.util.PermissionUtils;

/**
 * Base for one-shot locators: subclasses start a request in doGetLocation and report through
 * postLocateResult, while a timeout delivers a failure if no result arrives in time.
 */
public abstract class LocationGetter {

    /**
     * Milliseconds before a request with no result is reported as failed, i.e. 30 s.
     */
    private static final long TIMEOUT = 30000L;
    private static final String TAG = "LocationGetter";
    protected final Context context;
    private final LocationCallback callback;
    private final Handler handler;

    /**
     * Cancels before posting, so a subclass override of cancelTimeout can stop its own updates
     * before the failure reaches the callback.
     */
    private final Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            cancelTimeout();
            postLocateFailure();
        }
    };

    /**
     * A null handler disables the timeout entirely, and a null callback makes every result be
     * dropped.
     */
    LocationGetter(Context context, LocationCallback callback, Handler handler) {
        this.context = context;
        this.callback = callback;
        this.handler = handler;
    }

    /**
     * The timeout is armed before doGetLocation so that a failure posted synchronously from inside
     * it removes the timeout again through postLocateResult; without permissions no request is
     * made and failure is reported at once.
     */
    public void startLocate() {
        if (isAvailable()) {
            scheduleTimeout();
            doGetLocation();
            return;
        }
        postLocateFailure();
    }

    protected boolean isAvailable() {
        return PermissionUtils.arePermissionsGranted(context);
    }

    /**
     * Removing first keeps at most one pending timeout when startLocate is called again.
     */
    private void scheduleTimeout() {
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
            handler.postDelayed(timeoutTask, TIMEOUT);
        }
    }

    protected void postLocateFailure() {
        DebugLog.debug(TAG, "postLocateFailureResult()");
        // rawCity is null while cityLocated is true, so postLocateResult takes the state-1 branch
        // and the callback sees a null city and district with these coordinates.
        postLocateResult(null, null, -99.0, -189.0, "", true);
    }

    /**
     * State 2 is sent when cityLocated is false (empty names) or when a city name is present
     * (normalized names); state 1 is sent only when cityLocated is true and rawCity is null or
     * empty, passing rawCity as both city and district.
     */
    public void postLocateResult(String rawCity, String rawDistrict, double latitude, double longtitude, String source, boolean cityLocated) {
        if (handler != null) {
            // Disarming first means a timeout still queued cannot report a second, failed result
            // after this one.
            handler.removeCallbacks(timeoutTask);
        }
        if (callback != null) {
            String city = "";
            String district = "";
            if (cityLocated) {
                if (!TextUtils.isEmpty(rawCity)) {
                    city = normalizeCity(rawCity);
                    if (!TextUtils.isEmpty(rawDistrict)) {
                        district = normalizeCity(rawDistrict);
                    }
                    DebugLog.info(TAG, "[postLocateResult] {latitude=" + latitude + ", longitude=" + longtitude + ", city=" + city + ", district=" + district + "}");
                    DebugLog.info(TAG, "[postLocateResult] end:" + System.currentTimeMillis());
                    callback.onLocated(2, city, district, latitude, longtitude, source);

                } else {
                    callback.onLocated(1, rawCity, rawCity, latitude, longtitude, source);
                }
            } else {
                callback.onLocated(2, "", "", latitude, longtitude, source);
            }
        }
    }

    /**
     * Only names longer than two characters that end in one of the three unit strings are trimmed,
     * so a two-character name keeps its suffix; for example, a five-character name ending in the
     * city unit becomes its first four characters, unless it also ends with aar_unit_district2.
     */
    private String normalizeCity(String city) {
        String cityUnit = context.getString(R.string.aar_unit_city);
        String countyUnit = context.getString(R.string.aar_unit_county);
        String districtUnit = context.getString(R.string.aar_unit_district);
        if ((city != null) && (city.length() > 2) && (city.endsWith(cityUnit) || city.endsWith(countyUnit) || city.endsWith(districtUnit))) {
            city = stripUnitSuffix(city);
        }
        return city;
    }

    /**
     * Removes two characters when the name ends with aar_unit_district2 and one otherwise, so it
     * relies on normalizeCity having already checked the suffix and the length; null comes back
     * unchanged.
     */
    private String stripUnitSuffix(String name) {
        int len = 0;
        int spos = 0;
        if (name != null) {
            len = name.length();
            if (name.endsWith(context.getString(R.string.aar_unit_district2))) {
                len = len - 2;
                name = name.substring(spos, len);
            } else {
                len = len - 1;
                name = name.substring(spos, len);
            }
        }
        return name;
    }

    /**
     * Also runs from the timeout task; an override that skips this call leaves the timeout queued.
     */
    protected void cancelTimeout() {
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
        }
    }

    protected abstract void doGetLocation();

    /**
     * state is 1 or 2 as chosen in postLocateResult; city and district may be null in the state-1
     * case.
     */
    public static abstract interface LocationCallback {

        public abstract void onLocated(int state, String city, String district, double latitude, double longitude, String source);
    }
}
