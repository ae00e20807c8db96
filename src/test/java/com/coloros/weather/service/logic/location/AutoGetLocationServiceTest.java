/*
 * Runs the auto-locating service end to end under Robolectric. start resolves the service class
 * from the manifest by its intent action and runs one start command. fix feeds a simulated network
 * Location whose extras carry an Address. idleFor advances the fake clock and drains every live
 * looper, so posted timeouts and callbacks run. Outcomes are read from the last deal_location
 * broadcast's result extra and from the attent_city row with location = 1. Tests call start before
 * fix, and the provider rows persist across repeated starts within one test.
 */
package com.coloros.weather.service.logic.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.coloros.weather.service.provider.contract.AttentCityContract;
import com.coloros.weather.service.util.RegionUtils;
import com.coloros.weather.stub.WeatherServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.Locale;

/** The service-side locating job: position, city, location city, deal_location broadcast. */
@RunWith(RobolectricTestRunner.class)
public class AutoGetLocationServiceTest {
    Application app = RuntimeEnvironment.getApplication();
    LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);

    /** Starts the service the manifest registers for WeatherUtils.startAutoLocalCity's action. */
    Service start() throws Exception {
        // The class is looked up through the package manager rather than named, so the test
        // follows whichever manifest entry this action actually reaches.
        Intent intent = new Intent("com.oppo.weather.auto_getlocalcity").setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        // startCommand passes start id 1; the export test later restarts with id 2 by calling
        // onStartCommand directly.
        Service service = (Service) Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent)
                .create().startCommand(0, 1).get();
        // Drains the loopers once, so work the service posted while starting has run before a test
        // simulates a fix.
        idleFor(Duration.ZERO);
        return service;
    }

    /** Lets the clock run on by the given time, then runs every live looper. */
    public static void idleFor(Duration time) {
        ShadowSystemClock.advanceBy(time);
        // Only loopers whose thread is still alive are idled; loopers of threads that have ended
        // are skipped.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
    }

    void fix(String locality, String subLocality) {
        shadowOf(lm).simulateLocation(networkFix(locality, subLocality));
        idleFor(Duration.ZERO);
    }

    /** A network fix; with a locality, its extras carry the address as the provider gives it. */
    public static Location networkFix(String locality, String subLocality) {
        // Every fix uses the coordinates (30, 110) and the current wall time; with a null locality
        // no extras bundle is set at all.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(30);
        location.setLongitude(110);
        location.setTime(System.currentTimeMillis());
        if (locality != null) {
            Address address = new Address(Locale.CHINA);
            address.setLocality(locality);
            address.setSubLocality(subLocality);
            Bundle extras = new Bundle();
            extras.putParcelable("address", address);
            location.setExtras(extras);
        }
        return location;
    }

    int lastResult() {
        // -100 stands for "no deal_location broadcast yet". The loop keeps overwriting, so the
        // latest broadcast wins: results 1 then 0 give 0.
        int result = -100;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.oppo.weather.action.deal_location".equals(i.getAction())) {
                result = i.getIntExtra("result", -100);
            }
        }
        return result;
    }

    String locationCity(String column) {
        // Returns the requested column of the row with location = 1, or null when there is no such
        // row or the cursor is null; the failure tests assert that null.
        try (Cursor c = app.getContentResolver().query(AttentCityContract.attentCityUri,
                new String[]{column}, "location = ?", new String[]{"1"}, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Before
    public void setUp() throws Exception {
        // (the lookup servers' host names resolve to this machine: src/test/resources/hosts1, hosts2)
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @Test
    public void noPositionRetriesWithBaiduThenFails() throws Exception {
        start();
        idleFor(Duration.ofSeconds(30));
        // the network fetcher timed out with no fix: the Baidu client asks next
        assertEquals(-100, lastResult());
        assertTrue(askedBaidu(lm));
        // A second 30 s with still no fix lets the fallback attempt expire too, and only then is
        // -1 broadcast.
        idleFor(Duration.ofSeconds(30));
        assertEquals(-1, lastResult());
        assertNull(locationCity("city_code"));
    }

    @Test
    public void positionWithNoKnownCityFails() throws Exception {
        start();
        // No WeatherServerStub runs in this test, so nothing can answer for this locality and the
        // job fails with -1.
        fix("Atlantis", null);
        assertEquals(-1, lastResult());
        assertNull(locationCity("city_code"));
    }

    @Test
    public void positionOutsideTheCityTableTakesTheGeopositionCity() throws Exception {
        // stop sits in finally so the stub is shut down even when an assertion fails.
        WeatherServerStub server = new WeatherServerStub();
        try {
            start();
            Location fix = networkFix("Greenwich", null);
            // Coordinates near Greenwich replace the default (30, 110); the test expects the
            // stub's lookup to yield code 328328 as the location city.
            fix.setLatitude(51.48);
            fix.setLongitude(0.0);
            shadowOf(lm).simulateLocation(fix);
            idleFor(Duration.ZERO);
            assertEquals(1, lastResult());
            assertEquals("328328", locationCity("city_code"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void networkPositionBecomesTheLocationCity() throws Exception {
        start();
        // Result 1 means a new location city was stored; 0, as the same-city test shows, means the
        // existing one was kept.
        fix("北京市", "朝阳区");
        assertEquals(1, lastResult());
        assertEquals("101010100", locationCity("city_code"));
        // and its weather is asked for
        assertEquals("com.oppo.weather.download_weatherinfo", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void exportBuildWithoutNetworkLocationAsksBaiduOnlyInANetLockedRegion() throws Exception {
        // The feature must be set before RegionUtils.initExpFeature reads it, or the region
        // utilities would not see an export build.
        shadowOf(app.getPackageManager()).setSystemFeature("oppo.version.exp", true);
        RegionUtils.initExpFeature(app);
        // network location reads as off (Settings.Secure under Robolectric)
        Service service = start();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        // the refusal cleared the locating flag: the next start asks again
        ShadowSystemProperties.override("ro.oppo.region.netlock", "CN");
        service.onStartCommand(null, 0, 2);
        idleFor(Duration.ZERO);
        assertTrue(askedBaidu(lm));
    }

    /** True when the Baidu client is the one asking for a fix. */
    public static boolean askedBaidu(LocationManager lm) {
        // Looks only at the first registered listener's class name; with no listener registered,
        // get(0) throws.
        return shadowOf(lm).getLocationUpdateListeners().get(0).getClass().getName().startsWith("com.baidu");
    }

    int rows() {
        // Counts every attent_city row, located or not.
        try (Cursor c = app.getContentResolver().query(AttentCityContract.attentCityUri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void sameCityKeptNewCityReplacesTheLocatedRowNotAManualOne() throws Exception {
        // Locating the same city twice gives result 0 the second time and still one row, so a
        // repeated fix adds no duplicate.
        start();
        fix("北京市", null);
        start();
        fix("北京市", null);
        assertEquals(0, lastResult());
        assertEquals(1, rows());

        start();
        // A different city replaces the located row in place: result 1, the new code, and still
        // one row.
        fix("上海市", null);
        assertEquals(1, lastResult());
        assertEquals("101020100", locationCity("city_code"));
        assertEquals(1, rows());

        // Once the located row is marked as manually added by its _id, the next new city gets a
        // fresh located row beside it, and the count rises to 2.
        ContentValues manual = new ContentValues();
        manual.put("is_manually_add", 1);
        app.getContentResolver().update(ContentUris.withAppendedId(AttentCityContract.attentCityUri,
                Long.parseLong(locationCity("_id"))), manual, null, null);
        start();
        fix("广州市", null);
        assertEquals("101280101", locationCity("city_code"));
        assertEquals(2, rows());
    }
}
