/*
 * Writes cities and their weather through the content provider, shows one city's page in a bare
 * Activity, and checks the page by reading back every visible text and content description.
 * addCity and addWeather fill the attent_city, weather_info and intraday_weather_info tables
 * through cr, so cr must be set before either is called. showPage binds the page, idles the main
 * looper, then measures, lays out and draws the whole page. A recording stub stands in for the
 * bound update service, so a pull-down drag on the page shows up as entries in serviceCalls.
 */
package com.coloros.weather.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.coloros.aidl.ICityActionListener;
import com.coloros.weather.app.aidl.IUpdateWeatherListener;
import com.coloros.weather.app.aidl.IWeatherAppService;
import com.coloros.weather.helper.WeatherDataManager;
import com.coloros.weather.util.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** A city's page in a plain activity, fed from the provider as the update path writes it. */
@RunWith(RobolectricTestRunner.class)
public class CityDetailInfoViewTest {
    /**
     * Prefix of every provider table URI used here; each helper appends a table name such as
     * attent_city.
     */
    static final String BASE = "content://com.oppo.weather.provider.data/";
    static final long HOUR = 3600000L;

    /**
     * Assigned at the start of the test; addCity and addWeather read it, so calling them earlier
     * would throw on a null resolver.
     */
    ContentResolver cr;
    /**
     * Ordered log of calls reaching the fake service, compared as one list at the end of the test.
     */
    final List<String> serviceCalls = new ArrayList<>();

    long addCity(String name, String code, int sort) {
        ContentValues v = new ContentValues();
        v.put("city_name", name);
        v.put("city_code", code);
        v.put("sort", sort);
        v.put("time_zone", "8");
        v.put("update_time", System.currentTimeMillis());
        // The provider returns the new row's URI, whose last segment is the row id; that id is the
        // city_id of the weather rows and the key findCity looks up.
        return Long.parseLong(cr.insert(Uri.parse(BASE + "attent_city"), v).getLastPathSegment());
    }

    /** The columns UpdateWeatherDataHelper.createValues and its intraday rows write. */
    void addWeather(long cityId) {
        Calendar c = Calendar.getInstance();
        // Only the hour is set, so sunrise is today at six o'clock local time, with the minutes
        // and seconds of the current moment.
        c.set(Calendar.HOUR_OF_DAY, 6);
        long sunrise = c.getTimeInMillis();
        // Four daily rows with index 0 as today; day_temp is 25+i and night_temp 15+i, so index 1
        // gives "16 / 26" and index 3 gives "18 / 28" on the coming-days list.
        for (int i = 0; i < 4; i++) {
            ContentValues v = new ContentValues();
            v.put("city_id", cityId);
            v.put("weather_id", 1);
            v.put("day_weather_id", 1);
            v.put("night_weather_id", 2);
            v.put("weather_index", i);
            v.put("date", System.currentTimeMillis() + i * 24 * HOUR);
            v.put("current_temp", "21");
            v.put("real_feel_temp", "23");
            v.put("pressure", "1012");
            v.put("visibility", "8000");
            v.put("avg_pm25", "35");
            v.put("avg_aqi", "75");
            v.put("aqi_level", "良");
            v.put("current_weather", "Sunny");
            v.put("current_wind_direct", "东北风");
            v.put("current_wind_power", "3级");
            v.put("current_humidity", "40");
            v.put("current_uv_desc", "弱");
            v.put("day_weather", "Sunny");
            v.put("day_temp", String.valueOf(25 + i));
            v.put("night_weather", "Cloudy");
            v.put("night_temp", String.valueOf(15 + i));
            v.put("sunrise_time", String.valueOf(sunrise + i * 24 * HOUR));
            // Sunset falls twelve hours after that day's sunrise.
            v.put("sunset_time", String.valueOf(sunrise + (i * 24 + 12) * HOUR));
            cr.insert(Uri.parse(BASE + "weather_info"), v);
        }
        // Twelve hourly rows, from two hours ago to nine hours ahead; the temperature is 30+h, so
        // the 33 checked on the hourly curve comes from h = 3.
        for (int h = -2; h < 10; h++) {
            ContentValues v = new ContentValues();
            v.put("city_id", cityId);
            v.put("forcast_time", System.currentTimeMillis() + h * HOUR);
            v.put("weather_phenomena", 1);
            v.put("temprature", String.valueOf(30 + h));
            v.put("rain_probability", "0");
            cr.insert(Uri.parse(BASE + "intraday_weather_info"), v);
        }
    }

