package com.coloros.weather.citydb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.coloros.weather.helper.LocalCityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The UI's city helper, in local mode, writes the columns it names into the shipped attent_city table. */
@RunWith(RobolectricTestRunner.class)
public class CityDataHelperTest {
    @Test
    public void addCity_onceByCode_thenLocationPlaceholderGoesFirst() {
        Context context = RuntimeEnvironment.getApplication();
        CityDataHelper helper = new CityDataHelper(context);
        LocalCityInfo city = new LocalCityInfo();
        city.setCityName("London");
        city.setLocationKey("328328");
        city.setLocalLanguage("en_gb");
        long id = helper.addCity(city);
        assertTrue(id > 0);
        // Adding a city with the same location key again returns the existing row id and inserts
        // nothing.
        assertEquals(id, helper.addCity(city));

        assertTrue(helper.ensureLocationCity());
        // The placeholder row is inserted later, so it has the larger id, yet it sorts first.
        assertTrue(helper.getLocationCityId() > id);
        // Both rows count, London and the placeholder.
        assertEquals(2, helper.getCityCount(true));
        // placeholder at sort 0, London moved down to 1
        assertEquals(1, helper.getMaxSort());
    }
}
