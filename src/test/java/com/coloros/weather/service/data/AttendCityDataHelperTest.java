/*
 * Drives AttendCityDataHelper against the app's own content provider under Robolectric. Cities go
 * in through insertCity with a sort value and a located flag, and are then read back through the
 * helper's current-city, updated-flag and weather queries. Each test builds its rows with add, so
 * every id comes from the provider's insert.
 */
package com.coloros.weather.service.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.coloros.weather.service.model.WeatherDetail;
import com.coloros.weather.service.provider.contract.WeatherInfoContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The service-side city helper, over the provider URIs that AttendUriHolder builds. */
@RunWith(RobolectricTestRunner.class)
public class AttendCityDataHelperTest {
    AttendCityDataHelper helper = new AttendCityDataHelper(RuntimeEnvironment.getApplication());

    /**
     * Sets only city_code and sort, passes located straight to insertCity, and returns the id it
     * hands back.
     */
    long add(String code, int sort, boolean located) {
        ContentValues v = new ContentValues();
        v.put("city_code", code);
        v.put("sort", sort);
        return helper.insertCity(v, located);
    }

    @Test
    public void currentCityFallsBackToFirstLocalCity() {
        // No current city is stored yet. getCurrentCityId skips the located row, even though it
        // sorts first, and returns the non-located one.
        add("101010100", 1, true);
        long local = add("101020100", 2, false);
        assertEquals(local, helper.getCurrentCityId());
        // the fallback was stored as the current city
        assertEquals(1, helper.getCityById((int) local).getRank());
    }

    @Test
    public void updatedFlagAndWeatherByCity() {
        long a = add("101280101", 0, false);
        long b = add("101280601", 1, false);
        helper.setUpdated(b, true);
        assertTrue(helper.isUpdated(b));
        assertFalse(helper.isUpdated(a));

        // The weather row is written straight through the helper's resolver, not through a helper
        // method, so getAllWeather has to find it by city_id alone.
        ContentValues w = new ContentValues();
        w.put("city_id", b);
        w.put("date", 5L);
        helper.resolver.insert(WeatherInfoContract.weatherInfoUri, w);
        List<WeatherDetail> all = helper.getAllWeather();
        assertEquals(1, all.size());
        // the row's city_id is what attachWeather matches cities by
        assertEquals(b, all.get(0).getCityId());
    }
}