    static CityDetailInfoView showPage(Activity activity, long cityId) {
        // Builds the page in the given activity, tags it with the city found by row id, then
        // rebuilds and binds it; the tag is in place before either call.
        CityDetailInfoView page = new CityDetailInfoView(activity);
        activity.setContentView(page);
        page.setTag(new CityDetailInfoView.ViewTag(WeatherDataManager.getInstance(activity).findCity((int) cityId)));
        page.rebuildViews();
        page.bindWeatherInfo(true, true);
        // Runs work that binding posted to the main looper before the page is measured.
        shadowOf(Looper.getMainLooper()).idle();
        // A fixed 1080 by 4000 pixel box is tall enough to lay out the lower sections too, and
        // drawing into a bitmap also runs the views' draw code.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 4000);
        page.draw(new Canvas(Bitmap.createBitmap(1080, 4000, Bitmap.Config.ARGB_8888)));
        return page;
    }

    /** Every shown text and spoken description under the view. */
    static String shown(View view) {
        // A view that is not VISIBLE adds nothing, and neither do its children, so sections the
        // page hides never reach the checked text.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            // Each text is followed by '|', which lets a check such as "21|" match a text that
            // ends in 21.
            sb.append(((TextView) view).getText()).append('|');
        }
        // Content descriptions are collected too, so spoken labels such as the air quality one can
        // be checked.
        if (view.getContentDescription() != null) {
            sb.append(view.getContentDescription()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    void drag(View view, float fromY, float toY) {
        // One ACTION_DOWN, moves every 60 pixels starting 20 below fromY, then ACTION_UP at toY,
        // all at x = 500; from 100 to 800 that is 12 moves, at 120 through 780.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, fromY, 0));
        for (float y = fromY + 20; y <= toY; y += 60) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 500, toY, 0));
    }

    @Test
    public void pageShowsStoredWeather_emptyCityShowsEmptyState_pullRefreshesThroughService() {
        Application app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        // Shanghai gets no weather rows, so its page must fall back to the empty state.
        long beijing = addCity("北京", "101010100", 0);
        long shanghai = addCity("上海", "101020100", 1);
        addWeather(beijing);
        // Routes the update service's bind intent to the recording stub, so the page's binding
        // reaches it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.oppo.weather.action.update_weather").setPackage(WeatherUtils.getServicePackageName()),
                new ComponentName(app, "com.coloros.weather.update.WeatherAppService"), recordingService());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CityDetailInfoView page = showPage(activity, beijing);
        String text = shown(page);
        // 21 is current_temp, 23 is real_feel_temp, 40 is the humidity, and the 8000 m visibility
        // is shown as 8 km.
        assertTrue(text, text.contains("21|"));                               // temperature
        assertTrue(text, text.contains("Sunny"));                             // condition
        assertTrue(text, text.contains("33\u200e℃"));                          // hourly curve
        assertTrue(text, text.contains("16 / 26\u200e℃") && text.contains("18 / 28\u200e℃")); // coming days
        assertTrue(text, text.contains("Humidity 40%") && text.contains("Northeast wind, level 3")
                && text.contains("Visibility 8 km") && text.contains("Feels like 23℃")); // details
        // The stored average AQI 75 with level "良" shows here as "75, Good".
        assertTrue(text, text.contains("[Air quality, [75, Good]]"));          // air quality

        // A second, fresh activity shows Shanghai, which has no weather rows.
        String empty = shown(showPage(Robolectric.buildActivity(Activity.class).setup().get(), shanghai));
        assertTrue(empty, empty.contains("[No weather information]"));
        assertTrue(empty, !empty.contains("Sunny") && !empty.contains("21|"));

        // Pulls the Beijing page down by 700 pixels, which must trigger a refresh through the
        // service.
        drag(page, 100, 800);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly two calls are expected: the listener registration, then one single-city update
        // for Beijing, with no update of all cities.
        assertEquals("[listener, city " + beijing + "]", serviceCalls.toString());
    }

    /**
     * Records registListener, updateCityWeatherById and updateAllCitiesWeather into serviceCalls;
     * the other methods do nothing, and updateLocation returns null.
     */
    IWeatherAppService.Stub recordingService() {
        return new IWeatherAppService.Stub() {
            public void registListener(IUpdateWeatherListener listener) {
                serviceCalls.add("listener");
            }

            public void unregistListener() {
            }

            public void updateCityWeatherById(long cityId, boolean isAppForeground) {
                serviceCalls.add("city " + cityId);
            }

            public void updateAllCitiesWeather(boolean isAppForeground) {
                serviceCalls.add("all");
            }

            public void updateHotCity(String country, String locale, ICityActionListener listener) {
            }

            public void searchCityOnline(String city, String locale, ICityActionListener listener) {
            }

            public int[] updateLocation(Address address) {
                return null;
            }

            public void updateIfShowLocaleCity(boolean flag) {
            }
        };
    }
}
