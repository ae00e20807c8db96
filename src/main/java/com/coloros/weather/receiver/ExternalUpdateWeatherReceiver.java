/*
 * Turns external broadcasts into delayed, coalesced work on a single static handler. onReceive
 * maps each recognised action to a message code, removing any pending message of that code before
 * posting, so a burst of broadcasts runs the work once. The handler first requires
 * ServiceEffectCheckUtils.isSystemApp to accept the application context. dispatchMessage then
 * requires a provisioned device and granted permissions before running one of four jobs: a weather
 * download for the first attended city (1), a lock-screen location refresh (3), a staleness check
 * that schedules 1 (4), or automatic city location (5).
 */
package com.coloros.weather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.coloros.weather.external.ExternalWeatherKeyguardService;
import com.coloros.weather.security.ServiceEffectCheckUtils;
import com.coloros.weather.service.WeatherApplication;
import com.coloros.weather.service.data.AttendCityDataHelper;
import com.coloros.weather.service.util2.LogUtils;
import com.coloros.weather.service.util2.PermissionUtils;
import com.coloros.weather.service.util2.WeatherUtils;

public class ExternalUpdateWeatherReceiver extends BroadcastReceiver {
    /**
     * Static, so every receiver instance shares it and pending messages outlive onReceive; the
     * no-argument Handler constructor binds it to the looper of the thread that creates it.
     */
    private static Handler messageHandler;
    /**
     * Set on each broadcast but read only inside onReceive; the static work methods use
     * WeatherApplication.appContext.
     */
    private Context context;

    static {
        messageHandler = new UpdateHandler();
    }

