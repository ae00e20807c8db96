/*
 * Runs one location request with a 30-second timeout and turns the outcome into a callback
 * carrying a result code and trimmed place names. A caller calls requestLocation. If isAvailable
 * is false, failure is reported at once; otherwise the timeout task is posted on the shared
 * Handler and the subclass's startLocating begins work. The subclass later calls reportResult,
 * which removes the pending timeout. If the timeout fires first, it calls cancelTimeout and then
 * reports the failure result.
 */
package com.coloros.weather.service.logic.location;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.coloros.weather.service.AppResources;
import com.coloros.weather.service.util2.LogUtils;

public abstract class LocationFetcher {
    protected final Context context;

    private static final String TAG = LocationFetcher.class.getSimpleName();

    private final LocationCallback callback;

    private final Handler handler;

    /**
     * Runs on the handler when 30 seconds pass without a result. It calls cancelTimeout first so
     * subclasses can release their own work before the failure is reported; the network subclass
     * removes its listener there.
     */
    private final Runnable timeoutTask = new Runnable() {
            @Override
        public void run() {
            cancelTimeout();
            reportFailure();
        }
    };


    LocationFetcher(Context context, LocationCallback callback, Handler handler) {
        this.context = context;
        this.callback = callback;
        this.handler = handler;
    }


    /**
     * The timeout is posted before startLocating, so a provider that never answers still ends in a
     * failure callback.
     */
    public void requestLocation() {
        if (this.isAvailable()) {
            this.scheduleTimeout();
            this.startLocating();
        } else {
            this.reportFailure();
        }
    }


    /**
     * Subclasses override this to refuse a request; the default always starts locating.
     */
    protected boolean isAvailable() {
        return true;
    }

    /**
     * Without a handler no timeout is set, and a callback only arrives if the subclass reports
     * one. Removing first keeps a single pending task, so a repeated requestLocation restarts the
     * 30000 ms window.
     */
    private void scheduleTimeout() {
        if (this.handler != null) {
            this.handler.removeCallbacks(this.timeoutTask);
            this.handler.postDelayed(this.timeoutTask, 30000L);
        }
    }

    /**
     * Passes isGpsLocation true with a null city, so reportResult takes the empty-city branch and
     * sends code 1 with null names and the fixed coordinates -99 and -189.
     */
    private void reportFailure() {
        this.reportResult(null, null, -99.0D, -189.0D, "", true);
    }

    /**
     * Picks the result code. If isGpsLocation is false, it sends code 2 with empty names. If it is
     * true and city is non-empty, it sends code 2 with trimmed names, and a null or empty district
     * becomes "". If it is true and city is null or empty, it sends code 1 with city passed as
     * both names.
     */
    public void reportResult(String city, String district, double latitude, double longitude, String loctionSupplier, boolean isGpsLocation) {

        if (this.handler != null) {
            this.handler.removeCallbacks(this.timeoutTask);
        }

        if (this.callback != null) {
            boolean success = isGpsLocation;

            if (success) {
                if (!TextUtils.isEmpty(city)) {
                    city = normalizeName(city);
                    district = TextUtils.isEmpty(district) ? "" : normalizeName(district);

                    LogUtils.info(TAG, "send result: city--" + city + ", district--"+
                            district + ", latitude--" + latitude+ ", longitude--" + longitude);

                    //report end2,it show that location end.
                    LogUtils.info(TAG, "end2:" + System.currentTimeMillis());
                    this.callback.onResult(2, city, district, latitude, longitude, loctionSupplier);
                } else {
                    this.callback.onResult(1, city, city, latitude, longitude, loctionSupplier);
                }
            } else {
                this.callback.onResult(2, "", "", latitude, longitude, loctionSupplier);
            }
        }
    }

    /**
     * Trims only names longer than 2 characters that end with the city, county or district unit
     * string, so a two-character name is always kept whole.
     */
    private String normalizeName(String name) {
        String unitCity = context.getString(AppResources.StringIds.aar_unit_city);
        String unitCounty = context.getString(AppResources.StringIds.aar_unit_county);
        String unitDistrict = context.getString(AppResources.StringIds.aar_unit_district);

        if (name != null && name.length() > 2 &&
                (name.endsWith(unitCity)
                        || name.endsWith(unitCounty)
                        || name.endsWith(unitDistrict))) {
            return stripSuffix(name);
        }

        return name;
    }

    /**
     * Cuts by a fixed character count, not by the unit string's length. Two characters go when the
     * name ends with the second district unit string, otherwise one; for example, a five-character
     * name keeps its first four.
     */
    private String stripSuffix(String name) {
        int countLen = name.length();
        String unitDistrict2 = context.getString(AppResources.StringIds.aar_unit_district2);
        if (name.endsWith(unitDistrict2)) {
            countLen -= 2;
            return name.substring(0, countLen);
        }

        countLen -= 1;
        return name.substring(0, countLen);
    }

    /**
     * The timeout task calls this before reporting failure, so overrides can stop their own work
     * here.
     */
    protected void cancelTimeout() {
        if (this.handler != null) {
            this.handler.removeCallbacks(this.timeoutTask);
        }
    }

    protected abstract void startLocating();

    /**
     * resultCode is 1 or 2, as chosen in reportResult.
     */
    public interface LocationCallback {
        void onResult(int resultCode, String city, String district, double latitude, double longitude, String supplier);
    }
}
