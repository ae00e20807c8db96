package com.coloros.weather.service.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherProviderTest {
    static final String BASE = "content://com.oppo.weather.provider.data/";
    ContentResolver cr;

    @Before
    public void setUp() {
        cr = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void hotCities() {
        Cursor c = cr.query(Uri.parse(BASE + "hot_city"), null, null, null, "sort ASC");
        assertNotNull(c);
        c.moveToFirst();
        assertEquals("101010100", c.getString(c.getColumnIndex("city_code")));
        c.close();
    }
}
