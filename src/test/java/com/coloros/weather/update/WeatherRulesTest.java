/*
 * Checks the parsing of both forecast formats by WeatherDownloader.parseWeather, the weather-type
 * fallback of UpdateWeatherDataHelper, WeatherAppService's refresh limit and its hot-city and
 * search replies, and UpdateWeatherManager's error results. parse feeds JSON as a UTF-8 stream,
 * with a fixed city code and a given time zone string; chinaDay and accuDay each build one day
 * entry. The last test downloads three cities from a local server stub, then makes the stub fail
 * in two ways and checks that the stored rows are kept.
 */
package com.coloros.weather.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Binder;

import com.coloros.aidl.CityInfo;
import com.coloros.weather.service.logic.update.data.UpdateWeatherDataHelper;
import com.coloros.weather.service.logic.update.data.UpdateWeatherManager;
import com.coloros.weather.service.logic.weather.DayWeather;
import com.coloros.weather.service.model.DetailList;
import com.coloros.weather.service.provider.contract.AttentCityContract;
import com.coloros.weather.service.provider.contract.WeatherInfoContract;
import com.coloros.weather.stub.WeatherServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/** Parse rules of both forecast sources, the refresh rule and the download's error paths. */
@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {
    Application app = RuntimeEnvironment.getApplication();

    static List<DayWeather> parse(boolean china, String json, String zone) {
        // Every parse uses the same city code "328328", with the source chosen by china.
        return WeatherDownloader.parseWeather("328328", china, new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), zone);
    }

    static String chinaDay(String date) {
        // Written with single quotes, which the callers turn into double quotes before parsing;
        // the date and the sunrise time are joined into one timestamp.
        return "{'date':'" + date + "','day_weather':'晴','day_temp':'12','night_weather':'多云','night_temp':'2',"
                + "'sunrise':'06:30:00','sunset':'18:10:00'}";
    }

    @Test
    public void chinaParseRules() throws Exception {
        String days = "'days':[" + chinaDay("20240301") + "," + chinaDay("20240302") + "," + chinaDay("20240303") + "]";
        String hours = "'hours':[{'time':'2024-03-01 08:00:00','temp':'3','weather':'晴','pcpratio':'20'}]";
        // The quote swap runs over the whole string, which works because no value contains an
        // apostrophe.
        List<DayWeather> list = parse(true, ("{'info':{" + days + ",'current':{'weather':'阴','temp':'9','body_temp':'7'},"
                + "'warn':{'warn_name':'大风','warn_text':'大风蓝色预警'}," + hours + "}}").replace('\'', '"'), "8");
        assertEquals(3, list.size());
        // The expected times are built in the JVM's default zone and compared as decimal
        // millisecond strings, because DayWeather keeps them as text.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.US);
        DayWeather first = list.get(0);
        assertEquals("" + format.parse("20240301 00:00:00").getTime(), first.date);
        assertEquals("" + format.parse("20240301 06:30:00").getTime(), first.sunriseTime);
        assertEquals("12", first.dayTemp);
        assertEquals("多云", first.nightWeather);
        // current conditions and the warning go on the first day only
        assertEquals("阴", first.currentWeather);
        assertEquals("7", first.realFeelTemp);
        assertEquals("大风", first.warnWeather);
        assertEquals("大风蓝色预警", first.detailWarnWeather);
        assertNull(list.get(1).currentTemp);
        DetailList.DetailItem hour = first.intradayDetails.items.get(0);
        // An hour item packs the hour's time in key, the temperature in value, the condition in
        // unit and the rain chance in iconUrl.
        assertEquals("2024-03-01 08:00:00/3/晴/20", hour.key + "/" + hour.value + "/" + hour.unit + "/" + hour.iconUrl);
        assertNull(list.get(1).intradayDetails);

        // without current conditions the days are still kept; hours need more than two days
        list = parse(true, ("{'info':{'days':[" + chinaDay("20240301") + "," + chinaDay("20240302") + "]," + hours + "}}")
                .replace('\'', '"'), "8");
        assertEquals(2, list.size());
        assertNull(list.get(0).currentWeather);
        assertNull(list.get(0).intradayDetails);
    }

    static String accuDay(long epochSeconds, double max, int icon) {
        // Every day has a minimum of 32 °F (0 °C), a night icon of 35 and one pollen value of
        // 12.5; only the date, the maximum and the day icon vary.
        return "{\"EpochDate\":" + epochSeconds + ",\"Temperature\":{\"Maximum\":{\"Value\":" + max
                + "},\"Minimum\":{\"Value\":32}},\"Day\":{\"Icon\":" + icon + ",\"IconPhrase\":\"Showers\",\"RainProbability\":40},"
                + "\"Night\":{\"Icon\":35,\"IconPhrase\":\"Cloudy\"},\"AirAndPollen\":[{\"Value\":12.5}]}";
    }

    @Test
    public void overseasParseRules() {
        long today = System.currentTimeMillis() / 1000;
        // Yesterday, then an entry with no EpochDate, then eleven days from today; today's entry
        // uses icon 99 and the rest use 12.
        StringBuilder json = new StringBuilder("{\"DailyForecasts\":[" + accuDay(today - 86400, 50, 1) + ",{\"Temperature\":{}}");
        for (int i = 0; i < 11; i++) {
            json.append(',').append(accuDay(today + i * 86400L, 50 + i, i == 0 ? 99 : 12));
        }
        List<DayWeather> list = parse(false, json + "]}", "0");
        // yesterday and a day with no date are dropped, and at most nine days are kept
        assertEquals(9, list.size());
        DayWeather first = list.get(0);
        // Epoch seconds with "000" appended are the millisecond date string.
        assertEquals(today + "000", first.date);
        // Fahrenheit to Celsius, rounded
        assertEquals("10", first.dayTemp);
        assertEquals("0", first.nightTemp);
        assertEquals("11", list.get(1).dayTemp);
        assertEquals("Showers", first.dayWeather);
        assertEquals("Cloudy", first.nightWeather);
        assertEquals("40", first.rainProbability);
        // The pollen value 12.5 rounds up to 13.
        assertEquals("13", first.avgAqi);
        // icons map to local weather types; one outside 0..44 maps as 0
        assertEquals(8, list.get(1).dayWeatherId);
        assertEquals(0, first.dayWeatherId);
        // no current conditions were had: the current weather is type 0, as a number
        assertEquals("0", first.currentWeather);
        assertNull(first.currentTemp);
    }

    @Test
    public void unknownDayWeatherWithNoCurrentWeatherSavesTheDefaultType() {
        // With no current name and an unknown day name, the helper returns type 1.
        assertEquals(1, new UpdateWeatherDataHelper(app).getWeatherIdFromNames(new String[]{null, "xyz"}));
    }

    @Test
    public void refreshAtMostOnceAnHourUnlessTheAppAsksInForeground() {
        WeatherAppService service = Robolectric.buildService(WeatherAppService.class).create().get();
        // For a caller named as another package, a 30-minute span is refused whatever the
        // foreground flag, and a 60-minute span is allowed.
        shadowOf(app.getPackageManager()).setNameForUid(Binder.getCallingUid(), "com.example.widget");
        assertFalse(service.isRefreshAllowed(30 * 60000L, false));
        assertFalse(service.isRefreshAllowed(30 * 60000L, true));
        assertTrue(service.isRefreshAllowed(60 * 60000L, false));
        // For a caller named as the app's own package, the foreground flag lets the 30-minute span
        // through; without the flag it is still refused.
        shadowOf(app.getPackageManager()).setNameForUid(Binder.getCallingUid(), "com.coloros.weather");
        assertTrue(service.isRefreshAllowed(30 * 60000L, true));
        assertFalse(service.isRefreshAllowed(30 * 60000L, false));
    }

    @Test
    public void hotCitiesAndSearchBehindTheCallerCheck() {
        WeatherAppService service = Robolectric.buildService(WeatherAppService.class).create().get();
        WeatherUpdateJobsTest.Recorder recorder = new WeatherUpdateJobsTest.Recorder();
        // The hot list has nine cities; the eighth carries the same code the parse tests use.
        service.sendHotCities(recorder);
        assertEquals(9, recorder.cities.size());
        assertEquals("328328", recorder.cities.get(7).getCityCode());
        // Each search replaces recorder.cities: "Lon" matches only one city, with its local name,
        // Taiwan name and id 14.
        service.sendSearchResult("Lon", recorder);
        assertEquals(1, recorder.cities.size());
        CityInfo london = recorder.cities.get(0);
        assertEquals("伦敦/倫敦/14", london.getCityNameLocal() + "/" + london.getCityNameTw() + "/" + london.getCityId());
        service.sendSearchResult("shang", recorder);
        assertEquals("101020100", recorder.cities.get(0).getCityCode());
        // A blank query answers with an empty list rather than leaving the previous result.
        service.sendSearchResult(" ", recorder);
        assertEquals(0, recorder.cities.size());
    }

    int rows(long cityId) {
        try (Cursor c = app.getContentResolver().query(WeatherInfoContract.weatherInfoUri, null, "city_id = ?", new String[]{"" + cityId}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void failedDownloadsKeepTheStoredForecast() throws Exception {
        // The stub starts serving when constructed and is stopped in finally, so a failing
        // assertion does not leave it running.
        WeatherServerStub server = new WeatherServerStub();
        try {
            long[] ids = new long[3];
            // Each triple is the area id, the city code and the time zone; the third code is one
            // the stub does not serve.
            String[][] cities = {{"1", "101010100", "8"}, {"14", "328328", "0"}, {"12", "101340101", "8"}};
            for (int i = 0; i < 3; i++) {
                ContentValues v = new ContentValues();
                v.put("city_id", cities[i][0]);
                v.put("city_code", cities[i][1]);
                v.put("time_zone", cities[i][2]);
                ids[i] = ContentUris.parseId(app.getContentResolver().insert(AttentCityContract.attentCityUri, v));
            }
            UpdateWeatherManager manager = new UpdateWeatherManager(app, -1);
            // Both sources succeed first, leaving 7 China rows and 9 overseas rows that the later
            // failures must not touch.
            assertEquals(1, manager.updateWeather(ids[0]));
            assertEquals(1, manager.updateWeather(ids[1]));
            // a city the server does not hold
            assertEquals(-1, manager.updateWeather(ids[2]));
            assertEquals(0, rows(ids[2]));
            // a server error, then a body that does not parse, for both sources
            server.setFailStatus(500);
            assertEquals(-1, manager.updateWeather(ids[0]));
            assertEquals(-1, manager.updateWeather(ids[1]));
            server.setFailStatus(0);
            server.setBrokenBody(true);
            assertEquals(-1, manager.updateWeather(ids[0]));
            assertEquals(-1, manager.updateWeather(ids[1]));
            // The row counts written by the first downloads survive both kinds of failure.
            assertEquals(7, rows(ids[0]));
            assertEquals(9, rows(ids[1]));
        } finally {
            server.stop();
        }
    }
}
