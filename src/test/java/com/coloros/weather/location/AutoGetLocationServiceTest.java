/*
 * Tests the UI-side locating service. start() binds AutoGetLocationService, calls startLocation
 * with a callback that appends "code,cityId" to results, and lets the queued work run. The shadow
 * LocationManager then supplies or withholds a fix. setUp hosts the update service under its
 * action in the service package so the bind succeeds, and enables the network provider. The fix,
 * idle and retry helpers come from the service-side test.
 */
package com.coloros.weather.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static com.coloros.weather.service.logic.location.AutoGetLocationServiceTest.askedBaidu;
import static com.coloros.weather.service.logic.location.AutoGetLocationServiceTest.idleFor;
import static com.coloros.weather.service.logic.location.AutoGetLocationServiceTest.networkFix;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.coloros.weather.StartApp;
import com.coloros.weather.security.CheckException;
import com.coloros.weather.util.WeatherUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The UI-side locating service: a position goes to the update service's updateLocation. */
@RunWith(RobolectricTestRunner.class)
public class AutoGetLocationServiceTest {
    Application app = RuntimeEnvironment.getApplication();
    LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
    List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // the update service answers the bind as the manifest registers it
        StartApp.hostBoundService(new Intent("com.oppo.weather.action.update_weather")
                .setPackage(WeatherUtils.getServicePackageName()));
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    void start() {
        Intent intent = new Intent().setClass(app, AutoGetLocationService.class);
        // Resolving first proves the manifest registers the service for this explicit intent.
        assertEquals(AutoGetLocationService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        AutoGetLocationService service = Robolectric.buildService(AutoGetLocationService.class, intent).create().get();
        ((AutoGetLocationService.LocalBinder) service.onBind(intent)).getService()
                .startLocation((code, cityId) -> results.add(code + "," + cityId));
        idleFor(Duration.ZERO);
    }

    @Test
    public void positionGoesToTheUpdateService() throws Exception {
        // installed, and the user allowed location
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        start();
        shadowOf(lm).simulateLocation(networkFix("北京市", null));
        // the city reaches updateLocation, whose caller check refuses an app not signed by the maker
        assertThrows(CheckException.class, () -> idleFor(Duration.ZERO));
        // The check throws before the callback runs, so no result is recorded.
        assertEquals("[]", results.toString());
    }

    @Test
    public void failedFixRetriesWithBaiduOnlyInANetLockedRegion() {
        // location not yet allowed by the user: the fix fails at once
        start();
        // Without the permission the callback gets -1,-1 at once, and no listener is left
        // registered with the LocationManager.
        assertEquals("[-1,-1]", results.toString());
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        // Marks the device as region-locked to CN, then starts again.
        ShadowSystemProperties.override("ro.oppo.region.netlock", "CN");
        start();
        // results still holds only the first failure, so the second failure reports no result by
        // then and goes to the Baidu retry instead.
        assertEquals("[-1,-1]", results.toString());
        assertTrue(askedBaidu(lm));
    }
}
