/*
 * Single content URI for the weather_type table of the weather data provider, with BaseColumns
 * column names.
 */
package com.coloros.weather.service.provider.contract;

import android.net.Uri;
import android.provider.BaseColumns;

import java.io.File;

public class WeatherTypeContract implements BaseColumns{

    public static final Uri weatherTypeUri = Uri.parse("content://com.oppo.weather.provider.data"
            + File.separator + "weather_type");

}
