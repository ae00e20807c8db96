package com.coloros.weather.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.coloros.weather.SystemApp;
import com.coloros.weather.service.logic.UninstallUIService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** Sends each broadcast as the system or another app does, to the receivers the manifest registers. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    static final Uri CITIES = Uri.parse("content://com.oppo.weather.provider.data/attent_city");
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SystemApp.install(app, true);
        Settings.Global.putInt(app.getContentResolver(), "device_provisioned", 1);
    }

    void send(Intent intent, int seconds) {
        app.sendBroadcast(intent);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        looper.idleFor(Duration.ofSeconds(seconds));
    }

    long addCity(String name) {
        ContentValues v = new ContentValues();
        v.put("city_name", name);
        return Long.parseLong(app.getContentResolver().insert(CITIES, v).getPathSegments().get(1));
    }

    Intent started(String action) {
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(action, i.getAction());
        assertEquals(app.getPackageName(), i.getPackage());
        return i;
    }

    @After
    public void tearDown() throws Exception {
        SystemApp.reset();
    }

    @Test
    public void bootSchedulesTheUpdateAndLocates_localeChangeRenamesTheStoredWeather() {
        send(new Intent("android.intent.action.OPPO_BOOT_COMPLETED"), 0);
        assertEquals(1, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());
        started("com.oppo.weather.auto_getlocalcity");

        Settings.Secure.putString(app.getContentResolver(), "oppo_weather_info", "21::1::old");
        send(new Intent(Intent.ACTION_LOCALE_CHANGED), 0);
        assertEquals("21::1::" + app.getResources().getStringArray(
                        com.coloros.weather.service.AppResources.ArrayIds.aar_weather_current_locale_name)[0],
                Settings.Secure.getString(app.getContentResolver(), "oppo_weather_info"));
    }

    @Test
    public void otherAppsAndWidgetsAskForUpdatesAndLocation() {
        long first = addCity("Beijing");
        addCity("Shanghai");
        send(new Intent("com.oppo.weather.auto_update_by_other_app"), 3);
        Intent download = started("com.oppo.weather.download_weatherinfo");
        assertEquals(first, download.getLongExtra("city_id", -1));

        send(new Intent("com.oppo.weatherwidget.WEATHER_UPDATE").putExtra("location", false), 2);
        started("com.oppo.weather.download_weatherinfo");
        send(new Intent("com.oppo.weatherwidget.WEATHER_UPDATE").putExtra("location", true), 0);
        started("com.oppo.weather.auto_getlocalcity");

        // A location fresher than an hour only restarts the keyguard check.
        send(new Intent("com.oppo.weather.external.LOCATION"), 2);
        started("com.oppo.weather.auto_getlocalcity");
        app.getSharedPreferences("data", 0).edit().putLong("get_current_time", System.currentTimeMillis()).commit();
        send(new Intent("com.oppo.weather.external.LOCATION"), 2);
        assertEquals("com.coloros.weather.external.ExternalWeatherKeyguardService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void nothingRunsForAnAppThatIsNoSystemAppOrBeforeSetup() throws Exception {
        Settings.Global.putInt(app.getContentResolver(), "device_provisioned", 0);
        addCity("Beijing");
        send(new Intent("com.oppo.weather.auto_update_by_other_app"), 3);
        send(new Intent("com.oppo.weatherwidget.WEATHER_UPDATE"), 0);
        assertNull(shadowOf(app).getNextStartedService());

        SystemApp.install(app, false);
        Settings.Global.putInt(app.getContentResolver(), "device_provisioned", 1);
        send(new Intent("android.intent.action.OPPO_BOOT_COMPLETED"), 0);
        send(new Intent("com.oppo.weather.auto_update_by_other_app"), 3);
        sendToUiReceiver(Intent.ACTION_PACKAGE_DATA_CLEARED, "com.coloros.weather");
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(app.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
    }

    /** Package broadcasts carry package: data, which the test host's manifest filters drop. */
    void sendToUiReceiver(String action, String pkg) {
        for (Object o : shadowOf(app).getRegisteredReceivers()) {
            ShadowApplication.Wrapper w = (ShadowApplication.Wrapper) o;
            if (w.broadcastReceiver instanceof WeatherUIAppChangedReceiver && w.intentFilter.hasAction(action)) {
                w.broadcastReceiver.onReceive(app, new Intent(action, Uri.parse("package:" + pkg)));
            }
        }
    }

    int runUninstallService() {
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(UninstallUIService.class.getName(), i.getComponent().getClassName());
        Robolectric.buildIntentService(UninstallUIService.class, i).create().handleIntent();
        return i.getIntExtra("WeatherUIAppChanged", 0);
    }

    int cityCount() {
        try (android.database.Cursor c = app.getContentResolver().query(CITIES, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void removalOrDataClearingOfTheWeatherAppClearsTheCities() {
        addCity("Beijing");
        sendToUiReceiver(Intent.ACTION_PACKAGE_REMOVED, "com.example.other");
        assertEquals(0, runUninstallService());
        // Still installed: a removal that is an update keeps the cities.
        sendToUiReceiver(Intent.ACTION_PACKAGE_REMOVED, "com.coloros.weather");
        assertEquals(1, runUninstallService());
        assertEquals(1, cityCount());
        sendToUiReceiver(Intent.ACTION_PACKAGE_DATA_CLEARED, "com.coloros.weather");
        assertEquals(2, runUninstallService());
        assertEquals(0, cityCount());
    }

    @Test
    public void recoverShowsTheLocationCityAgain() throws Exception {
        SystemApp.install(app, false);
        SharedPreferences prefs = app.getSharedPreferences("data", 0);
        prefs.edit().putBoolean("is_show_location_city", false).commit();
        send(new Intent("com.oppo.weather.auto_update_by_other_app"), 0);
        assertTrue(prefs.getBoolean("is_show_location_city", false));
        // The local provider has nothing to sync from a remote service.
        assertFalse(prefs.getBoolean("has_sync_data_to_service", false));
    }
}
