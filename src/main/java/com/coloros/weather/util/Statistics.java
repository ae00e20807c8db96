/*
 * Forwards app events to NearMeStatistics: page pause and resume, single named events, a key-value
 * city count, and common events sent under a fixed code with optional string maps. Every common
 * event passes through reportCommonEvent, which turns reporting off for the rest of the process
 * after the SDK throws NoSuchMethodError. setUserPull records the pull type and the current
 * network type, and a later reportUpdateResult sends them, so the two are meant to be called in
 * that order.
 */
package com.coloros.weather.util;

import android.content.Context;

import com.coloros.weather.WeatherApplication;
import com.oppo.statistics.NearMeStatistics;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class Statistics {

    /**
     * The shown code always changes these two flags together, and either one blocks common events.
     */
    private static boolean sDisabled = false;
    private static boolean sEnabled = true;
    private static boolean sUserPull = false;
    /**
     * Stays -1 until setUserPull runs, so a reportUpdateResult before that sends net "-1".
     */
    private static int sNetType = -1;

    public static void onPause(Context context) {
        NearMeStatistics.onPause(context);
    }

    public static void onResume(Context context) {
        NearMeStatistics.onResume(context);
    }

    public static void onDeleteLocationCity(Context context) {
        NearMeStatistics.onEvent(context, "delete_location_city");
    }

    public static void onViewDecline(Context context) {
        NearMeStatistics.onEvent(context, "view_decline");
    }

    /**
     * Sends the count as a string, so 3 becomes {"city_count":"3"} under event "update_action".
     */
    public static void reportCityCount(Context context, int cityMount) {
        Map<String, String> map = new HashMap<>(1);
        String cityCount = String.valueOf(cityMount);
        map.put("city_count", cityCount);
        NearMeStatistics.onKVEvent(context, "update_action", map);
    }

    ////////////////////////////////// 统计相关 Start /////////////////////////////////////////

    /**
     * 通用事件统计
     */
    public static void onCommon(Context context, String event) {
        reportCommonEvent(context, event, null);
        DebugLog.debug("StatisticsUtils", "onCommon " + event);
    }

    /**
     * 通用事件统计, 可带参数
     */
    public static void reportCommonEvent(Context context, String event, Map<String, String> values) {
        if (sDisabled || !sEnabled) {
            return;
        }

        try {
            NearMeStatistics.onCommon(context, "20013", event, values);
        } catch (NoSuchMethodError e) {
            DebugLog.error("StatisticsUtils", "NearMeStatistics exception.");
            sDisabled = true;
            sEnabled = false;
        }
    }

    /**
     * 成功启动MainActivity时调用
     */
    public static void reportStartMainActivity(boolean create) {
        long millisL = System.currentTimeMillis();
        // The hour is formatted in the default zone. The zone ID stays empty if getDefault returns
        // null.
        String hour = DateUtils2.formatHourDefaultZone(millisL);
        String zone = "";
        TimeZone timeZone = TimeZone.getDefault();
        if (timeZone != null) {
            zone = timeZone.getID();
        }

        Map<String, String> map = new HashMap<>();
        map.put("hour", hour);
        map.put("millis", String.valueOf(millisL));
        map.put("timezone", zone);
        map.put("start_type", create ? "create" : "resume");

        DebugLog.debug("StatisticsUtils", "sendStartMainActivityDatas " + hour + create + zone);
        reportCommonEvent(WeatherApplication.getAppContext(), "start_main_activity", map);
    }

    /**
     * 城市操作
     */
    public static void reportCityOperation(String type, String source) {
        DebugLog.debug("StatisticsUtils", "sendCityOperation " + type + source);
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("source", source);
        reportCommonEvent(WeatherApplication.getAppContext(), "city_op", map);
    }

    /**
     * 设置用户是否主动拉取
     */
    public static void setUserPull(boolean isUserPull) {
        // sUserPull is not reset after a report, so a result sent without a fresh setUserPull
        // reuses the last value.
        sUserPull = isUserPull;
        sNetType = NetworkUtil.getNetType(WeatherApplication.getAppContext());
    }

    /**
     * 上传更新结果
     */
    public static void reportUpdateResult(int result) {
        DebugLog.debug("StatisticsUtils", "sendUpdateResult " + sUserPull + result + ", sNetType " + sNetType);
        Map<String, String> map = new HashMap<>();
        // Example: after setUserPull(true) with net type 1, reportUpdateResult(0) sends type
        // "user_pull", net "1" and result "0".
        String type = sUserPull ? "user_pull" : "auto_pull";
        map.put("type", type);
        map.put("net", String.valueOf(sNetType));
        map.put("result", String.valueOf(result));
        reportCommonEvent(WeatherApplication.getAppContext(), "update_weather_ui", map);
    }

    ////////////////////////////////// 统计相关 End /////////////////////////////////////////

}
