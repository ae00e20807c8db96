/*
 * Content URIs for the area and city tables of the weather data provider, each built as the
 * authority, then File.separator, then the table name.
 */
package com.coloros.weather.service.provider.contract;

import android.net.Uri;
import android.provider.BaseColumns;

import java.io.File;

public class CityContract implements BaseColumns {

    public static final Uri areaUri = Uri.parse("content://com.oppo.weather.provider.data"
            + File.separator + "area");

    public static final Uri cityUri = Uri.parse("content://com.oppo.weather.provider.data"
            + File.separator + "city");

}
