/*
 * Tests weather warnings from the update through to the warnings screen. One weather server serves
 * every test in the class. Each test starts as a fresh process with a connected Wi-Fi network and
 * two attended cities. updateAll drives a full update through the bound update service until the
 * completion broadcast appears. Tests then check the posted notification or the stored warning
 * rows, or open the warnings screen with the notification's saved intent or a warn_city_id extra.
 * Notifications are keyed by the tag "WarnWeatherNotifyHelper" and the city's row id. In these
 * tests only Shanghai's update carries a warning, and Beijing is the city with none.
 */
package com.coloros.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.coloros.weather.activity.WarnWeatherActivity;
import com.coloros.weather.activity.adapter.WarnWeatherAdapter;
import com.coloros.weather.citycontract.WarnUris;
import com.coloros.weather.helper.WarnWeatherNotifier;
import com.coloros.weather.helper.WeatherServiceBridge;
import com.coloros.weather.helper.WeatherUpdateMonitor;
import com.coloros.weather.service.logic.update.data.UpdateWeatherService;
import com.coloros.weather.service.provider.contract.AttentCityContract;
import com.coloros.weather.stub.WeatherServerStub;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.TimeZone;

/** Weather warnings: the update's notification, the main screen it opens, and the warnings screen. */
@RunWith(RobolectricTestRunner.class)
public class WarnWeatherJobsTest {
    /**
     * Shared by all tests. It is created once before the first test and stopped after the last, so
     * every update in the class talks to the same server.
     */
    static WeatherServerStub server;
    Application app;
    ShadowNotificationManager notifications;
    /**
     * Row id of the attended-city insert, not the area id. It keys the warning notification and is
     * passed as the city id in intents.
     */
    long beijing;
    long shanghai;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new WeatherServerStub();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StartApp.freshProcess();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // Sets a connected Wi-Fi network as the active one, so every test sees a network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // a warning counts on the day of the forecast file, which the server dates in China time
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Shadow of the system notification manager. Tests count posted notifications and look
        // them up by tag and id through it.
        notifications = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
        // area ids unlike the row ids, which key the notifications
        beijing = addCity(10, "北京", "101010100");
        shanghai = addCity(20, "上海", "101020100");
    }

    /**
     * Inserts an attended city through the provider with a fixed time zone of "8". parseId returns
     * the last path segment of the inserted row's uri, which is the row id that the tests use
     * afterwards.
     */
    long addCity(int areaId, String name, String code) {
        ContentValues v = new ContentValues();
        v.put("city_id", areaId);
        v.put("city_name", name);
        v.put("city_code", code);
        v.put("time_zone", "8");
        return ContentUris.parseId(app.getContentResolver().insert(AttentCityContract.attentCityUri, v));
    }

    /** The app binds the update service with its monitor as listener; then both cities update. */
    void updateAll() throws Exception {
        // The bind must be registered before the bridge binds, because the bridge's bindService is
        // answered from this registration with the manifest's update service.
        StartApp.hostBoundService(new Intent("com.oppo.weather.action.update_weather").setPackage(app.getPackageName()));
        WeatherServiceBridge.getInstance(app).bindUpdateService();
        StartApp.idle();
        // Starts the download service with Beijing's id and update_all set, which updates both
        // attended cities in one run.
        Robolectric.buildService(UpdateWeatherService.class, new Intent("com.oppo.weather.download_weatherinfo")
                .putExtra("city_id", beijing).putExtra("update_all", true)).create().startCommand(0, 1);
        // The update finishes off the test thread, so this polls up to 400 rounds of idle plus a
        // 50 ms sleep, roughly 20 seconds. It returns as soon as the completion broadcast has been
        // sent and fails if it never is.
        for (int i = 0; i < 400; i++) {
            StartApp.idle();
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if ("com.oppo.weather.action.updatecomplete".equals(sent.getAction())) {
                    return;
                }
            }
            Thread.sleep(50);
        }
        fail("no update");
    }

    Intent notificationIntent() throws Exception {
        updateAll();
        // Shanghai's notification holds a PendingIntent. Its saved intent is what a tap would
        // send, and it is used here to launch the main screen.
        return shadowOf(notifications.getNotification("WarnWeatherNotifyHelper", (int) shanghai).contentIntent).getSavedIntent();
    }

    /**
     * Builds the warnings screen for the intent. The list gets its adapter only after loading work
     * runs, so this idles up to 200 rounds of 20 ms. It returns null if no adapter ever arrives.
     */
    WarnWeatherAdapter openWarnings(Intent intent) throws Exception {
        ListView list = Robolectric.buildActivity(WarnWeatherActivity.class, intent).setup().get()
                .findViewById(R.id.warn_weather_list);
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            StartApp.idle();
            Thread.sleep(20);
        }
        return (WarnWeatherAdapter) list.getAdapter();
    }

    /**
     * Depth-first search that checks the view before its children and returns the first TextView
     * whose text contains the given text, or null if none does.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void updateWithWarningPostsOneNotificationForThatCity() throws Exception {
        updateAll();
        // One update posts exactly one notification, under Shanghai's row id, and its title holds
        // the warning text.
        assertEquals(1, notifications.size());
        Notification posted = notifications.getNotification("WarnWeatherNotifyHelper", (int) shanghai);
        assertTrue(posted.extras.getString(Notification.EXTRA_TITLE).contains("上海市气象台发布大风蓝色预警"));
    }

    @Test
    public void warningLineOpensTheCitysWarnings() throws Exception {
        // The main screen is started as the notification's tap would start it. Clicking its
        // warning line must start WarnWeatherActivity, whose adapter then holds the one warning as
        // a title and content pair.
        Activity main = StartApp.launch(notificationIntent());
        findText(main.getWindow().getDecorView(), "大风蓝色预警").performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WarnWeatherActivity.class.getName(), opened.getComponent().getClassName());
        WarnWeatherAdapter warnings = openWarnings(opened);
        assertEquals(1, warnings.getCount());
        assertEquals("大风蓝色预警", warnings.getWarnAt(0).first);
        assertEquals("上海市气象台发布大风蓝色预警", warnings.getWarnAt(0).second);
    }

    @Test
    public void cityWithNoneShowsTheFallback() throws Exception {
        // Beijing has no stored warning, yet the adapter still has one row: a fallback with its
        // title and content views hidden.
        WarnWeatherAdapter warnings = openWarnings(new Intent().putExtra("warn_city_id", beijing));
        assertEquals(1, warnings.getCount());
        View row = warnings.getView(0, null, null);
        assertEquals(View.GONE, row.findViewById(R.id.warn_title).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.warn_content).getVisibility());
    }

    @Test
    public void doneClosesTheWarningsScreen() {
        // No update runs here. The done menu item alone must finish the screen.
        WarnWeatherActivity screen = Robolectric.buildActivity(WarnWeatherActivity.class,
                new Intent().putExtra("warn_city_id", shanghai)).setup().get();
        assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_done));
        assertTrue(screen.isFinishing());
    }

    /**
     * Reads the city's stored warnings as "[title|content|source]" per row. A null column prints
     * as "null", as with the unset source of Shanghai's row. The result is empty when the city has
     * no rows.
     */
    String warnRows(long cityId) {
        StringBuilder rows = new StringBuilder();
        try (Cursor c = app.getContentResolver().query(WarnUris.getWeatherWarnUri(),
                new String[]{"warn_title", "warn_content", "warn_source"}, "attent_city_id=?", new String[]{"" + cityId}, null)) {
            while (c.moveToNext()) {
                rows.append("[").append(c.getString(0)).append("|").append(c.getString(1)).append("|").append(c.getString(2)).append("]");
            }
        }
        return rows.toString();
    }

    @Test
    public void weatherWarnServesTheWarningsTheUpdateStored() throws Exception {
        updateAll();
        assertEquals("[大风蓝色预警|上海市气象台发布大风蓝色预警|null]", warnRows(shanghai));
        assertEquals("", warnRows(beijing));
    }

    @Test
    public void oneNotificationPerCityAndNoneForAnEmptyWarning() {
        // An empty warning and a "None" warning post nothing. Two warnings for the same city share
        // one id, so the second replaces the first and its title shows. cancelWarning then removes
        // the notification by row id.
        WeatherUpdateMonitor monitor = WeatherUpdateMonitor.getInstance(app);
        monitor.notifyWarnWeather(true, "上海", "", shanghai, 20);
        monitor.notifyWarnWeather(true, "北京", "None", beijing, 10);
        assertEquals(0, notifications.size());
        monitor.notifyWarnWeather(true, "上海", "大风蓝色预警", shanghai, 20);
        monitor.notifyWarnWeather(true, "上海", "暴雨红色预警", shanghai, 20);
        assertEquals(1, notifications.size());
        assertTrue(notifications.getNotification("WarnWeatherNotifyHelper", (int) shanghai).extras
                .getString(Notification.EXTRA_TITLE).contains("暴雨红色预警"));
        new WarnWeatherNotifier(app).cancelWarning(shanghai);
        assertEquals(0, notifications.size());
    }
}
