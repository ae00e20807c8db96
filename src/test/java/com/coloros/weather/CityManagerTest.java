/*
 * Robolectric tests of the city manager list at a fixed 360×640 mdpi screen. Each test begins the
 * same way: four cities are written into the app's content provider, with the location city first
 * and weather stored only for Beijing. The launcher activity is then started and the manager
 * opened from its button. Tests drive the ColorRecyclerView with synthetic touches and clicks, and
 * check both the rows on screen and the provider's sort order. idle is called after each action to
 * run pending main-thread work and lay the window out again.
 */
package com.coloros.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calvofen.support.widget.ColorRecyclerView;
import com.calvofen.support.widget.r;
import com.coloros.weather.activity.adapter.CityViewHolder;
import com.coloros.weather.ui.widget.ScrollOverViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The city list jobs, from the launcher as the manifest registers it, over the app's provider. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CityManagerTest {
    /**
     * Table names are appended to this prefix to form provider URIs.
     */
    static final String BASE = "content://com.oppo.weather.provider.data/";
    Application app;
    Activity activity;
    ColorRecyclerView list;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Cities are inserted after the reset and before launch, so the activity finds them when
        // it first loads.
        StartApp.freshProcess();
        // Location "1" marks the city whose row shows the locate icon; only Beijing gets a weather
        // row, so the others show "--".
        addCity("My location", "1", 0, null);
        addCity("Beijing", "0", 1, "23");
        addCity("Shanghai", "0", 2, null);
        addCity("Guangzhou", "0", 3, null);
        activity = StartApp.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ((ViewGroup) activity.findViewById(R.id.city_manager_button)).getChildAt(0).performClick();
        list = (ColorRecyclerView) activity.findViewById(R.id.city_manager_list);
        // Runs pending tasks without advancing the clock and lays out the rows, which row() and
        // touch() depend on.
        idle(0);
    }

    void addCity(String name, String location, int sort, String temp) {
        ContentValues v = new ContentValues();
        v.put("city_name", name);
        // Sort makes each id distinct; for Beijing, sort 1 gives city_id 101010101 and city_code
        // "101010101".
        v.put("city_id", 101010100 + sort);
        v.put("city_code", "10101010" + sort);
        v.put("location", location);
        v.put("sort", sort);
        v.put("time_zone", "8");
        v.put("update_time", System.currentTimeMillis());
        Uri city = app.getContentResolver().insert(Uri.parse(BASE + "attent_city"), v);
        if (temp != null) {
            v = new ContentValues();
            // The weather row is keyed by the provider row id taken from the insert URI, not by
            // the city_id column.
            v.put("city_id", Long.parseLong(city.getLastPathSegment()));
            v.put("date", System.currentTimeMillis());
            v.put("weather_id", 1);
            v.put("current_weather", "Sunny");
            v.put("current_temp", temp);
            app.getContentResolver().insert(Uri.parse(BASE + "weather_info"), v);
        }
    }

    void idle(long millis) {
        // Advances the main looper clock by millis, running every task due by then, so animations
        // of that length can settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        View decor = activity.getWindow().getDecorView();
        // At mdpi one dp is one pixel, so these exact specs match the configured 360×640 dp
        // screen.
        decor.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 360, 640);
    }

    CityViewHolder row(int position) {
        // The holder is read from the child view's tag, so position is a laid-out child index; all
        // four rows fit on screen.
        return (CityViewHolder) list.getChildAt(position).getTag();
    }

    String order() {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = app.getContentResolver().query(Uri.parse(BASE + "attent_city"),
                new String[]{"city_name"}, null, null, "sort ASC")) {
            while (c.moveToNext()) {
                sb.append(sb.length() > 0 ? "," : "").append(c.getString(0));
            }
        }
        return sb.toString();
    }

    void touch(View target, int action, float dx, float dy) {
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        long now = SystemClock.uptimeMillis();
        // The target's center plus (dx, dy), expressed in the list's own coordinates because the
        // event is dispatched to the list rather than to the window.
        MotionEvent e = MotionEvent.obtain(now, now, action, at[0] - origin[0] + target.getWidth() / 2f + dx,
                at[1] - origin[1] + target.getHeight() / 2f + dy, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void openShowsEachCityWithItsWeather() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.city_manager_layout).getVisibility());
        assertEquals(4, list.getChildCount());
        assertEquals("My location", row(0).cityNameText.getText().toString());
        assertEquals(View.VISIBLE, row(0).locateIcon.getVisibility());
        assertEquals("Beijing", row(1).cityNameText.getText().toString());
        assertEquals("23\u200e℃", row(1).temperatureText.getText().toString());
        assertEquals("Sunny", row(1).weatherText.getText().toString());
        assertEquals("--", row(2).temperatureText.getText().toString());
    }

    @Test
    public void slideRowOpenThenDeleteRemovesTheCity() {
        r slide = row(1).slideView;
        touch(slide, MotionEvent.ACTION_DOWN, 0, 0);
        // A leftward drag in two steps, ending 200 px left of where it started.
        touch(slide, MotionEvent.ACTION_MOVE, -100, 0);
        touch(slide, MotionEvent.ACTION_MOVE, -200, 0);
        touch(slide, MotionEvent.ACTION_UP, -200, 0);
        // 500 ms lets the slide finish settling before its scroll position is compared.
        idle(500);
        assertEquals(slide.getHolderWidth(), slide.getSlideViewScrollX());
        // Clicking the slide view's second child deletes the city, which the next idle applies to
        // the provider and the list.
        slide.getChildAt(1).performClick();
        idle(0);
        assertEquals("My location,Shanghai,Guangzhou", order());
        assertEquals(3, list.getChildCount());
        assertEquals("Shanghai", row(1).cityNameText.getText().toString());
    }

    void drag(int from, int... rows) {
        View handle = row(from).dragShade;
        // One row's height in pixels, taken as the distance between the first two rows; this
        // assumes every row has that same height.
        float step = row(1).slideView.getY() - row(0).slideView.getY();
        touch(handle, MotionEvent.ACTION_DOWN, 0, 0);
        for (int to : rows) {
            // Each move places the handle over the next row in turn; drag(3, 2, 1, 0) moves it by
            // -1, -2 and then -3 steps.
            touch(handle, MotionEvent.ACTION_MOVE, 0, (to - from) * step);
        }
        touch(handle, MotionEvent.ACTION_UP, 0, (rows[rows.length - 1] - from) * step);
        idle(0);
    }

    @Test
    public void dragHandleReordersCitiesButNotOntoTheLocationCity() {
        activity.findViewById(R.id.city_manager_edit).performClick();
        idle(0);
        drag(3, 2, 1, 0);
        // Guangzhou is dragged as far as row 0 but stops at position 1, so the location city stays
        // first.
        assertEquals("My location,Guangzhou,Beijing,Shanghai", order());
        assertEquals("Guangzhou", row(1).cityNameText.getText().toString());
    }

    // Rules the jobs rest on.

    @Test
    public void dragDownStepByStepAndLocationRowHasNoHandle() {
        activity.findViewById(R.id.city_manager_edit).performClick();
        idle(0);
        assertFalse(row(0).dragShade.isEnabled());
        // Beijing is moved down one row at a time to the end; the following drag of the location
        // row changes nothing.
        drag(1, 2, 3);
        assertEquals("My location,Shanghai,Guangzhou,Beijing", order());
        drag(0, 1);
        assertEquals("My location,Shanghai,Guangzhou,Beijing", order());
    }

    @Test
    public void editModeDeleteButtonsOpenOneRowAtATime() {
        activity.findViewById(R.id.city_manager_edit).performClick();
        idle(0);
        r beijing = row(1).slideView;
        row(1).deleteButton.performClick();
        idle(500);
        assertEquals(beijing.getHolderWidth(), beijing.getSlideViewScrollX());
        // Opening row 0's delete button closes Beijing's, which returns to scroll position 0.
        row(0).deleteButton.performClick();
        idle(500);
        assertEquals(0, beijing.getSlideViewScrollX());
        // In edit mode the location city can be deleted this way, leaving Beijing first.
        row(0).slideView.getChildAt(1).performClick();
        idle(0);
        assertEquals("Beijing,Shanghai,Guangzhou", order());
        assertEquals("Beijing", row(0).cityNameText.getText().toString());
    }

    @Test
    public void tapRowShowsThatCitysPage() {
        row(2).slideView.performClick();
        idle(0);
        assertEquals(View.GONE, activity.findViewById(R.id.city_manager_layout).getVisibility());
        // The tapped row's position, 2, becomes the pager's current page.
        assertEquals(2, ((ScrollOverViewPager) activity.findViewById(R.id.city_pager)).getCurrentItem());
    }

    @Test
    public void addButtonOpensCityAdd() {
        activity.findViewById(R.id.city_manager_add).performClick();
        // The add screen is started for a result, so it appears among the activities the shadow
        // recorded as started for result.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.coloros.weather.activity.CityAddActivity", started.getComponent().getClassName());
    }
}
