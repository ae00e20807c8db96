/*
 * Content URIs for the city tables of the weather data provider, plus SQL selection strings for
 * querying them; implementing BaseColumns adds the standard _ID and _COUNT column names.
 */
package com.coloros.weather.service.provider.contract;

import android.net.Uri;
import android.provider.BaseColumns;

import java.io.File;

public class AttentCityContract implements BaseColumns {

    public static final Uri attentCityUri = Uri.parse("content://com.oppo.weather.provider.data"
            + File.separator + "attent_city");

    public static final Uri hotCityUri = Uri.parse("content://com.oppo.weather.provider.data"
            + File.separator + "hot_city");

    public static final Uri externalAttentCityUri = Uri.parse("content://com.oppo.weather.provider.data"
            + File.separator + "external_attent_city");

    /**
     * Selects rows whose location column is 0; the remote filter below differs only in the value
     * 1.
     */
    public static final String localCityFilter = "location"
            + '=' + 0;

    public static final String remoteCityFilter = "location"
            + '=' + 1;

    public static final String sortFilter = "sort"
            + '>' + (-1);

    /**
     * Concatenates to location=1 and sort>-1, so remote rows with a negative sort value are left
     * out.
     */
    public static final String remoteCitySortFilter = AttentCityContract.remoteCityFilter
            + ' ' + "and" + ' ' + AttentCityContract.sortFilter;

}