    private static void dispatchMessage(Message msg) {
        if (!hasPermission()) {
            LogUtils.warn("ExternalUpdateWeatherReceiver hasPermission failed!");
        } else {
            switch (msg.what) {
                case 1:
                    doAutoUpdateWeather();
                    break;
                case 3:
                    updateLocationByKeyguard();
                    break;
                case 4:
                    // Schedules code 1 only when the oldest attended-city update is more than an
                    // hour old.
                    boolean needJudge = isUpdateNeeded();
                    LogUtils.debug("ExternalUpdateReceiver", "needJudge = " + needJudge);
                    if (needJudge) {
                        messageHandler.removeMessages(1);
                        messageHandler.sendEmptyMessageDelayed(1, 2000);
                    }
                    break;
                case 5:
                    startAutoLocate();
                    break;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (intent != null) {
            // Recreates the handler if it is null; the static initializer normally sets it.
            if (messageHandler == null) {
                messageHandler = new UpdateHandler();
            }

            String action = intent.getAction();
            LogUtils.debug("ExternalUpdateReceiver", "OnReceive(): action = " + action);

            if (action.equals("com.oppo.weather.auto_update_by_other_app")) {
                LogUtils.debug("ExternalUpdateReceiver", "OnReceive(): auto_update_by_other_app.");
                // Removing first debounces the work: broadcasts arriving within 3 s of each other
                // yield one update, 3 s after the last one.
                messageHandler.removeMessages(1);
                messageHandler.sendEmptyMessageDelayed(1, 3000);
            } else if (action.equals("com.oppo.weatherwidget.WEATHER_UPDATE")) {
                // A missing extra counts as a location request; with no network this action does
                // nothing.
                boolean isLocation = intent.getBooleanExtra("location", true);
                LogUtils.debug("ExternalUpdateReceiver", "OnReceive(): com.oppo.weatherwidget.WEATHER_UPDATE, isLocation = " + isLocation);
                if (WeatherUtils.isNetworkConnected(this.context)) {
                    LogUtils.debug("ExternalUpdateReceiver", "weatherwidget.WEATHER_UPDATE, Network is OK.");
                    if (isLocation) {
                        messageHandler.removeMessages(5);
                        messageHandler.sendEmptyMessage(5);
                    } else {
                        long now = System.currentTimeMillis();
                        long lastUpdateTime = WeatherUtils.getUpdateTime(context);
                        // Without location, the weather update runs only when more than 3600000 ms
                        // (one hour) have passed since the stored update time; for example, if the
                        // last update was 59 minutes ago, nothing is scheduled.
                        if (now - lastUpdateTime > 3600000) {
                            messageHandler.removeMessages(1);
                            messageHandler.sendEmptyMessageDelayed(1, 2000);
                        }
                    }
                }
            } else if ("com.oppo.weather.external.LOCATION".equals(action)) {
                messageHandler.removeMessages(3);
                messageHandler.sendEmptyMessageDelayed(3, 2000);
            }
        }
    }

    /**
     * Both checks run for every message, and an unprovisioned device fails without attempting the
     * permission check.
     */
    private static boolean hasPermission() {
        Context context = WeatherApplication.appContext;
        boolean hasPermission = WeatherUtils.isDeviceProvisioned(context);
        if (hasPermission) {
            hasPermission = PermissionUtils.checkAndGrantPermissions(context);
            LogUtils.debug("ExternalUpdateReceiver", "checkSelfPermissionAndGrant " + hasPermission);
        } else {
            LogUtils.warn("ExternalUpdateReceiver", "BootRegistCompleted no");
        }
        return hasPermission;
    }

    private static void updateLocationByKeyguard() {
        Context context = WeatherApplication.appContext;
        if (!WeatherUtils.isNetworkConnected(context)) {
            LogUtils.warn("ExternalUpdateReceiver", "ACTION_LOCATION_BY_KEYGUARD, Network not OK.");
        } else {
            LogUtils.debug("ExternalUpdateReceiver", "ACTION_LOCATION_BY_KEYGUARD, Network is OK.");
            long now = System.currentTimeMillis();
            long lastLocalInfoUpdate = WeatherUtils.getCurrentTime(context);
            // Adding 300000 lowers the threshold to 55 minutes: local info updated 50 minutes ago
            // gives 3000000 + 300000 = 3300000, which is under 3600000, so the keyguard service
            // starts; at 56 minutes, automatic city location starts instead.
            if (now - lastLocalInfoUpdate + 300000 >= 3600000) {
                LogUtils.debug("ExternalUpdateReceiver", "updateLocationByKeyguard need startAutoGetLocalCity");
                WeatherUtils.startAutoLocalCity(context);
            } else {
                LogUtils.debug("ExternalUpdateReceiver", "updateLocationByKeyguard startService ExternalWeatherKeyguardService");
                Intent intent = new Intent();
                intent.setClass(context, ExternalWeatherKeyguardService.class);
                try {
                    // A failing start is printed and dropped, so the lock-screen refresh is
                    // skipped for this message.
                    context.startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static boolean isUpdateNeeded() {
        AttendCityDataHelper helper = new AttendCityDataHelper(WeatherApplication.appContext);
        long minLastUpdateTime = helper.getOldestUpdateTime();
        long currentTime = System.currentTimeMillis();
        boolean result = true;
        long diffTime = currentTime - minLastUpdateTime;
        LogUtils.debug("ExternalUpdateReceiver", "minLastUpdateTime = " + minLastUpdateTime + ", diffTime = " + diffTime);
        // An update exactly one hour old still counts as fresh.
        if (diffTime <= 3600000) {
            result = false;
        }
        return result;
    }

    public static void doAutoUpdateWeather() {
        LogUtils.debug("ExternalUpdateReceiver", "doAutoUpdateWeather.");
        AttendCityDataHelper helper = new AttendCityDataHelper(WeatherApplication.appContext);
        // Requests a download only when the helper reports at least one city, and only for the
        // first id it returns.
        if (helper.getCount(true) > 0) {
            long cityId = helper.getFirstId();
            WeatherUtils.requestWeatherDownload(WeatherApplication.appContext, cityId, true);
        }
    }

    public static void startAutoLocate() {
        WeatherUtils.startAutoLocalCity(WeatherApplication.appContext);
    }

    private static class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Context context = WeatherApplication.appContext;
            // Checked before dispatch, so a rejected message never reaches the provisioning or
            // permission checks.
            if (!ServiceEffectCheckUtils.isSystemApp(context)) {
                LogUtils.error("ExternalUpdateReceiver", "no permission to access");
            } else {
                // Named in full: plain dispatchMessage is Handler's own and would call back here.
                ExternalUpdateWeatherReceiver.dispatchMessage(msg);
            }
        }
    }
}
