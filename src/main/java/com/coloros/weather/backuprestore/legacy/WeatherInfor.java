package com.coloros.weather.backuprestore.legacy;

import android.net.Uri;

import com.coloros.weather.service.provider.contract.AttentCityContract;
import com.coloros.weather.service.provider.contract.CityContract;

/**
 * The provider tables the legacy backup reads and the restore writes: the attended cities, and
 * the area table a restored city_code is checked against.
 */
public class WeatherInfor {
    public static final Uri CONTENT_URI = AttentCityContract.attentCityUri;

    public static final Uri AREA_CONTENT_URI = CityContract.areaUri;

    /**
     * getProjectionWx appends its columns after these, so each base column has the same index in
     * both projections. A cursor read by index works with either.
     */
    private static final String[] PROJECTION = {
            "_id", "city_id", "city_name", "city_name_en", "city_name_tw", "city_code",
            "update_time", "current", "sort", "is_updated", "location", "time_zone", "remark"
    };

    /** The export build's city table also has these columns. */
    private static final String[] PROJECTION_WX_EXTRA = {
            "go_city_code", "sunrise", "sunset", "locale"
    };

    public static String[] getProjection() {
        // Returns a copy, so callers cannot change the shared array.
        return PROJECTION.clone();
    }

    public static String[] getProjectionWx() {
        // With 13 base and 4 extra columns this is 17 entries, with the extras at indices 13 to
        // 16.
        String[] projection = new String[PROJECTION.length + PROJECTION_WX_EXTRA.length];
        System.arraycopy(PROJECTION, 0, projection, 0, PROJECTION.length);
        System.arraycopy(PROJECTION_WX_EXTRA, 0, projection, PROJECTION.length, PROJECTION_WX_EXTRA.length);
        return projection;
    }
}
