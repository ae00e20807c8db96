package com.coloros.weather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvofen.support.widget.ColorSearchView;
import com.calvofen.support.widget.ColorSearchViewDownUpAnim;
import com.coloros.weather.R;
import com.coloros.weather.citydata.WeatherCompatUtils;
import com.coloros.weather.helper.WeatherDataManager;
import com.coloros.weather.helper.WeatherServiceBridge;
import com.coloros.weather.service.provider.contract.AttentCityContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The city add screen's jobs, against the bundled city database. */
@RunWith(RobolectricTestRunner.class)
public class CityAddActivityTest {
    Application app;
    CityAddActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the app's singletons outlive a test's Application
        ReflectionHelpers.setStaticField(WeatherDataManager.class, "Instance", null);
        ReflectionHelpers.setStaticField(WeatherServiceBridge.class, "instance", null);
        ReflectionHelpers.setStaticField(WeatherCompatUtils.class, "sInitialized", false);
        // as the main screen does when it opens
        WeatherServiceBridge.getInstance(app).bindUpdateService();
    }

    void attend(String name, String code) {
        ContentValues v = new ContentValues();
        v.put("city_name", name);
        v.put("city_code", code);
        app.getContentResolver().insert(AttentCityContract.attentCityUri, v);
    }

    List<String> attended() {
        List<String> codes = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(AttentCityContract.attentCityUri, new String[]{"city_code"},
                null, null, "sort ASC")) {
            while (c.moveToNext()) {
                codes.add(c.getString(0));
            }
        }
        return codes;
    }

    void open() throws Exception {
        activity = Robolectric.buildActivity(CityAddActivity.class).setup().get();
        await(() -> grid().getCount() > 1);
    }

    /** Runs the main looper until done: the screen's queries run on its worker threads. */
    void await(BooleanSupplier done) throws Exception {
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
        int highlight = activity.getColor(R.color.C05);
        for (int i = 0; i < grid().getChildCount(); i++) {
            TextView text = (TextView) grid().getChildAt(i).findViewById(R.id.hot_city_text);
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
            rows.add(((TextView) list().getChildAt(i)).getText().toString());
        }
        return rows;
    }

    void type(String text) throws Exception {
        search().setQuery(text, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hotGridShowsTheBundledHotCitiesAttendedMarked() throws Exception {
        attend("上海", "101020100");
        open();
        assertEquals("[My location, 北京, 上海*, 广州, 深圳, 杭州, 成都, 香港, 伦敦, 纽约]", cells().toString());
    }

    @Test
    public void typingListsTheMatchingCities() throws Exception {
        open();
        type("shang");
        await(() -> list().getVisibility() == View.VISIBLE && list().getChildCount() > 0);
        assertEquals("[Shanghai,China]", rows().toString());
    }
}
