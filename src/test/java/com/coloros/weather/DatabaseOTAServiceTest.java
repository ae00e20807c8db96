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

import com.coloros.weather.util.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data sync the UI starts when its sync flag is not yet set. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseOTAServiceTest {
    static final Uri CITIES = Uri.parse("content://com.oppo.weather.provider.data/attent_city");
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences("data", 0);

    void sync() {
        WeatherUtils.startDatabaseOtaService(app, 2);
        Intent i = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(DatabaseOTAService.class, i).create().handleIntent();
    }

    String cities() {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = app.getContentResolver().query(CITIES, new String[]{"city_name"}, null, null, "sort ASC")) {
            while (c.moveToNext()) {
                sb.append(c.getString(0)).append(' ');
            }
        }
        return sb.toString().trim();
    }

    @Test
    public void syncKeepsTheProvidersCitiesAndRunsOnce() {
        for (String name : new String[]{"Beijing", "Shanghai"}) {
            ContentValues v = new ContentValues();
            v.put("city_name", name);
            app.getContentResolver().insert(CITIES, v);
        }
        sync();
        assertEquals("Beijing Shanghai", cities());
        assertTrue(prefs.getBoolean("has_sync_data_to_service", false));
        assertTrue(prefs.getBoolean("is_show_location_city", false));
        assertEquals(1, prefs.getInt("if_has_is_manually_add_in_database", -1));
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals("com.oppo.weather.action.update_weather", update.getAction());
        assertEquals(app.getPackageName(), update.getPackage());
        assertTrue(update.getBooleanExtra("update_all", false));

        sync();
        assertEquals("Beijing Shanghai", cities());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aMissingProviderEndsTheSync() throws Exception {
        shadowOf(app.getPackageManager()).removeProvider(
                new ComponentName(app, com.coloros.weather.service.provider.WeatherProvider.class));
        final DatabaseOTAService service = Robolectric.buildIntentService(DatabaseOTAService.class).create().get();
        Thread run = new Thread(() -> service.onHandleIntent(new Intent().putExtra("sync_type", 2)));
        run.setDaemon(true);
        run.start();
        run.join(20000);
        assertFalse(run.isAlive());
        assertTrue(prefs.getBoolean("has_sync_data_to_service", false));
        assertEquals(0, prefs.getInt("if_has_is_manually_add_in_database", -1));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
