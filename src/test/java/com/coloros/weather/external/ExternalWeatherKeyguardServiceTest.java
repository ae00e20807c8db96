/*
 * Checks that the keyguard service starts the auto-locate service only when the app counts as a
 * system app and the phone's fix names a city other than the stored location city. setUp stores
 * Beijing as that city, and each test then sets the system flag, feeds a network fix through the
 * shadow LocationManager, runs the service with check() and reads the next started service.
 * SystemApp.reset() runs in setUp and again before the second check in the negative test.
 */
package com.coloros.weather.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.coloros.weather.service.logic.location.AutoGetLocationServiceTest.idleFor;
import static com.coloros.weather.service.logic.location.AutoGetLocationServiceTest.networkFix;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.location.LocationManager;

import com.coloros.weather.SystemApp;
import com.coloros.weather.service.data.AttendCityDataHelper;
import com.coloros.weather.service.logic.location.AutoGetLocationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The keyguard check: locate again only when the phone's city is no longer the location city. */
@RunWith(RobolectricTestRunner.class)
public class ExternalWeatherKeyguardServiceTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SystemApp.reset();
        ContentValues beijing = new ContentValues();
        beijing.put("city_id", 1);
        beijing.put("city_code", "101010100");
        // The flag true stores Beijing, code 101010100, as the city later fixes are compared with,
        // so a Shanghai fix counts as a change and a Beijing fix does not.
        new AttendCityDataHelper(app).insertCity(beijing, true);
    }

    void installAsSystemApp() {
        // Sets FLAG_SYSTEM on the installed package info itself, so the package manager reports
        // this app as a system app from then on.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
    }

    void phoneIsIn(String locality) {
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(networkFix(locality, null));
    }

    /** Runs the service as the manifest registers it and returns the service it starts, if any. */
    Intent check() {
        Intent intent = new Intent().setClass(app, ExternalWeatherKeyguardService.class);
        // Resolving first proves the manifest registers the service for this explicit intent, so
        // the test cannot pass on a service the system could never start.
        assertEquals(ExternalWeatherKeyguardService.class.getName(),
                app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        Robolectric.buildService(ExternalWeatherKeyguardService.class, intent).create().startCommand(0, 1);
        // Lets the work the start command queued run before the started services are read.
        idleFor(Duration.ZERO);
        // Gives null when the check started nothing, which the negative test relies on.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void locatesAgainWhenTheCityChanged() {
        installAsSystemApp();
        phoneIsIn("上海市");
        Intent started = check();
        assertEquals("com.oppo.weather.auto_getlocalcity", started.getAction());
        assertEquals(AutoGetLocationService.class.getName(),
                app.getPackageManager().resolveService(started, 0).serviceInfo.name);
    }

    @Test
    public void sameCityOrNoSystemAppStartsNothing() throws Exception {
        phoneIsIn("上海市");
        assertNull(check());
        installAsSystemApp();
        phoneIsIn("北京市");
        // The reset comes after the flag is set, so the expected null rests on the Beijing fix
        // matching the stored location city.
        SystemApp.reset();
        assertNull(check());
    }
}
