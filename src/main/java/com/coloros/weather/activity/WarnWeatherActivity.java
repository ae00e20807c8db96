/*
 * Shows the weather warnings stored for one city, identified by the warn_city_id intent extra.
 * loadWarnings runs queryWarnings on a background thread and replaces an empty or title-less
 * result with one entry built by buildWarnInfo. It then posts a new WarnWeatherAdapter to the list
 * on the UI thread. onCreate and onNewIntent both call loadWarnings, so a new intent reloads the
 * list in place. The menu's done item, a null intent and the base class's locale receiver all go
 * through the overridden finish, so the closing animation is applied.
 */
package com.coloros.weather.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.coloros.weather.R;
import com.coloros.weather.activity.adapter.WarnWeatherAdapter;
import com.coloros.weather.helper.CityNameFinder;
import com.coloros.weather.citydata.WeatherCompatUtils;
import com.coloros.weather.citycontract.WarnUris;
import com.coloros.weather.forecast.TextTriple;
import com.coloros.weather.util.WeatherUtils;

import java.util.ArrayList;

public class WarnWeatherActivity extends BaseActivity {
    private Context context;
    private ListView warnListView;
    private WarnWeatherAdapter adapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        WeatherUtils.setDefaultWindowStyle(this);
        a().a(false);
        setContentView(R.layout.content_view_list);
        this.warnListView = (ListView) findViewById(R.id.warn_weather_list);
        loadWarnings(getIntent());
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadWarnings(intent);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_weather_warn, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_done:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.oppo_zoom_fade_enter, R.anim.oppo_push_down_exit);
    }

    /**
     * A null intent closes the screen. A missing extra yields city id 0, which is still queried.
     * The provider query runs off the UI thread, and the adapter is set inside runOnUiThread
     * because Android views may only be touched on the UI thread.
     */
    private void loadWarnings(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }
        final long cityId = intent.getLongExtra("warn_city_id", 0);
        new Thread(new Runnable() {
            public void run() {
                final ArrayList<TextTriple> warnList = WarnWeatherActivity.this.queryWarnings(cityId);
                // If there are no rows, one entry is built from the city itself. If there is
                // exactly one row and its title is empty, that row is replaced by the same entry.
                // For example, a single row ("", "text", "src") is discarded and becomes (region,
                // city name, optional source).
                if (warnList.size() == 0) {
                    warnList.add(WarnWeatherActivity.this.buildWarnInfo(cityId));
                } else if (warnList.size() == 1 && TextUtils.isEmpty(warnList.get(0).first)) {
                    warnList.clear();
                    warnList.add(WarnWeatherActivity.this.buildWarnInfo(cityId));
                }
                WarnWeatherActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        WarnWeatherActivity.this.adapter = new WarnWeatherAdapter(WarnWeatherActivity.this.context, warnList);
                        WarnWeatherActivity.this.warnListView.setAdapter(WarnWeatherActivity.this.adapter);
                    }
                });
            }
        }).start();
    }

    /**
     * Builds the fallback row from CityNameFinder: the region is the title and the city name is
     * the content. The provider notice becomes the source only when
     * WeatherCompatUtils.isOldService() is true; otherwise the source field is left untouched.
     */
    private TextTriple buildWarnInfo(long cityId) {
        CityNameFinder info = new CityNameFinder(this.context, cityId);
        TextTriple textInfo = new TextTriple();
        textInfo.first = info.getCityRegion();
        textInfo.second = info.getCityName();
        if (WeatherCompatUtils.isOldService()) {
            textInfo.third = this.context.getString(R.string.provider_by_china_weather);
        }
        return textInfo;
    }

    /**
     * Reads title, content and source, in cursor order, for rows whose attent_city_id equals
     * cityId. A null cursor returns an empty list, and any Exception returns the rows collected so
     * far, so the result is never null. The cursor is closed on every path, and a Throwable that
     * is not an Exception is rethrown after closing.
     */
    private ArrayList<TextTriple> queryWarnings(long cityId) {
        ArrayList<TextTriple> warnList = new ArrayList<>();
        String selection = "attent_city_id=" + cityId;
        String[] projection = new String[]{"warn_title", "warn_content", "warn_source"};
        Uri uri = WarnUris.getWeatherWarnUri();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, projection, selection, null, null);
            if (cursor != null) {
                int titleIdx = cursor.getColumnIndex("warn_title");
                int contentIdx = cursor.getColumnIndex("warn_content");
                int sourceIdx = cursor.getColumnIndex("warn_source");
                while (cursor.moveToNext()) {
                    TextTriple info = new TextTriple();
                    info.first = cursor.getString(titleIdx);
                    info.second = cursor.getString(contentIdx);
                    info.third = cursor.getString(sourceIdx);
                    warnList.add(info);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            return warnList;
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            return warnList;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }
}
