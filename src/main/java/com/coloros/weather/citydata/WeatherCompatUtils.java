/*
 * Decides once per process whether the installed weather service is older than version code 40500,
 * and picks the matching descriptor class from that. createWeatherInfo returns a WindTextFormatter
 * for an old service and a plain WeatherInfoDescriptor otherwise.
 */
package com.coloros.weather.citydata;

import android.content.Context;

import com.coloros.weather.WeatherApplication;
import com.coloros.weather.forecast.WeatherInfo;
import com.coloros.weather.helper.WeatherInfoDescriptor;
import com.coloros.weather.util.DebugLog;
import com.coloros.weather.util.WeatherUtils;

/**
 * <pre>
 * 一些兼容性工具类
 * </pre>
 */
public class WeatherCompatUtils {
    /**
     * Only meaningful once sInitialized is true. Until then it reads false.
     */
    private static boolean sIsOldService;
    private static boolean sInitialized;

    /**
     * <pre>
     * 初始化方法
     * </pre>
     */
    public static synchronized void initServiceInfo() {
        // The version is read only on the first call. Because the method is synchronized, two
        // threads racing on that first call cannot both run the check.
        if (!sInitialized) {
            long versionCode = WeatherUtils.getWeatherServiceVersionCode(WeatherApplication.getAppContext());
            // For example, 40499 counts as an old service and 40500 as a current one.
            sIsOldService = versionCode < 40500;
            sInitialized = true;
            DebugLog.debug("WeatherCompactUtils", "initServiceInfo versionCode = " + versionCode + ", sIsOldService " + sIsOldService);
        }
    }

    /**
     * <pre>
     * 是否老后台服务的判断方法
     * </pre>
     * @return true or false
     */
    public static synchronized boolean isOldService() {
        return sIsOldService;
    }

    /**
     * <pre>
     * 兼容性WeatherInfoDescriptor
     * </pre>
     * @param context Context
     * @param weatherInfo WeatherInfo
     * @param currentTime long
     * @param timeZoneOffset float
     * @return WeatherInfoDescriptor
     */
    public static WeatherInfoDescriptor createWeatherInfo(Context context, WeatherInfo weatherInfo, long currentTime, float timeZoneOffset) {
        // Runs the one-time check first so the flag below is valid.
        initServiceInfo();
        return sIsOldService ? new WindTextFormatter(context, weatherInfo, currentTime, timeZoneOffset) : new WeatherInfoDescriptor(context, weatherInfo, currentTime, timeZoneOffset);
    }
}
