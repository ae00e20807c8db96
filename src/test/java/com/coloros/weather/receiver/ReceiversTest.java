/*
 * Sends broadcasts to the receivers the manifest registers, then checks which services start, how
 * many jobs are scheduled, and what changes in the provider, settings and preferences. setUp
 * installs the app as a system app and marks the device as set up; the third test undoes both and
 * checks that nothing starts. Started services are read in order with getNextStartedService.
 * Package broadcasts go through sendToUiReceiver, which calls the receiver directly.
 */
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
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.coloros.weather.SystemApp;
import com.coloros.weather.service.AppResources;
import com.coloros.weather.service.logic.UninstallUIService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

/** Sends each broadcast as the system or another app does, to the receivers the manifest registers. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    /**
     * The cities table of the app's own data provider.
     */
    static final Uri CITIES = Uri.parse("content://com.oppo.weather.provider.data/attent_city");
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SystemApp.install(app, true);
        // A value of 1 marks device setup as finished; at 0 the receivers start nothing.
        Settings.Global.putInt(app.getContentResolver(), "device_provisioned", 1);
    }

    /** Sends the broadcast and lets the given seconds pass; a widget update asks to locate only at once. */
    void send(String action, int seconds) {
        // The location extra is true only when no seconds pass. Idling then advances the looper
        // clock by that many seconds, so delayed work runs.
        app.sendBroadcast(new Intent(action).putExtra("location", seconds == 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    long addCity(String name) {
        ContentValues v = new ContentValues();
        v.put("city_name", name);
        // The new row's id is the second path segment of the returned URI.
        return Long.parseLong(app.getContentResolver().insert(CITIES, v).getPathSegments().get(1));
    }

    /**
     * Checks the action and that the intent is limited to this app's package, then returns it so
     * callers can read extras. It fails if no service was started.
     */
    Intent started(String action) {
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(action, i.getAction());
        assertEquals(app.getPackageName(), i.getPackage());
        return i;
    }

    @Test
    public void bootSchedulesTheUpdateAndLocates_localeChangeRenamesTheStoredWeather() {
        send("android.intent.action.OPPO_BOOT_COMPLETED", 0);
        // Boot schedules exactly one job and starts the auto-locate service.
        assertEquals(1, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());
        started("com.oppo.weather.auto_getlocalcity");

        // Fields are separated by "::"; the last field is the weather name.
        Settings.Secure.putString(app.getContentResolver(), "oppo_weather_info", "21::1::old");
        send(Intent.ACTION_LOCALE_CHANGED, 0);
        String sunny = app.getResources().getStringArray(AppResources.ArrayIds.aar_weather_current_locale_name)[0];
        // For weather id 1 the name becomes the first entry of the current-locale name array; the
        // temperature and id stay as they were.
        assertEquals("21::1::" + sunny, Settings.Secure.getString(app.getContentResolver(), "oppo_weather_info"));
    }

    @Test
    public void otherAppsAndWidgetsAskForUpdatesAndLocation() {
        long first = addCity("Beijing");
        addCity("Shanghai");
        SharedPreferences prefs = app.getSharedPreferences("data", 0);
        prefs.edit().putBoolean("is_show_location_city", false).commit();
        send("com.oppo.weather.auto_update_by_other_app", 3);
        // After 3 seconds the download is for the first city added, Beijing, identified by its row
        // id.
        assertEquals(first, started("com.oppo.weather.download_weatherinfo").getLongExtra("city_id", -1));
        // RecoverReceiver shows the location city again; the local provider has no remote sync to mark
        assertTrue(prefs.getBoolean("is_show_location_city", false));
        assertFalse(prefs.getBoolean("has_sync_data_to_service", false));
        // a widget refresh without location downloads when the last update is over an hour old
        send("com.oppo.weatherwidget.WEATHER_UPDATE", 2);
        started("com.oppo.weather.download_weatherinfo");
        // With no seconds passing, the update asks for location, so the auto-locate service starts
        // instead of a download.
        send("com.oppo.weatherwidget.WEATHER_UPDATE", 0);
        started("com.oppo.weather.auto_getlocalcity");
        // a location older than an hour locates again, a fresher one only restarts the keyguard check
        send("com.oppo.weather.external.LOCATION", 2);
        started("com.oppo.weather.auto_getlocalcity");
        // Storing the current time as the last location time makes the location fresh.
        prefs.edit().putLong("get_current_time", System.currentTimeMillis()).commit();
        send("com.oppo.weather.external.LOCATION", 2);
        assertEquals("com.coloros.weather.external.ExternalWeatherKeyguardService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void nothingRunsBeforeSetupOrForAnAppThatIsNoSystemApp() throws Exception {
        // Device setup is not finished, so neither request starts a service.
        Settings.Global.putInt(app.getContentResolver(), "device_provisioned", 0);
        addCity("Beijing");
        send("com.oppo.weather.auto_update_by_other_app", 3);
        send("com.oppo.weatherwidget.WEATHER_UPDATE", 0);
        assertNull(shadowOf(app).getNextStartedService());

        // The app is no longer a system app, so boot, another app's request and data clearing
        // start nothing and schedule no job.
        SystemApp.install(app, false);
        Settings.Global.putInt(app.getContentResolver(), "device_provisioned", 1);
        send("android.intent.action.OPPO_BOOT_COMPLETED", 0);
        send("com.oppo.weather.auto_update_by_other_app", 3);
        sendToUiReceiver(Intent.ACTION_PACKAGE_DATA_CLEARED, "com.coloros.weather");
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(app.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
    }

    /** Package broadcasts carry package: data, which the test host's manifest filters drop. */
    void sendToUiReceiver(String action, String pkg) {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // Calls onReceive directly on each registered WeatherUIAppChangedReceiver whose filter
            // has the action, so the package data is never matched against the filter.
            if (w.broadcastReceiver instanceof WeatherUIAppChangedReceiver && w.intentFilter.hasAction(action)) {
                w.broadcastReceiver.onReceive(app, new Intent(action, Uri.parse("package:" + pkg)));
            }
        }
    }

    /**
     * The receiver is expected to start UninstallUIService. Its intent is handled synchronously
     * here, and the WeatherUIAppChanged extra it carried is returned: 0 for another package, 1 for
     * a removal of the weather app that leaves it installed, 2 for cleared data.
     */
    int runUninstallService() {
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(UninstallUIService.class.getName(), i.getComponent().getClassName());
        Robolectric.buildIntentService(UninstallUIService.class, i).create().handleIntent();
        return i.getIntExtra("WeatherUIAppChanged", 0);
    }

    int cityCount() {
        // try-with-resources closes the cursor after it is counted.
        try (Cursor c = app.getContentResolver().query(CITIES, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void removalOrDataClearingOfTheWeatherAppClearsTheCities() {
        addCity("Beijing");
        // Removing an unrelated package gives 0 and leaves the cities alone.
        sendToUiReceiver(Intent.ACTION_PACKAGE_REMOVED, "com.example.other");
        assertEquals(0, runUninstallService());
        // still installed: a removal that is an update keeps the cities
        sendToUiReceiver(Intent.ACTION_PACKAGE_REMOVED, "com.coloros.weather");
        assertEquals(1, runUninstallService());
        assertEquals(1, cityCount());
        sendToUiReceiver(Intent.ACTION_PACKAGE_DATA_CLEARED, "com.coloros.weather");
        // Clearing the weather app's data gives 2 and deletes every city.
        assertEquals(2, runUninstallService());
        assertEquals(0, cityCount());
    }
}
