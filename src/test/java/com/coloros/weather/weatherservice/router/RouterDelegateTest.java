/*
 * Robolectric test that gets a RouterDelegate through getInstance for the test application, checks
 * that it reports no active remote service, and then checks the package from
 * WeatherUtils.getServicePackage() and the authority of LocationUris.getAttentCityUri() against
 * fixed expected strings.
 */
package com.coloros.weather.weatherservice.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.coloros.weather.citycontract.LocationUris;
import com.coloros.weather.service.util2.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouterDelegateTest {
    @Test
    public void localMode_ownPackageAndProviderAuthority() {
        RouterDelegate router = RouterDelegate.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(router.isRemoteServiceActive());
        assertEquals("com.coloros.weather", WeatherUtils.getServicePackage());
        assertEquals("com.oppo.weather.provider.data", LocationUris.getAttentCityUri().getAuthority());
    }
}
