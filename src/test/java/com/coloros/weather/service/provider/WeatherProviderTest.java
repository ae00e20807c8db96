package com.coloros.weather.service.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Calls the provider the manifest registers, as another app does, through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class WeatherProviderTest {
    static final String BASE = "content://com.oppo.weather.provider.data/";
    Context context;
    ContentResolver cr;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        cr = context.getContentResolver();
    }

    static Uri uri(String path) {
        return Uri.parse(BASE + path);
    }

    /**
     * Checks that the returned URI is attent_city/<id> and parses the id from its second path
     * segment; a URI without that segment makes get(1) throw.
     */
    long addCity(String name, String code, int sort) {
        ContentValues v = new ContentValues();
        v.put("city_name", name);
        v.put("city_code", code);
        v.put("sort", sort);
        Uri u = cr.insert(uri("attent_city"), v);
        assertEquals("attent_city", u.getPathSegments().get(0));
        return Long.parseLong(u.getPathSegments().get(1));
    }

    /**
     * Joins the column's values with commas in cursor order: no rows give "", and three rows 0, 1,
     * 2 give "0,1,2". The varargs are the selection arguments.
     */
    String column(Uri u, String col, String selection, String order, String... args) {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = cr.query(u, new String[]{col}, selection, args, order)) {
            while (c.moveToNext()) {
                sb.append(sb.length() > 0 ? "," : "").append(c.getString(0));
            }
        }
        return sb.toString();
    }

    void addWeather(long cityId, int index) {
        ContentValues v = new ContentValues();
        v.put("city_id", cityId);
        v.put("weather_index", index);
        // date is 1000 ms per index and day_temp is "2" plus the index, so index 1 gives date 1000
        // and day_temp "21".
        v.put("date", 1000L * index);
        v.put("day_temp", "2" + index);
        cr.insert(uri("weather_info"), v);
    }

    @Test
    public void attendedCities_addListMoveMarkCurrentDelete() {
        long bj = addCity("Beijing", "101010100", 0);
        long sh = addCity("Shanghai", "101020100", 1);
        long gz = addCity("Guangzhou", "101280101", 2);
        assertEquals("Beijing,Shanghai,Guangzhou", column(uri("attent_city"), "city_name", null, "sort ASC"));

        // The path attent_city/<id>/2/0 moves Guangzhou from sort 2 to sort 0, and the other two
        // shift down one place.
        cr.update(uri("attent_city/" + gz + "/2/0"), null, null, null);
        assertEquals("Guangzhou,Beijing,Shanghai", column(uri("attent_city"), "city_name", null, "sort ASC"));
        // Asking again with 0/0, the same position twice, returns -1.
        assertEquals(-1, cr.update(uri("attent_city/" + gz + "/0/0"), null, null, null));

        // Two cities are marked current one after the other; only the last, Beijing, keeps
        // current=1.
        cr.update(uri("attent_city/current_city/" + sh), null, null, null);
        cr.update(uri("attent_city/current_city/" + bj), null, null, null);
        assertEquals("Beijing", column(uri("attent_city"), "city_name", "current=1", null));

        addWeather(bj, 0);
        addWeather(sh, 0);
        // Deleting by id also renumbers the remaining cities' sort values to close the gap, giving
        // 0 and 1.
        assertEquals(1, cr.delete(uri("attent_city/" + bj), null, null));
        assertEquals("Guangzhou,Shanghai", column(uri("attent_city"), "city_name", null, "sort ASC"));
        assertEquals("0,1", column(uri("attent_city"), "sort", null, "sort ASC"));
        // the deleted city's weather rows go with it, the others stay
        assertEquals("", column(uri("weather_info/" + bj), "city_id", null, null));
        assertEquals("" + sh, column(uri("weather_info"), "city_id", null, null));
    }

    @Test
    public void attentCityV2_deleteKeepsItsSelection() {
        addCity("Beijing", "101010100", 0);
        // This row has sort -1 but no location set, so the v2 selection, which needs both, leaves
        // it in place.
        addCity("Located", "101020100", -1);
        // addCity sets only name, code and sort, so Hidden gets location=1 through an update by
        // its id.
        cr.update(uri("attent_city/" + addCity("Hidden", "", -1)), locationOne(), null, null);
        assertEquals(1, cr.delete(uri("attent_city_v2"), "location=1 and sort=-1", null));
        assertEquals("Beijing,Located", column(uri("attent_city"), "city_name", null, "_id ASC"));
    }

    static ContentValues locationOne() {
        ContentValues v = new ContentValues();
        v.put("location", 1);
        return v;
    }

    @Test
    public void weatherRows_writeAndReadBack() {
        long city = addCity("Shenzhen", "101280601", 0);
        addWeather(city, 1);
        addWeather(city, 0);
        // Index 1 was inserted first, yet ordering by date returns index 0's "20" before "21".
        assertEquals("20,21", column(uri("weather_info/" + city), "day_temp", null, "date ASC"));

        // an update that matches no row inserts it
        ContentValues v = new ContentValues();
        v.put("city_id", city);
        v.put("weather_index", 2);
        v.put("day_temp", "22");
        // The row this creates has no date, so the read below orders by weather_index instead.
        cr.update(uri("weather_info"), v, "city_id=? and weather_index=?", new String[]{"" + city, "2"});
        assertEquals("20,21,22", column(uri("weather_info/" + city), "day_temp", null, "weather_index ASC"));

        ContentValues h = new ContentValues();
        h.put("city_id", city);
        h.put("forcast_time", 3600000L);
        h.put("temprature", "21.6");
        // The insert returns a URI under the provider's authority whose first path segment is the
        // table name.
        Uri row = cr.insert(uri("intraday_weather_info"), h);
        assertEquals("com.oppo.weather.provider.data", row.getAuthority());
        assertEquals("intraday_weather_info", row.getPathSegments().get(0));
        h.put("temprature", "19");
        // The read expects the single value "19", so updating the same city and forcast_time
        // rewrote the row instead of adding a second one.
        cr.update(uri("intraday_weather_info"), h, "city_id = ? AND forcast_time = ?", new String[]{"" + city, "3600000"});
        assertEquals("19", column(uri("intraday_weather_info"), "temprature", "city_id=?", null, "" + city));

        // extra_life_info accepts empty values and still returns a row URI.
        Uri life = cr.insert(uri("extra_life_info"), new ContentValues());
        assertEquals("extra_life_info", life.getPathSegments().get(0));
    }

    @Test
    public void weatherWarn_readsTheWarningsOfWeatherRows() {
        long city = addCity("Wuhan", "101200101", 0);
        // Three rows: two carry the same warning and one carries "None". weather_warn yields one
        // row, so "None" is left out and the repeated warning appears once.
        for (int i = 0; i < 3; i++) {
            ContentValues v = new ContentValues();
            v.put("city_id", city);
            v.put("warn_weather", i < 2 ? "Rainstorm blue" : "None");
            v.put("detail_warn_weather", "Heavy rain expected");
            cr.insert(uri("weather_info"), v);
        }
        // weather_warn filters on attent_city_id, not on city_id as weather_info does.
        try (Cursor c = cr.query(uri("weather_warn"), new String[]{"warn_title", "warn_content", "warn_source"},
                "attent_city_id=?", new String[]{"" + city}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Rainstorm blue|Heavy rain expected", c.getString(0) + "|" + c.getString(1));
        }
    }

    @Test
    public void cityLookup_byIdAndByCode() {
        // area/<n> looks up by row id and area/<code>/city_code by city code; an unknown code
        // returns no rows, hence "".
        assertEquals("Shanghai", column(uri("area/2"), "city_name_en", null, null));
        assertEquals("London", column(uri("area/328328/city_code"), "city_name_en", null, null));
        assertEquals("0", column(uri("area/328328/city_code"), "city_inchina", null, null));
        assertEquals("", column(uri("area/999999/city_code"), "city_name", null, null));
    }

    @Test
    public void hotCities() {
        // Passing codes as the message prints the whole list when either end does not match.
        String codes = column(uri("hot_city"), "city_code", null, "sort ASC");
        assertTrue(codes, codes.startsWith("101010100,101020100,"));
        assertTrue(codes, codes.endsWith(",349727"));
    }

    @Test
    public void settings_writeAndRead() {
        // Both switches read 1 on a fresh database. Writing weather_alert=false turns
        // weatherAlertSwitch to -1, not 0, while weatherTemperSign stays 1.
        assertEquals("1,1", settings());
        ContentValues v = new ContentValues();
        v.put("weather_alert", false);
        assertEquals(1, cr.update(uri("setting_sharepreference"), v, null, null));
        assertEquals("-1,1", settings());
    }

    String settings() {
        try (Cursor c = cr.query(uri("setting_sharepreference"), null, null, null, null)) {
            c.moveToFirst();
            return c.getInt(c.getColumnIndex("weatherAlertSwitch")) + "," + c.getInt(c.getColumnIndex("weatherTemperSign"));
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void getType_unknownUri() {
        // A path the provider does not know makes getType throw IllegalArgumentException, which
        // the annotation expects.
        cr.getType(uri("no_such_table"));
    }

    @Test
    public void databaseHelper_recopiesUndersizedFile() throws Exception {
        // Overwrites weather.db with 16 zero bytes. openDatabase must replace it with the bundled
        // database, shown by area then holding more than five rows.
        File db = context.getDatabasePath("weather.db");
        try (FileOutputStream out = new FileOutputStream(db)) {
            out.write(new byte[16]);
        }
        SQLiteDatabase d = new DatabaseHelper(context, 44).openDatabase();
        assertNotNull(d);
        try (Cursor c = d.rawQuery("select count(*) from area", null)) {
            c.moveToFirst();
            assertTrue(c.getInt(0) > 5);
        }
        d.close();
    }

    @Test
    public void databaseHelper_newVersionKeepsCitiesStillInArea() {
        addCity("Beijing", "101010100", 0);
        addCity("Gone", "000000000", 1);
        // Opening at version 45 over the existing database drops the followed city whose code is
        // missing from area and keeps Beijing. It sets the version to 45 and leaves the
        // weather_delete and intraday_weather_info tables present.
        SQLiteDatabase d = new DatabaseHelper(context, 45).openDatabase();
        try (Cursor c = d.rawQuery("select city_code from attent_city", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("101010100", c.getString(0));
        }
        assertEquals(45, d.getVersion());
        try (Cursor c = d.rawQuery("select name from sqlite_master where name in ('weather_delete','intraday_weather_info')", null)) {
            assertEquals(2, c.getCount());
        }
        d.close();
    }
}
