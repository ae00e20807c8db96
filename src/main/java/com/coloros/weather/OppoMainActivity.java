/*
 * Shows each attended city as a page in a pager, with the shown page's weather scene drawn behind
 * it and a city list for choosing, adding, deleting and reordering cities. loadCities rebuilds
 * every page and its PageScene from WeatherDataManager and refills the list. showCity and
 * onPageShown pick a page and update the title bar and scene. Table changes from the update
 * monitor, a delete or a drag go through reloadLater, whose posted reload keeps the city that was
 * shown. A result from the add screen calls loadCities directly. cities, pages, scenes and
 * citySorts share list positions and are rebuilt together by loadCities and fillCityList.
 */
package com.coloros.weather;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calvofen.support.widget.ColorRecyclerView;
import com.calvofen.support.widget.a;
import com.calvofen.support.widget.w;
import com.coloros.weather.activity.BaseActivity;
import com.coloros.weather.activity.adapter.CityManagerAdapter;
import com.coloros.weather.activity.adapter.CityViewHolder;
import com.coloros.weather.citycontract.LocationUris;
import com.coloros.weather.citydata.AdvertisementLoader;
import com.coloros.weather.helper.LocalCityInfo;
import com.coloros.weather.helper.WarnWeatherNotifier;
import com.coloros.weather.helper.WeatherDataManager;
import com.coloros.weather.helper.WeatherListener;
import com.coloros.weather.helper.WeatherServiceBridge;
import com.coloros.weather.helper.WeatherUpdateMonitor;
import com.coloros.weather.ui.animation.WeatherAnimationView;
import com.coloros.weather.ui.animation.scene.SceneFactory;
import com.coloros.weather.ui.widget.CityDetailInfoView;
import com.coloros.weather.ui.widget.CityManagerButton;
import com.coloros.weather.ui.widget.CityManagerLayout;
import com.coloros.weather.ui.widget.ScrollOverViewPager;
import com.coloros.weather.ui.widget.WeatherTitleBar;
import com.coloros.weather.weatherservice.EnvirStateInitService;
import com.coloros.weather.util.Statistics;

import java.util.ArrayList;

/**
 * The launcher: one page (CityDetailInfoView) per attended city in a pager, the weather scene of
 * the page shown drawn behind it, the city name and page dots above it, and the city list. Also
 * opened from a warning notification (action com.oppo.action.oppoWeather, extras warn_weather and
 * city_id), which shows that city.
 */
public class OppoMainActivity extends BaseActivity {

    /**
     * onActivityResult ignores results that carry any other request code.
     */
    private static final int REQUEST_ADD_CITY = 1;

    /** Told by a page to switch the weather scene behind it, and when its weather was bound. */
    public interface SceneListener {
        /**
         * kind is the scene number PageScene passes to SceneFactory.getScene when it draws.
         */
        void onSceneSwitch(int kind, boolean animate);

        /**
         * PageScene keeps weatherCode and isDay for the title bar's nav bar.
         */
        void onWeatherUpdated(int weatherCode, String cityKey, boolean isDay);
    }

    /**
     * loadCities hands the loader its own city list and, in this callback, acts only when that
     * same list object comes back.
     */
    public interface CitiesCallback {
        void onCitiesLoaded(ArrayList<LocalCityInfo> cities);
    }

    private ScrollOverViewPager pager;
    private WeatherAnimationView animationView;
    private WeatherTitleBar titleBar;
    private CityManagerLayout cityManagerLayout;
    private CityManagerAdapter cityManagerAdapter;
    private Button cityEditButton;
    /** The provider's sort value of each list position, as last loaded. */
    private int[] citySorts = new int[0];
    /**
     * loadCities replaces this list rather than editing it, so the ad callback can spot a stale
     * reply by identity.
     */
    private ArrayList<LocalCityInfo> cities = new ArrayList<>();
    /**
     * pages.get(i) and scenes.get(i) belong to cities.get(i); all three are rebuilt together in
     * loadCities.
     */
    private final ArrayList<CityDetailInfoView> pages = new ArrayList<>();
    private final ArrayList<PageScene> scenes = new ArrayList<>();

