/*
 * Posts and removes weather-warning notifications. showWarning resolves an icon into the
 * smallIconRes field and then builds the notification, which reads that field, so the icon must be
 * resolved first. Nothing is posted for a missing warning text. Notifications use a fixed tag with
 * the attend id as their id, so a new warning for the same attend id replaces the old one, and
 * cancelWarning removes it. Tapping the notification sends the weather activity action with the
 * city id.
 */
package com.coloros.weather.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.coloros.weather.R;
import com.coloros.weather.citydata.WeatherCompatUtils;
import com.coloros.weather.util.WeatherIconIds;
import com.coloros.weather.util.WeatherIconMapper;
import com.coloros.weather.util.WeatherUtils;

public class WarnWeatherNotifier {
    private Context context;
    /**
     * Icon of the notification being built; overwritten on each showWarning call before
     * buildNotification reads it.
     */
    private int smallIconRes = -1;

    private String warnLabel;

    private NotificationManager notificationManager;

    public WarnWeatherNotifier(Context context) {
        this.context = context;
        this.warnLabel = this.context.getString(R.string.early_warn);
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showWarning(String cityTitle, String warnWeather, long cityId, long attendId) {
        if (!WeatherUtils.isNoneOrEmpty(warnWeather)) {
            this.smallIconRes = getIconResource(warnWeather);
            if (this.smallIconRes > -1) {
                Notification npWarn = buildNotification(attendId, cityId, cityTitle, warnWeather);
                // The long attend id is narrowed to int; cancelWarning narrows it the same way, so
                // the ids match.
                this.notificationManager.notify("WarnWeatherNotifyHelper", (int) attendId, npWarn);
            }
        }
    }

    public void cancelWarning(long attendId) {
        if (this.notificationManager != null) {
            this.notificationManager.cancel("WarnWeatherNotifyHelper", (int) attendId);
        }
    }

    private int getIconResource(String warnWeather) {
        int typeIndex = WeatherIconMapper.getWarnTypeIndex(this.context, warnWeather);
        // A warning type the mapper does not recognise (index -1) falls back to the launcher icon
        // rather than being dropped.
        return typeIndex > -1 ? WeatherIconIds.tempHighIcons[typeIndex] : R.drawable.ic_launcher_weather;
    }

    private Notification buildNotification(long attendId, long cityId, String cityTitle, String warnWeather) {
        Intent intent = buildIntent(cityId);
        // Using the city id as request code keeps one PendingIntent per city; FLAG_UPDATE_CURRENT
        // replaces the extras of an existing one for the same city.
        PendingIntent pending = PendingIntent.getActivity(this.context, (int) cityId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        StringBuilder versionBuild = new StringBuilder();
        String title;
        // With the old service the early-warning label is appended to the title; otherwise the
        // title is just the city title followed by the warning text.
        if (WeatherCompatUtils.isOldService()) {
            title = versionBuild.append(cityTitle).append(warnWeather).append(this.warnLabel).toString();
        } else {
            title = versionBuild.append(cityTitle).append(warnWeather).toString();
        }

        return new Notification.Builder(this.context).setContentTitle(title).setContentText(this.context.getString(R.string.show_details)).setDefaults(Notification.DEFAULT_VIBRATE).setSmallIcon(this.smallIconRes).setTicker(title).setAutoCancel(true).setContentIntent(pending).build();
    }

    private Intent buildIntent(long cityId) {
        Intent intent = new Intent();
        Bundle bun = new Bundle();
        bun.putBoolean("warn_weather", true);
        bun.putLong("city_id", cityId);
        intent.putExtras(bun);
        intent.setAction("com.oppo.action.oppoWeather");
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a notification.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
