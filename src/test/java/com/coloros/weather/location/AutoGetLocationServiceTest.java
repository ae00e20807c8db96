package com.coloros.weather.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.coloros.weather.security.CheckException;
import com.coloros.weather.service.logic.location.GetLocationLogic;
import com.coloros.weather.service.provider.contract.AttentCityContract;
import com.coloros.weather.service.util.RegionUtils;
import com.coloros.weather.util.WeatherUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The UI-side locating service: a position goes to the update service's updateLocation. */
@RunWith(RobolectricTestRunner.class)
public class AutoGetLocationServiceTest {
    Application app = RuntimeEnvironment.getApplication();
    LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
    List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // the update service answers the bind as the manifest registers it
        Intent update = new Intent("com.oppo.weather.action.update_weather").setPackage(WeatherUtils.getServicePackageName());
        ServiceInfo info = app.getPackageManager().resolveService(update, 0).serviceInfo;
        Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), update).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(update,
                new ComponentName(info.packageName, info.name), service.onBind(update));
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void tearDown() {
        shadowOf(app.getPackageManager()).setSystemFeature("oppo.version.exp", false);
        RegionUtils.initExpFeature(app);
    }

    AutoGetLocationService start() {
        Intent intent = new Intent().setClass(app, AutoGetLocationService.class);
        assertEquals(AutoGetLocationService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        AutoGetLocationService service = Robolectric.buildService(AutoGetLocationService.class, intent).create().get();
        ((AutoGetLocationService.LocalBinder) service.onBind(intent)).getService()
                .startLocation((code, cityId) -> results.add(code + "," + cityId));
        idle();
        return service;
    }

    static void idle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
    }

    @Test
    public void positionGoesToTheUpdateService() throws Exception {
        // installed, and the user allowed location
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        start();
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(39.9);
        location.setLongitude(116.4);
        Address address = new Address(Locale.CHINA);
        address.setLocality("北京市");
        Bundle extras = new Bundle();
        extras.putParcelable("address", address);
        location.setExtras(extras);
        shadowOf(lm).simulateLocation(location);
        // the located city reaches updateLocation, whose caller check stays in force: an app not
        // signed with the maker's key is refused
        assertThrows(CheckException.class, AutoGetLocationServiceTest::idle);
        assertEquals("[]", results.toString());
    }

    @Test
    public void behindTheCheckTheUpdateServiceStoresTheLocationCity() {
        // what updateLocation answers an authorized caller: {result, row id of the location city}
        int[] ids = GetLocationLogic.getInstance(app).getLocalCityIds("北京", "", 39.9, 116.4, "");
        assertEquals(1, ids[0]);
        try (Cursor c = app.getContentResolver().query(AttentCityContract.attentCityUri,
                new String[]{"_id", "city_code"}, "location = ?", new String[]{"1"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(ids[1], c.getInt(0));
            assertEquals("101010100", c.getString(1));
        }
    }

    @Test
    public void refusedBeforeLocating() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        NetworkInfo active = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start();
        shadowOf(connectivity).setActiveNetworkInfo(active);
        // export build, network location off, and a region where Baidu may not be used
        shadowOf(app.getPackageManager()).setSystemFeature("oppo.version.exp", true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        start();
        assertEquals("[-1,-1, 2,-1]", results.toString());
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void failedFixRetriesWithBaiduOnlyInANetLockedRegion() {
        // location not yet allowed by the user: the fix fails at once
        start();
        assertEquals("[-1,-1]", results.toString());
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        ShadowSystemProperties.override("ro.oppo.region.netlock", "CN");
        start();
        assertEquals("[-1,-1]", results.toString());
        assertTrue(shadowOf(lm).getLocationUpdateListeners().get(0).getClass().getName().startsWith("com.baidu"));
    }
}
