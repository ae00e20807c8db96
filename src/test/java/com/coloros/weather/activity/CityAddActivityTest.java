/*
 * Drives the city add screen the way a user reaches it. open builds the main screen once, taps its
 * city manager and add buttons, builds the activity that the started-for-result intent resolves
 * to, and waits for the hot-city grid. The update service's bind is answered by a stub that passes
 * hot-city and search requests to a real WeatherAppService's private senders through reflection,
 * bypassing its caller check. The stub records each online search term in asked. backToMainScreen
 * hands the result to the main screen, and attended reads the table to show what a pick added.
 * Because the screen queries on worker threads, await mixes short sleeps with main-looper time.
 */
package com.coloros.weather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.location.Address;
import android.os.Handler;
import android.view.inputmethod.EditorInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvofen.support.widget.ColorSearchView;
import com.calvofen.support.widget.ColorSearchViewDownUpAnim;
import com.coloros.aidl.ICityActionListener;
import com.coloros.weather.OppoMainActivity;
import com.coloros.weather.R;
import com.coloros.weather.StartApp;
import com.coloros.weather.app.aidl.IUpdateWeatherListener;
import com.coloros.weather.app.aidl.IWeatherAppService;
import com.coloros.weather.update.WeatherAppService;
import com.coloros.weather.util.WeatherUtils;
import com.coloros.weather.citydata.WeatherCompatUtils;
import com.coloros.weather.service.provider.contract.AttentCityContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The city add screen's jobs, opened from the main screen, on the bundled city database. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CityAddActivityTest {
    Application app;
    /**
     * Kept across open calls within a test, so a second open returns to the same main screen and
     * its state.
     */
    Activity main;
    /**
     * Intent of the last activity the main screen started for a result. The result is later handed
     * back under it.
     */
    Intent opened;
    CityAddActivity activity;
    /**
     * Search terms the stub passed to the service online, in the order they were asked.
     */
    List<String> asked = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StartApp.freshProcess();
        // Clears the compat flag so each test reads the service info again, which the version test
        // relies on after installing a newer service.
        ReflectionHelpers.setStaticField(WeatherCompatUtils.class, "sInitialized", false);
        // the update service answers hot cities and searches from behind its caller check
        WeatherAppService service = Robolectric.buildService(WeatherAppService.class).create().get();
        Intent bind = new Intent("com.oppo.weather.action.update_weather").setPackage(WeatherUtils.getServicePackageName());
        // Any bind for the update action in the package WeatherUtils names is answered with the
        // stub below instead of the service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, WeatherAppService.class), behindTheCheck(service));
    }

    /**
     * Only updateHotCity and searchCityOnline do work, and both call the real service's private
     * senders by reflection with the caller's listener. The other methods do nothing, and
     * updateLocation returns null.
     */
    IWeatherAppService.Stub behindTheCheck(final WeatherAppService service) {
        return new IWeatherAppService.Stub() {
            public void registListener(IUpdateWeatherListener listener) {}
            public void unregistListener() {}
            public void updateCityWeatherById(long cityId, boolean isAppForeground) {}
            public void updateAllCitiesWeather(boolean isAppForeground) {}
            public void updateHotCity(String country, String locale, ICityActionListener listener) {
                ReflectionHelpers.callInstanceMethod(service, "sendHotCities",
                        ClassParameter.from(ICityActionListener.class, listener));
            }

            public void searchCityOnline(String city, String locale, ICityActionListener listener) {
                asked.add(city);
                ReflectionHelpers.callInstanceMethod(service, "sendSearchResult", ClassParameter.from(String.class, city),
                        ClassParameter.from(ICityActionListener.class, listener));
            }

            public int[] updateLocation(Address address) { return null; }
            public void updateIfShowLocaleCity(boolean flag) {}
        };
    }

    /**
     * Attends a city with only its name and code set, enough for the grid's star and for attended.
     */
    void attend(String name, String code) {
        ContentValues v = new ContentValues();
        v.put("city_name", name);
        v.put("city_code", code);
        app.getContentResolver().insert(AttentCityContract.attentCityUri, v);
    }

    /**
     * City codes of all attended rows, in the provider's default order, e.g. "[101010100, 328328]"
     * after a pick.
     */
    List<String> attended() {
        List<String> codes = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(AttentCityContract.attentCityUri, new String[]{"city_code"}, null, null, null)) {
            while (c.moveToNext()) {
                codes.add(c.getString(0));
            }
        }
        return codes;
    }

    /** Opens the city list of the main screen, then its add button's screen. */
    void open() throws Exception {
        // The main screen is built from the launch intent only once. Later opens click through the
        // same instance.
        if (main == null) {
            main = Robolectric.buildActivity(OppoMainActivity.class,
                    app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((ViewGroup) main.findViewById(R.id.city_manager_button)).getChildAt(0).performClick();
        main.findViewById(R.id.city_manager_add).performClick();
        opened = shadowOf(main).getNextStartedActivityForResult().intent;
        // The add screen's class is resolved from the manifest for the started intent rather than
        // named directly.
        String name = app.getPackageManager().resolveActivity(opened, 0).activityInfo.name;
        activity = (CityAddActivity) Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), opened)
                .setup().get();
        // More than one cell means the hot cities have loaded off the main thread.
        await(() -> cells().size() > 1);
    }

    /** Hands the screen's result back to the main screen. */
    String backToMainScreen() {
        // Delivers the add screen's result code and intent as the main screen's activity result.
        // It idles so the main screen can refresh, then returns the title bar's first text, the
        // city now shown.
        shadowOf(main).receiveResult(opened, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ((ViewGroup) main.findViewById(R.id.weather_title_bar)).getChildAt(0)).getText().toString();
    }

    /** Runs the main looper until done: the screen's queries run on its worker threads. */
    void await(BooleanSupplier done) throws Exception {
        // Up to 200 rounds of a 10 ms sleep plus 10 ms of looper time. One more idle afterwards
        // lets posted follow-up work settle before the assertion.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue(done.getAsBoolean());
    }

    GridView grid() {
        return (GridView) activity.findViewById(R.id.hot_city_grid);
    }

    ListView list() {
        return (ListView) activity.findViewById(R.id.listview);
    }

    ColorSearchView search() {
        return ((ColorSearchViewDownUpAnim) activity.getActionBar().getCustomView()).getSearchView();
    }

    /** The cells of the hot-city grid as shown, attended ones starred. */
    List<String> cells() {
        List<String> cells = new ArrayList<>();
        // Attended cities are drawn in color C05. A cell in that color gets a "*", e.g. "上海*"
        // after Shanghai was attended.
        int highlight = activity.getColor(R.color.C05);
        for (int i = 0; i < grid().getChildCount(); i++) {
            TextView text = (TextView) grid().getChildAt(i).findViewById(R.id.hot_city_text);
            // Grid children without a hot_city_text view are skipped.
            if (text != null) {
                cells.add(text.getText() + (text.getCurrentTextColor() == highlight ? "*" : ""));
            }
        }
        return cells;
    }

    void clickCell(String name) {
        for (int i = 0; i < grid().getChildCount(); i++) {
            View cell = grid().getChildAt(i);
            TextView text = (TextView) cell.findViewById(R.id.hot_city_text);
            if (text != null && name.equals(text.getText().toString())) {
                // Clicks by adapter position, so the grid's item-click listener runs as a tap
                // would. If no cell shows the name, an AssertionError naming it is thrown.
                int position = grid().getPositionForView(cell);
                grid().performItemClick(cell, position, grid().getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError(name);
    }

    List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            rows.add(((TextView) list().getChildAt(i)).getText() + "");
        }
        return rows;
    }

    void workerIdle() {
        // Picking a city does its work on the activity's private work handler. Running that looper
        // sets the result before the test asserts on it.
        shadowOf(((Handler) ReflectionHelpers.getField(activity, "mWorkHandler")).getLooper()).idle();
    }

    void type(String text) throws Exception {
        // Sets the query without submitting it, then idles so the query-change listener runs.
        search().setQuery(text, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hotGridShowsTheBundledHotCitiesAttendedMarked() throws Exception {
        // Shanghai was attended before opening, so its cell is starred. The other cells follow the
        // bundled hot-city list.
        attend("上海", "101020100");
        open();
        assertEquals("[My location, 北京, 上海*, 广州, 深圳, 杭州, 成都, 香港, 伦敦, 纽约]", cells().toString());
    }

    @Test
    public void typingListsTheMatchingCities() throws Exception {
        open();
        type("shang");
        await(() -> list().getChildCount() > 0);
        assertEquals("[Shanghai,China]", rows().toString());
    }

    @Test
    public void blankQueryShowsNoResultEmptyQueryTheGrid() throws Exception {
        open();
        View none = activity.findViewById(R.id.bottle);
        type("   ");
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(View.INVISIBLE, grid().getVisibility());
        assertEquals(0, list().getCount());
        type("");
        assertEquals(View.VISIBLE, grid().getVisibility());
        assertEquals(View.INVISIBLE, none.getVisibility());
        assertEquals(View.INVISIBLE, list().getVisibility());
    }

    @Test
    public void pickingAFoundCityAttendsItAndAsksForAnUpdate() throws Exception {
        attend("北京", "101010100");
        open();
        type("lundun");
        await(() -> list().getChildCount() > 0);
        list().performItemClick(list().getChildAt(0), 0, list().getItemIdAtPosition(0));
        workerIdle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("need_update", false));
        assertEquals("[101010100, 328328]", attended().toString());
        assertEquals("伦敦", backToMainScreen());
    }

    @Test
    public void pickingAnAttendedHotCityDoesNotAddItTwice() throws Exception {
        open();
        clickCell("北京");
        workerIdle();
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("need_update", true));
        assertEquals("北京", backToMainScreen());
        open();
        assertEquals("北京*", cells().get(1));
        clickCell("北京");
        workerIdle();
        assertTrue(activity.isFinishing());
        assertEquals("[101010100]", attended().toString());
    }

    @Test
    public void pressingSearchAsksTheUpdateServiceOnline() throws Exception {
        // a weather service of version 40500 or later answers hot cities and searches itself
        PackageInfo newService = new PackageInfo();
        newService.packageName = "com.coloros.weather.service";
        newService.versionCode = 40500;
        shadowOf(app.getPackageManager()).installPackage(newService);
        // Reads the service info again so the newly installed version counts.
        WeatherCompatUtils.initServiceInfo();
        open();
        type("Lon");
        // Waits for the no-local-result text, then presses the search action to ask the service
        // online.
        await(() -> activity.findViewById(R.id.no_local_search_textivew).getVisibility() == View.VISIBLE);
        search().getSearchAutoComplete().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> list().getChildCount() > 0);
        // The stub recorded the typed term, and the list shows the service's answer.
        assertEquals("[Lon]", asked.toString());
        assertEquals("[伦敦]", rows().toString());
        // a name ending in a Chinese character is asked online as it is typed
        type("纽");
        await(() -> asked.size() == 2 && rows().toString().equals("[纽约]"));
    }
}
