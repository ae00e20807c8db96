package com.coloros.weather.location;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.coloros.weather.R;
import com.coloros.weather.util.DebugLog;
import com.coloros.weather.util.PermissionUtils;

/**
 * Base for one-shot locators: subclasses start a request in doGetLocation2 and report through
 * postLocateResult, while a timeout delivers a failure if no result arrives in time.
 */
public abstract class LocationGetter {

    private static final long TIMEOUT = 30000L;
    private static final String TAG = "LocationGetter";
    protected final Context context;
    private final LocationCallback callback;
    private final Handler handler;

    /**
     * Fires after TIMEOUT; cancelling first lets subclasses release their listeners before the
     * failure result is posted.
     */
    private final Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            cancelTimeout();
            postLocateFailure();
        }
    };

    LocationGetter(Context paramContext, LocationCallback paramLocationCallback, Handler paramHandler) {
        context = paramContext;
        callback = paramLocationCallback;
        handler = paramHandler;
    }

    /**
     * Without granted permissions no timeout is scheduled and the failure is posted right away.
     */
    public void startLocate() {
        if (isNetworkAvailable()) {
            scheduleTimeout();
            doGetLocation2();
            return;
        }
        postLocateFailure();
    }

    protected boolean isNetworkAvailable() {
        return PermissionUtils.arePermissionsGranted(context);
    }

    private void scheduleTimeout() {
        if (handler != null) {
            // Removing the pending task first keeps only one timeout per request when startLocate
            // is called again.
            handler.removeCallbacks(timeoutTask);
            handler.postDelayed(timeoutTask, TIMEOUT);
        }
    }

    protected void postLocateFailure() {
        DebugLog.debug(TAG, "postLocateFailureResult()");
        // The failure passes a true flag and a null city, so the callback gets state 1 with null
        // names and the placeholder coordinates -99.0 and -189.0.
        postLocateResult(null, null, -99.0, -189.0, "", true);
    }

    /**
     * Any result cancels the pending timeout. State 2 carries names, normalized when the flag is
     * set and a city is present; state 1 is sent when the flag is set but the city is empty.
     */
    public void postLocateResult(String paramString1, String paramString2, double latitude, double longtitude, String source, boolean paramBoolean) {
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
        }
        if (callback != null) {
            String city = "";
            String district = "";
            if (paramBoolean) {
                if (!TextUtils.isEmpty(paramString1)) {
                    city = normalizeCity(paramString1);
                    if (!TextUtils.isEmpty(paramString2)) {
                        district = normalizeCity(paramString2);
                    }
                    DebugLog.info(TAG, "[postLocateResult] {latitude=" + latitude + ", longitude=" + longtitude + ", city=" + city + ", district=" + district + "}");
                    long l = System.currentTimeMillis();
                    DebugLog.info(TAG, "[postLocateResult] end:" + l);
                    callback.onLocated(2, city, district, latitude, longtitude, source);

                } else {
                    callback.onLocated(1, paramString1, paramString1, latitude, longtitude, source);
                }
            } else {
                // An unflagged result still reports state 2, but with empty names.
                callback.onLocated(2, "", "", latitude, longtitude, source);
            }
        }
    }

    private String normalizeCity(String city) {
        String cityUnit = context.getString(R.string.aar_unit_city);
        String countyUnit = context.getString(R.string.aar_unit_county);
        String districtUnit = context.getString(R.string.aar_unit_district);
        // Names of two characters or fewer are kept whole, so stripping a unit never leaves an
        // empty or one-character name.
        if ((city != null) && (city.length() > 2) && (city.endsWith(cityUnit) || city.endsWith(countyUnit) || city.endsWith(districtUnit))) {
            city = stripUnitSuffix(city);
        }
        return city;
    }

    private String stripUnitSuffix(String str) {
        int len = 0;
        int spos = 0;
        if (str != null) {
            len = str.length();
            // The unit_district2 suffix is removed as two characters; any other matched unit is
            // removed as one character.
            if (str.endsWith(context.getString(R.string.aar_unit_district2))) {
                len = len - 2;
                str = str.substring(spos, len);
            } else {
                len = len - 1;
                str = str.substring(spos, len);
            }
        }
        return str;
    }

    protected void cancelTimeout() {
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
        }
    }

    protected abstract void doGetLocation2();

    public static abstract interface LocationCallback {

        public abstract void onLocated(int state, String city, String district, double latitude, double longitude, String source);
    }
}
