/*
 * Builds content URIs for single rows or sub-paths by appending a path to a table URI taken from
 * the contract classes. Every public method ends in the private build helper, and several are
 * plain aliases that return exactly the same URI as another method.
 */
package com.coloros.weather.service.provider;

import android.net.Uri;

import com.coloros.weather.service.provider.contract.AttentCityContract;
import com.coloros.weather.service.provider.contract.CityContract;
import com.coloros.weather.service.provider.contract.WeatherInfoContract;

import java.io.File;

/**
 * Builds the item URIs of this app's own data provider, in the style of {@link WeatherUris}.
 */
public class AttendUriHolder {
    /**
     * Joins the table URI's text, File.separator ("/" on Android) and the path, then parses the
     * result. For example, an attent_city table and "12" give ".../attent_city/12". The path is
     * inserted as given, not encoded.
     */
    private static Uri build(Uri table, String path) {
        return Uri.parse(table + File.separator + path);
    }

    /** attent_city/<id> */
    public static Uri attentCityUri(String id) {
        return build(AttentCityContract.attentCityUri, id);
    }

    /**
     * Alias of attentCityUri; the next method is one too.
     */
    public static Uri attendCityUri(String id) {
        return attentCityUri(id);
    }

    public static Uri getCityUri(String id) {
        return attentCityUri(id);
    }

    /** attent_city/current_city/<id> */
    public static Uri getCurrentCityUri(long id) {
        // The long id is written in decimal, so 7 gives "attent_city/current_city/7".
        return build(AttentCityContract.attentCityUri, "current_city" + File.separator + id);
    }

    /** attent_city/is_updated/<id>/<0 or 1> */
    public static Uri getUpdateFlagUri(long id, int updated) {
        // The flag is appended as given; for example id 3 with updated 1 gives
        // "attent_city/is_updated/3/1".
        return build(AttentCityContract.attentCityUri, "is_updated" + File.separator + id + File.separator + updated);
    }

    /** weather_info/<key>: a row id after an insert, else a city id; "" gives the whole table. */
    public static Uri weatherInfoUri(String key) {
        return build(WeatherInfoContract.weatherInfoUri, key);
    }

    /**
     * This method and the three after it all return the same weather_info/<cityId> URI through
     * weatherInfoUri.
     */
    public static Uri cityWeatherInfoUri(String cityId) {
        return weatherInfoUri(cityId);
    }

    public static Uri getForecastUri(String cityId) {
        return weatherInfoUri(cityId);
    }

    public static Uri getWeatherInfoUri(String cityId) {
        return weatherInfoUri(cityId);
    }

    public static Uri getWeatherListUri(String cityId) {
        return weatherInfoUri(cityId);
    }

    /** area/<id> */
    public static Uri areaUri(String id) {
        // getCityInfoUri below is an alias of this.
        return build(CityContract.areaUri, id);
    }

    public static Uri getCityInfoUri(String id) {
        return areaUri(id);
    }
}
