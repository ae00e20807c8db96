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
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.coloros.weather.service.provider.contract.AttentCityContract;
import com.coloros.weather.service.util.RegionUtils;
import com.coloros.weather.stub.WeatherServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

/** The service-side locating job: position, city, stored location city, deal_location broadcast. */
@RunWith(RobolectricTestRunner.class)
public class AutoGetLocationServiceTest {
    WeatherServerStub server;
    Application app = RuntimeEnvironment.getApplication();
    LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);

    /** Starts the service the manifest registers for the action WeatherUtils.startAutoLocalCity sends. */
    Service start() throws Exception {
        Intent intent = new Intent("com.oppo.weather.auto_getlocalcity").setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        Service service = (Service) Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent)
                .create().startCommand(0, 1).get();
        idleLocating();
        return service;
    }

    static void idleLocating() {
        idleLocatingFor(Duration.ZERO);
    }

    static void idleLocatingFor(Duration time) {
        ShadowSystemClock.advanceBy(time);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("get_location".equals(looper.getThread().getName()) && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    void fix(double lat, double lng, String locality, String subLocality) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        if (locality != null) {
            Address address = new Address(Locale.CHINA);
            address.setLocality(locality);
            address.setSubLocality(subLocality);
            Bundle extras = new Bundle();
            extras.putParcelable("address", address);
            location.setExtras(extras);
        }
        shadowOf(lm).simulateLocation(location);
        idleLocating();
    }

    int lastResult() {
        Intent last = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.oppo.weather.action.deal_location".equals(i.getAction())) {
                last = i;
            }
        }
        return last == null ? -100 : last.getIntExtra("result", -100);
    }

    String locationCityCode() {
        return locationCity("city_code");
    }

    String locationCity(String column) {
        try (Cursor c = app.getContentResolver().query(AttentCityContract.attentCityUri,
                new String[]{column}, "location = ?", new String[]{"1"}, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Before
    public void setUp() throws Exception {
        // each test is a fresh process: no city logic left over from the last one
        Field instance = GetLocationLogic.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // the lookup servers are reached through the stand-in as proxy, never the real hosts
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        server = new WeatherServerStub(0);
        server.useAsProxy();
    }

    @After
    public void tearDown() {
        shadowOf(app.getPackageManager()).setSystemFeature("oppo.version.exp", false);
        RegionUtils.initExpFeature(app);
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void noPositionRetriesWithBaiduThenFails() throws Exception {
        start();
        idleLocatingFor(Duration.ofSeconds(30));
        // the network fetcher timed out with no fix: the Baidu client asks next
        assertEquals(-100, lastResult());
        assertTrue(shadowOf(lm).getLocationUpdateListeners().get(0).getClass().getName().startsWith("com.baidu"));
        idleLocatingFor(Duration.ofSeconds(30));
        assertEquals(-1, lastResult());
        assertNull(locationCityCode());
    }

    @Test
    public void positionWithNoKnownCityFails() throws Exception {
        start();
        fix(10.0, 20.0, "Atlantis", null);
        assertEquals(-1, lastResult());
        assertNull(locationCityCode());
    }

    @Test
    public void networkPositionBecomesTheLocationCity() throws Exception {
        start();
        fix(39.9, 116.4, "北京市", "朝阳区");
        assertEquals(1, lastResult());
        assertEquals("101010100", locationCityCode());
        // and its weather is asked for
        assertEquals("com.oppo.weather.download_weatherinfo", shadowOf(app).getNextStartedService().getAction());
    }

    /** The fetcher the service asked for a position: "network", "baidu" or "" for none. */
    String askedFetcher() {
        List<LocationListener> listeners = shadowOf(lm).getLocationUpdateListeners();
        if (listeners.isEmpty()) {
            return "";
        }
        return listeners.get(0).getClass().getName().startsWith("com.baidu") ? "baidu" : "network";
    }

    @Test
    public void exportBuildWithoutNetworkLocationAsksBaiduOnlyInANetLockedRegion() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature("oppo.version.exp", true);
        RegionUtils.initExpFeature(app);
        // Robolectric reports network location as off to Settings.Secure
        Service service = start();
        assertEquals("", askedFetcher());
        // the refusal cleared the locating flag, so the next start asks again
        ShadowSystemProperties.override("ro.oppo.region.netlock", "CN");
        service.onStartCommand(null, 0, 2);
        idleLocating();
        assertEquals("baidu", askedFetcher());
    }

    int rows() {
        try (Cursor c = app.getContentResolver().query(AttentCityContract.attentCityUri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void sameCityIsKeptAndANewOneReplacesTheLocatedRowButNotAManualOne() throws Exception {
        start();
        fix(39.9, 116.4, "北京市", null);
        start();
        fix(39.9, 116.4, "北京市", null);
        assertEquals(0, lastResult());
        assertEquals(1, rows());

        start();
        fix(31.2, 121.5, "上海市", null);
        assertEquals(1, lastResult());
        assertEquals("101020100", locationCityCode());
        assertEquals(1, rows());

        ContentValues manual = new ContentValues();
        manual.put("is_manually_add", 1);
        app.getContentResolver().update(ContentUris.withAppendedId(AttentCityContract.attentCityUri,
                Long.parseLong(locationCity("_id"))), manual, null, null);
        start();
        fix(23.1, 113.3, "广州市", null);
        assertEquals("101280101", locationCityCode());
        assertEquals(2, rows());
    }
}
