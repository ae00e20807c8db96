/*
 * A centred text label whose visibility follows a stored link. Both public setters funnel into
 * showLink, which stores the link after WeatherUtils.appendTemperatureUnit, or null, and shows the
 * view only when a link is stored. The click listener opens whatever link is stored at the moment
 * of the click.
 */
package com.coloros.weather.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.coloros.weather.R;
import com.coloros.weather.forecast.WeatherInfo;
import com.coloros.weather.helper.WeatherInfoDescriptor;
import com.coloros.weather.util.WeatherUtils;

import java.util.ArrayList;

/**
 * The "15-day forecast" line under the coming days: shown only while a daily forecast link is
 * known (the weather row's daily_ad_link, or the city's under the old service); a click opens it.
 */
public class Future15DaysWeatherView extends TextView {

    private String dailyAdLink;

    public Future15DaysWeatherView(Context context) {
        super(context);
        setText(R.string.future_15_days);
        setGravity(Gravity.CENTER);
        setTextColor(WeatherUtils.getColorCompat(context, R.color.C19));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TD05));
        int padding = getResources().getDimensionPixelSize(R.dimen.M9);
        setPadding(padding, padding, padding, padding);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so a later setter call changes where the click
                // goes without a new listener.
                WeatherUtils.openUrl(true, getContext(), dailyAdLink, "event_weather_ad_daily");
            }
        });
    }

    public void setCompatibleDailyAdLink(String link) {
        showLink(link);
    }

    public void setWeatherList(ArrayList<WeatherInfoDescriptor> descriptors) {
        // Only the first descriptor is consulted; a null or empty list, or a first entry without
        // weather info, hides the line.
        WeatherInfo info = descriptors != null && descriptors.size() > 0
                ? descriptors.get(0).getWeatherInfo() : null;
        showLink(info != null ? info.getDailyAdLink() : null);
    }

    private void showLink(String link) {
        // Null and "" both store null and hide the view.
        dailyAdLink = TextUtils.isEmpty(link) ? null : WeatherUtils.appendTemperatureUnit(getContext(), link);
        setVisibility(dailyAdLink != null ? View.VISIBLE : View.GONE);
    }
}
