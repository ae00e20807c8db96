/*
 * Robolectric tests of the data sync that runs when the app starts. start() launches the activity
 * that the launcher intent resolves to, then drains every service it started. Each
 * DatabaseOTAService intent runs synchronously and increments syncs; every other intent is
 * returned to the caller. The first test checks that the provider's cities survive the sync, the
 * preference flags are set, a full weather update is requested, and a second start does no further
 * sync. The second test removes the provider and checks that the sync still ends, sets its flags
 * and starts nothing.
 */
package com.coloros.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The data sync the app's start runs while its sync flag is not yet set. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseOTAServiceTest {
    static final Uri CITIES = Uri.parse("content://com.oppo.weather.provider.data/attent_city");
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is Context.MODE_PRIVATE; the sync's flags are read from this file.
     */
    SharedPreferences prefs = app.getSharedPreferences("data", 0);

    /**
     * Counts syncs across every start() call in a test, so a second start that asks for none
     * leaves it unchanged.
     */
    int syncs;

    @Before
    public void freshProcess() {
        StartApp.freshProcess();
    }

    /** Starts the app from the launcher, runs the syncs it asks for; returns the other services started. */
    List<Intent> start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the launcher intent still resolves to this activity.
        assertEquals(OppoMainActivity.class.getName(), app.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        Robolectric.buildActivity(OppoMainActivity.class, launch).setup();
        List<Intent> others = new ArrayList<>();
        // getNextStartedService removes one recorded intent per call and returns null once none
        // are left.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (new ComponentName(app, DatabaseOTAService.class).equals(i.getComponent())) {
                assertEquals(2, i.getIntExtra("sync_type", -1));
                // Runs the sync on the test thread before the next intent is looked at.
                Robolectric.buildIntentService(DatabaseOTAService.class, i).create().handleIntent();
                syncs++;
            } else {
                others.add(i);
            }
        }
        return others;
    }

    String cities() {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = app.getContentResolver().query(CITIES, new String[]{"city_name"}, null, null, "sort ASC")) {
            while (c.moveToNext()) {
                sb.append(c.getString(0)).append(' ');
            }
        }
        // Trims the trailing space, so two cities give "Beijing Shanghai".
        return sb.toString().trim();
    }

    @Test
    public void syncKeepsTheProvidersCitiesAndRunsOnce() {
        for (String name : new String[]{"Beijing", "Shanghai"}) {
            ContentValues v = new ContentValues();
            v.put("city_name", name);
            app.getContentResolver().insert(CITIES, v);
        }
        List<Intent> started = start();
        assertEquals(1, syncs);
        assertEquals("Beijing Shanghai", cities());
        assertTrue(prefs.getBoolean("has_sync_data_to_service", false));
        assertTrue(prefs.getBoolean("is_show_location_city", false));
        assertEquals(1, prefs.getInt("if_has_is_manually_add_in_database", -1));
        boolean updateAll = false;
        for (Intent update : started) {
            updateAll |= "com.oppo.weather.action.update_weather".equals(update.getAction())
                    && app.getPackageName().equals(update.getPackage()) && update.getBooleanExtra("update_all", false);
        }
        assertTrue(updateAll);

        // The flag set by the first sync persists, so this start asks for no sync and the cities
        // stay as they were.
        start();
        assertEquals(1, syncs);
        assertEquals("Beijing Shanghai", cities());
    }

    @Test
    public void aMissingProviderEndsTheSync() throws Exception {
        shadowOf(app.getPackageManager()).removeProvider(
                new ComponentName(app, com.coloros.weather.service.provider.WeatherProvider.class));
        final DatabaseOTAService service = Robolectric.buildIntentService(DatabaseOTAService.class).create().get();
        // Runs on its own thread so that a hang fails through the 20-second join rather than
        // blocking the run; as a daemon, a stuck thread cannot keep the JVM alive.
        Thread run = new Thread(() -> service.onHandleIntent(new Intent().putExtra("sync_type", 2)));
        run.setDaemon(true);
        run.start();
        run.join(20000);
        assertFalse(run.isAlive());
        assertTrue(prefs.getBoolean("has_sync_data_to_service", false));
        // With no provider, the manual-add flag is stored as 0, not 1.
        assertEquals(0, prefs.getInt("if_has_is_manually_add_in_database", -1));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