    /**
     * Serves the prebuilt pages by position: a() answers with pages.size(), and instantiateItem
     * returns the view already built for that position.
     */
    private final w.a pagerAdapter = new w.a() {
        @Override
        public int a() {
            return pages.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            return pages.get(position);
        }
    };

    /** The attended-city table changed (a city added, removed or moved) or was re-read. */
    private final WeatherListener weatherListener = new WeatherListener() {
        @Override
        public void onDataChanged() {
            reloadLater();
        }

        @Override
        public void onRefresh() {
            reloadLater();
        }
    };

    /**
     * Reads the shown city's id before the rebuild, so the same city stays on screen even if its
     * position changed. If that city was deleted, showCity falls back to the first page.
     */
    private final Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            long shown = currentCityId();
            loadCities();
            showCity(shown);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checks again, as the boot receiver did once, whether the widget service is to serve.
        startService(new Intent(this, EnvirStateInitService.class));
        setContentView(R.layout.oppo_main_activity);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Gives SceneFactory the display size before any page asks it for a scene.
        SceneFactory.getInstance().setSize(metrics.widthPixels, metrics.heightPixels);

        animationView = (WeatherAnimationView) findViewById(R.id.weather_animation);
        titleBar = (WeatherTitleBar) findViewById(R.id.weather_title_bar);
        cityManagerLayout = (CityManagerLayout) findViewById(R.id.city_manager_layout);
        pager = (ScrollOverViewPager) findViewById(R.id.city_pager);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new w.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageShown(position);
            }
        });
        ((CityManagerButton) findViewById(R.id.city_manager_button))
                .setCityManagerBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cityManagerLayout.setVisibility(View.VISIBLE);
                    }
                });
        // Must run before loadCities, because fillCityList does nothing while cityManagerAdapter
        // is null.
        initCityManager();

        WeatherServiceBridge.getInstance(this).bindUpdateService();
        WeatherUpdateMonitor.getInstance(this).ensureNetwork();
        WeatherUpdateMonitor.getInstance(this).registerListener(weatherListener);
        loadCities();
        // A warning notification's city id picks the first page to show. Any other launch passes
        // -1, and if no city matches, showCity shows the first page.
        showCity(warningCityId(getIntent()));
        Statistics.reportStartMainActivity(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scene animation runs only while the activity is in the foreground; onPause stops it
        // again.
        animationView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        animationView.pause();
    }

    @Override
    protected void onDestroy() {
        // Drops every listener and any pending reload before teardown, so no callback rebuilds
        // pages for a destroyed activity.
        WeatherUpdateMonitor.getInstance(this).unregisterListener(weatherListener);
        WeatherServiceBridge.getInstance(this).unbindUpdateService();
        for (CityDetailInfoView page : pages) {
            page.unregisterWeatherListener();
        }
        WeatherApplication.uiHandler.removeCallbacks(reloadRunnable);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the city list if it is open, and only leaves the activity once the
        // list is closed.
        if (cityManagerLayout.getVisibility() == View.VISIBLE) {
            cityManagerLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The city add screen (activity/CityAddActivity, opened for REQUEST_ADD_CITY) names the
     * chosen city by its code (WeatherDataManager.getCityCode) and says in need_update whether
     * its weather must be fetched now.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful add result with data is handled; a cancel or any other request leaves
        // the pages as they are.
        if (requestCode != REQUEST_ADD_CITY || resultCode != RESULT_OK || data == null) {
            return;
        }
        WeatherDataManager manager = WeatherDataManager.getInstance(this);
        // Clears the cached data so loadCities reads the table with the new city in it.
        manager.clearCacheData();
        loadCities();
        cityManagerLayout.setVisibility(View.GONE);
        long chosen = -1;
        // Matches the added city's location key against the code stored by the add screen. If
        // nothing matches, chosen stays -1 and the first page is shown. When several rows match,
        // the last one wins.
        for (LocalCityInfo city : cities) {
            if (city.getLocationKey() != null && city.getLocationKey().equals(manager.getCityCode())) {
                chosen = city.getAttendCity();
            }
        }
        showCity(chosen);
        // The force flag is consumed on every accepted result, even when need_update is false, so
        // it is not left for a later add.
        boolean force = manager.consumeForceUpdate();
        if (data.getBooleanExtra("need_update", false)) {
            // The second argument is true only when the added city was not found in the reloaded
            // list.
            WeatherServiceBridge.getInstance(this).updateWeatherData(chosen, chosen < 0, force);
        }
    }

    /** Asks the service to locate the user's city (action com.oppo.weather.auto_getlocalcity). */
    public void requestLocation(boolean force) {
        com.coloros.weather.service.util2.WeatherUtils.startAutoLocalCity(this);
    }

    private static long warningCityId(Intent intent) {
        // Only a launch with warn_weather set to true names a city. A missing city_id yields -1.
        return intent != null && intent.getBooleanExtra("warn_weather", false)
                ? intent.getLongExtra("city_id", -1) : -1;
    }

    private long currentCityId() {
        int item = pager.getCurrentItem();
        // With no cities, the pager's item 0 has no city behind it; -1 then makes showCity choose
        // the first page.
        return item < cities.size() ? cities.get(item).getAttendCity() : -1;
    }

    /**
     * Clears the cache first so the reload reads the table afresh. Removing before posting
     * collapses several changes made in one turn of the UI loop, such as a delete followed by the
     * monitor's notice, into a single reload.
     */
    private void reloadLater() {
        WeatherDataManager.getInstance(this).clearCacheData();
        WeatherApplication.uiHandler.removeCallbacks(reloadRunnable);
        WeatherApplication.uiHandler.post(reloadRunnable);
    }

    /** Builds one bound page per attended city, in the table's order. */
    private void loadCities() {
        // Old pages stop listening for weather before they are dropped.
        for (CityDetailInfoView page : pages) {
            page.unregisterWeatherListener();
        }
        pages.clear();
        scenes.clear();
        ArrayList<LocalCityInfo> loaded = WeatherDataManager.getInstance(this).loadCities();
        // A null result is treated as an empty list, so the pager, city list and title bar show no
        // cities.
        cities = loaded != null ? loaded : new ArrayList<LocalCityInfo>();
        for (int i = 0; i < cities.size(); i++) {
            CityDetailInfoView page = new CityDetailInfoView(this);
            PageScene scene = new PageScene(i);
            // Each page gets its city through the tag and uses the PageScene at the same position
            // as its scene listener.
            page.setTag(new CityDetailInfoView.ViewTag(cities.get(i)));
            page.setSwitchBackgroundAnimator(scene);
            page.rebuildViews();
            pages.add(page);
            scenes.add(scene);
        }
        // The pager adapter is told only after pages is complete, since it takes the count from
        // pages.
        pagerAdapter.notifyDataSetChanged();
        fillCityList();
        for (int i = 0; i < pages.size(); i++) {
            // Binding waits until every page is in the pager and the list is filled. Each page
            // binds with its own city's day or night state.
            pages.get(i).bindWeatherInfo(true, cities.get(i).isDaytime());
        }
        // Ads load after the first bind, and when they arrive the pages are tagged and bound
        // again. A reply for a list that a later load has replaced fails the identity check in the
        // loop and changes nothing.
        new AdvertisementLoader(this).updateAllWeatherAd(cities, new CitiesCallback() {
            @Override
            public void onCitiesLoaded(ArrayList<LocalCityInfo> loadedCities) {
                // The ad links are read from the page tags when a page binds.
                for (int i = 0; i < pages.size() && loadedCities == cities; i++) {
                    pages.get(i).setTag(new CityDetailInfoView.ViewTag(cities.get(i)));
                    pages.get(i).bindWeatherInfo(true, cities.get(i).isDaytime());
                }
            }
        });
    }

    /**
     * The city list: a row per attended city (tap shows its page, sliding it open deletes it), an
     * edit mode whose handles drag rows to reorder them, and the button to add a city.
     */
    private void initCityManager() {
        ColorRecyclerView list = (ColorRecyclerView) findViewById(R.id.city_manager_list);
        // Each move reported by the drag helper is handed to moveCity.
        a.c dragHelper = new a.c(list, new a.c.Callback() {
            @Override
            public boolean onMove(int from, int to) {
                return moveCity(from, to);
            }
        });
        // Overrides a(...) only to add, after super.a, a tap listener for the row at that
        // position.
        cityManagerAdapter = new CityManagerAdapter(this, getLayoutInflater(), dragHelper) {
            @Override
            public void a(ColorRecyclerView.w holder, final int position) {
                super.a(holder, position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are ignored in edit mode and for a position past the end of the
                        // list. Otherwise the list closes and that city's page is shown.
                        if (!cityManagerAdapter.isEditMode && position < cityManagerAdapter.attendCities.size()) {
                            cityManagerLayout.setVisibility(View.GONE);
                            showCity(cityManagerAdapter.attendCities.get(position).getAttendCity());
                        }
                    }
                });
            }
        };
        cityManagerAdapter.setDeleteListener(new CityManagerAdapter.OnDeleteListener() {
            @Override
            public void onDelete(CityViewHolder holder) {
                // The delete button's tag is read as the city of its row.
                deleteCity((LocalCityInfo) holder.deleteButton.getTag());
            }
        });
        list.setAdapter(cityManagerAdapter);
        cityEditButton = (Button) findViewById(R.id.city_manager_edit);
        cityEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCityEditMode(!cityManagerAdapter.isEditMode);
            }
        });
        findViewById(R.id.city_manager_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is opened by class name, and its answer comes back to
                // onActivityResult under REQUEST_ADD_CITY.
                startActivityForResult(new Intent().setClassName(OppoMainActivity.this,
                        "com.coloros.weather.activity.CityAddActivity"), REQUEST_ADD_CITY);
            }
        });
    }

    private void fillCityList() {
        if (cityManagerAdapter == null) {
            return;
        }
        // The list gets its own copy, so drag moves reorder rows without touching cities or the
        // pages.
        cityManagerAdapter.attendCities = new ArrayList<>(cities);
        // Only the first city can be the location city; otherwise locationCity is null.
        cityManagerAdapter.locationCity = !cities.isEmpty() && cities.get(0).isLocationCity() ? cities.get(0) : null;
        // Records each position's sort value at load time, and moveCity sends these values to the
        // provider rather than positions. For example, with sorts 3, 5 and 9, a drag of city 42
        // from 0 to 2 updates attent_city/42/3/9.
        citySorts = new int[cities.size()];
        for (int i = 0; i < citySorts.length; i++) {
            citySorts[i] = cities.get(i).getSort();
        }
        cityManagerAdapter.notifyDataSetChanged();
    }

    /** Edit mode slides each row's delete button in and shows the drag handles. */
    private void setCityEditMode(boolean editMode) {
        cityManagerAdapter.isEditMode = editMode;
        // Edit mode uses the delete button width; outside edit mode the offset is 0.
        cityManagerAdapter.deleteOffset = editMode
                ? getResources().getDimensionPixelSize(R.dimen.city_manager_delete_width) : 0;
        cityEditButton.setText(editMode ? R.string.city_manager_done : R.string.city_manager_edit);
        cityManagerAdapter.notifyDataSetChanged();
    }

    private void deleteCity(LocalCityInfo city) {
        cityManagerAdapter.d(cityManagerAdapter.attendCities.indexOf(city));
        cityManagerAdapter.openSlideView = null;
        // Deletes the row in the provider by the attended-city id appended to the attended-city
        // uri. The reload then rebuilds the pages from the table.
        getContentResolver().delete(ContentUris.withAppendedId(LocationUris.getAttentCityUri(), city.getAttendCity()), null, null);
        reloadLater();
    }

    /** A drag step: moves the row in the list, then the city in the provider (attent_city/id/from/to). */
    private boolean moveCity(int from, int to) {
        // The city is taken before the move so the check below can see whether the list really put
        // it at to. If it did not, nothing is written and false is returned.
        LocalCityInfo city = cityManagerAdapter.attendCities.get(from);
        cityManagerAdapter.moveItem(from, to);
        if (cityManagerAdapter.attendCities.get(to) != city) {
            return false;
        }
        // citySorts still holds the values from the last load, so from and to index the order the
        // list had when it was filled. reloadLater then rereads the table and refreshes citySorts.
        getContentResolver().update(Uri.withAppendedPath(LocationUris.getAttentCityUri(),
                city.getAttendCity() + "/" + citySorts[from] + "/" + citySorts[to]), null, null, null);
        reloadLater();
        return true;
    }

    /** Shows the page of the attended city with this id, or the first page if none has it. */
    private void showCity(long attendId) {
        // Starts at 0, so an id no city has, such as -1, shows the first page. If several cities
        // have the id, the last one wins.
        int item = 0;
        for (int i = 0; i < cities.size(); i++) {
            if (cities.get(i).getAttendCity() == attendId) {
                item = i;
            }
        }
        pager.setCurrentItem(item, false);
        // Called directly so the title bar and scene are set even when no page-selected callback
        // arrives.
        onPageShown(item);
    }

    private void onPageShown(int position) {
        // With no city at this position, the title bar gets no name and a nav bar count of 0.
        if (position >= cities.size()) {
            titleBar.setCurrentCityName(null);
            titleBar.updateNavBar(0, 0, false);
            return;
        }
        LocalCityInfo city = cities.get(position);
        titleBar.setCurrentCityName(city.getCityName());
        // The nav bar gets the city count, the position, and whether position 0 is the location
        // city.
        titleBar.updateNavBar(cities.size(), position, cities.get(0).isLocationCity());
        scenes.get(position).show();
        // Showing a city cancels its warning notification.
        new WarnWeatherNotifier(this).cancelWarning(city.getAttendCity());
    }

    /** A page's scene: kept for the page and drawn while the page is the one shown. */
    private class PageScene implements SceneListener {
        /**
         * Fixed when the scene is created; show() compares it with the pager's current item and
         * with the scenes list.
         */
        private final int position;
        /**
         * Defaults used until the page reports its own scene and weather; show() can draw with
         * them before the first report.
         */
        private int kind = 15;
        private int weatherCode = 1;
        private boolean isDay = true;

        PageScene(int position) {
            this.position = position;
        }

        @Override
        public void onSceneSwitch(int kind, boolean animate) {
            this.kind = kind;
            show();
        }

        @Override
        public void onWeatherUpdated(int weatherCode, String cityKey, boolean isDay) {
            this.weatherCode = weatherCode;
            this.isDay = isDay;
            show();
        }

        void show() {
            // A page of an earlier load keeps posting to its own listener: it is not shown.
            if (position != pager.getCurrentItem() || position >= scenes.size()
                    || scenes.get(position) != this) {
                return;
            }
            // Swaps the scene behind the pages and asks for a redraw.
            animationView.setCurrentScene(SceneFactory.getInstance().getScene(kind));
            animationView.invalidate();
            // Besides the count and position, the nav bar gets the weather code and a night flag,
            // which is the opposite of isDay.
            titleBar.updateNavBar(cities.size(), position, cities.get(0).isLocationCity(),
                    weatherCode, !isDay);
        }
    }
}
