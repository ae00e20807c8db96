/*
 * Builds the two download URLs for one city's gzipped JSON forecast; the two URLs differ only in
 * host.
 */
package com.coloros.weather.service.network;

import java.io.File;

public class WeatherUrls {

    /**
     * Date and hour are joined twice: once as the folder name, then in the file name
     * cityId-datehour.json.gz.
     */
    public static final String buildPrimaryUrl(String cityId, String date, String hour) {
        return "http://i1.weather-cdn.example/chinaWeather/smChinaWeathersGz/"
                + date + hour + File.separator + cityId + "-" + date + hour + ".json.gz";
    }

    public static final String buildBackupUrl(String cityId, String date, String hour) {
        return "http://i2.weather-cdn.example/chinaWeather/smChinaWeathersGz/"
                + date + hour + File.separator + cityId + "-" + date + hour + ".json.gz";
    }
}
