package com.coloros.weather.service.network;

import java.io.File;

public class WeatherUrls {

    public static final String buildPrimaryUrl(String id, String month, String pid) {
        return "http://i1.weather-cdn.example/chinaWeather/smChinaWeathersGz/"
                + month + pid + File.separator + id + "-" + month + pid + ".json.gz";
    }

    public static final String buildBackupUrl(String id, String month, String pid) {
        return "http://i2.weather-cdn.example/chinaWeather/smChinaWeathersGz/"
                + month + pid + File.separator + id + "-" + month + pid + ".json.gz";
    }
}
