/*
 * Robolectric tests of the main weather screen at 360×640 dp and xhdpi, which is 720×1280 px. A
 * WeatherServerStub is started once per class and supplies downloaded weather. Before each test
 * the app's singletons are reset and the sync flag is set, so no data sync runs. Cities are
 * written to the provider and their weather is fetched by the download service, which the tests
 * wait on through its completion broadcast. The activity is then launched through StartApp, and
 * the tests check the pager page, the title bar text, the selected dot and the animation scene.
 */
package com.coloros.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.coloros.weather.helper.WeatherDataManager;
import com.coloros.weather.service.logic.update.data.UpdateWeatherService;
import com.coloros.weather.service.provider.contract.AttentCityContract;
import com.coloros.weather.stub.WeatherServerStub;
import com.coloros.weather.ui.animation.WeatherAnimationView;
import com.coloros.weather.ui.animation.scene.Scene;
import com.coloros.weather.ui.widget.ScrollOverViewPager;
import com.coloros.weather.ui.widget.WeatherTitleBar;
import com.coloros.weather.util.WeatherUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's jobs, through the launcher activity as StartApp hosts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OppoMainActivityTest {
    /**
     * Static so that one server serves every test in the class, from BeforeClass to AfterClass.
     */
    static WeatherServerStub server;
    final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new WeatherServerStub();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A new process: the app's singletons start empty. */
    @Before
    public void freshProcess() {
        StartApp.freshProcess();
        UpdateWeatherService.unregisterListener();
        // the cities below stand for an earlier run's, whose start already ran the data sync
        WeatherUtils.saveAppSyncDataState(app, true);
    }

    long addCity(int areaId, String name, String code) {
        // Using the area id as the sort makes cities list in area-id order.
        return addCity(areaId, name, code, areaId);
    }

    long addCity(int areaId, String name, String code, int sort) {
        ContentValues v = new ContentValues();
        v.put("sort", sort);
        v.put("city_id", areaId);
        v.put("city_name", name);
        v.put("city_code", code);
        v.put("time_zone", "8");
        // Returns the provider row id, which download and warning intents take as city_id.
        return ContentUris.parseId(app.getContentResolver().insert(AttentCityContract.attentCityUri, v));
    }

    /** Downloads every attended city's weather from the stand-in, as the update service does. */
    void downloadAll(long cityId) throws Exception {
        app.startService(new Intent("com.oppo.weather.download_weatherinfo").setPackage(app.getPackageName())
                .putExtra("city_id", cityId).putExtra("update_all", true));
        // Up to 600 rounds of idling plus a 50 ms sleep, about 30 seconds of sleep in all, before
        // the test fails.
        for (int i = 0; i < 600; i++) {
            StartApp.idle();
            // Every broadcast recorded so far is scanned, so a completion sent earlier in the same
            // test also ends the wait.
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if ("com.oppo.weather.action.updatecomplete".equals(sent.getAction())) {
                    // One more idle after the completion runs the main-thread work queued with it.
                    StartApp.idle();
                    return;
                }
            }
            Thread.sleep(50);
        }
        fail("no weather for " + cityId);
    }

    Activity launch() throws Exception {
        return StartApp.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    static ScrollOverViewPager pager(Activity a) {
        return a.findViewById(R.id.city_pager);
    }

    static String title(Activity a) {
        return ((TextView) ((WeatherTitleBar) a.findViewById(R.id.weather_title_bar)).getChildAt(0)).getText().toString();
    }

    static int dot(Activity a) {
        View dots = ((WeatherTitleBar) a.findViewById(R.id.weather_title_bar)).getChildAt(1);
        // Reads the dot indicator's private selectedIndex field by reflection.
        return (Integer) ReflectionHelpers.getField(dots, "selectedIndex");
    }

    static Scene scene(Activity a) {
        return ((WeatherAnimationView) a.findViewById(R.id.weather_animation)).getCurrentScene();
    }

    static void drag(Activity a, float x0, float y0, float x1, float y1) throws Exception {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Ten evenly spaced moves 10 ms apart, then the up at 110 ms; coordinates are window
        // pixels, so 600 to 100 crosses most of the 720 px width.
        for (int i = 1; i <= 10; i++) {
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
        StartApp.idle();
    }

    @Test
    public void twoCities_firstPageShown_swipeShowsSecond() throws Exception {
        long beijing = addCity(1, "北京", "101010100");
        addCity(2, "上海", "101020100");
        downloadAll(beijing);
        Activity a = launch();
        assertEquals(2, pager(a).getChildCount());
        assertEquals(0, pager(a).getCurrentItem());
        assertEquals("北京", title(a));
        assertEquals(0, dot(a));
        Scene scene = scene(a);
        // The failure message prints the first page's whole text.
        assertTrue(StartApp.texts(pager(a).getChildAt(0)).toString(), StartApp.texts(pager(a).getChildAt(0)).contains("10"));

        drag(a, 600, 400, 100, 400);
        assertEquals(1, pager(a).getCurrentItem());
        assertEquals("上海", title(a));
        assertEquals(1, dot(a));
        // Moving to another page replaces the animation's Scene object.
        assertNotSame(scene, scene(a));
    }

    @Test
    public void noCities_emptyPagerNoTitleNoScene_cityListStillOpens() throws Exception {
        Activity a = launch();
        android.content.ComponentName widget = new android.content.ComponentName(app,
                com.coloros.weather.external.ExternalWeatherWidgetService.class);
        // Polls up to 100 times, 20 ms apart, for state 1, which is
        // PackageManager.COMPONENT_ENABLED_STATE_ENABLED.
        for (int i = 0; i < 100 && app.getPackageManager().getComponentEnabledSetting(widget) != 1; i++) {
            Thread.sleep(20); // the start check runs on the init service's own thread
        }
        assertEquals("widget service on", 1, app.getPackageManager().getComponentEnabledSetting(widget));
        assertEquals(0, pager(a).getChildCount());
        assertEquals("", title(a));
        assertNull(scene(a));
        ((android.view.ViewGroup) a.findViewById(R.id.city_manager_button)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.city_manager_layout).getVisibility());
    }

    @Test
    public void pullToRefresh_reachesTheUpdateService() throws Exception {
        long beijing = addCity(1, "北京", "101010100");
        downloadAll(beijing);
        Activity a = launch();
        try {
            // A 600 px downward drag from near the top pulls the page to refresh; the update
            // service's CheckException must propagate out of dispatch, so returning normally fails
            // the test.
            drag(a, 300, 300, 300, 900);
            fail("the update service's caller check was not reached");
        } catch (com.coloros.weather.security.CheckException refusedUnsignedCaller) {
            // the service took the call and its caller check, which stays in force, refused it
        }
    }

    @Test
    public void warningNotification_opensOnItsCity() throws Exception {
        // Launched before any city exists; the two-page pager afterwards shows that the open
        // activity picks up the download.
        Activity first = launch();
        long beijing = addCity(1, "北京", "101010100");
        addCity(2, "上海", "101020100");
        downloadAll(beijing);
        assertEquals(2, pager(first).getChildCount());
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // The saved intent behind the one notification's content intent is launched as is.
        Intent warning = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();

        Activity a = StartApp.launch(warning);
        assertEquals(1, pager(a).getCurrentItem());
        assertEquals("上海", title(a));
        // Opening on the warning removes the notification.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void cityListChange_keepsTheCityShown_unknownWarningCityShowsTheFirst() throws Exception {
        addCity(1, "北京", "101010100", 1);
        long shanghai = addCity(2, "上海", "101020100", 2);
        Activity a = StartApp.launch(new Intent("com.oppo.action.oppoWeather")
                .putExtra("warn_weather", true).putExtra("city_id", shanghai));
        assertEquals("上海", title(a));
        // Sort 0 puts Guangzhou ahead of both cities once the change notification reloads the
        // list.
        addCity(3, "广州", "101280101", 0);
        // as the city add screen tells of a new city
        app.getContentResolver().notifyChange(AttentCityContract.attentCityUri, null);
        StartApp.idle();
        assertEquals(3, pager(a).getChildCount());
        // Shanghai moves from page 1 to page 2, and the pager follows it, so the shown city stays
        // the same.
        assertEquals(2, pager(a).getCurrentItem());
        assertEquals("上海", title(a));

        Activity b = StartApp.launch(new Intent("com.oppo.action.oppoWeather")
                .putExtra("warn_weather", true).putExtra("city_id", 99L));
        assertEquals(0, pager(b).getCurrentItem());
        assertEquals("广州", title(b));
    }

    @Test
    public void cityAddAnswer_showsTheCityItNames() throws Exception {
        addCity(1, "北京", "101010100");
        Activity a = launch();
        a.findViewById(R.id.city_manager_add).performClick();
        // the add screen saves the city and names it by its code
        addCity(2, "上海", "101020100");
        WeatherDataManager.getInstance(app).setCityCode("101020100", true);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("need_update", false));
        assertEquals("上海", title(a));
    }
}
