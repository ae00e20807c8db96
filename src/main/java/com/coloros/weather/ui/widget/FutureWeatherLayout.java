/*
 * Shows a vertical list of daily forecast rows under a thin top separator, each row a
 * FutureDayView. updateForecast rebuilds the whole list from the descriptors. The first descriptor
 * is skipped, and at most five later days are shown, all sharing one second baseline. When there
 * is nothing to show, refreshDayViews fills the layout with six empty placeholder rows, or clears
 * the data of rows already there. dayViews mirrors the rows currently added, so it is cleared
 * whenever the children are removed.
 */
package com.coloros.weather.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.coloros.weather.R;
import com.coloros.weather.helper.WeatherInfoDescriptor;
import com.coloros.weather.ui.widget.draw.text.TextLayoutUtils;
import com.coloros.weather.util.WeatherUtils;

import java.util.ArrayList;

public class FutureWeatherLayout extends LinearLayout {

    /**
     * Holds the rows in the order they were added; refreshDayViews decides between creating and
     * clearing by whether this list is empty.
     */
    private ArrayList<FutureDayView> dayViews = new ArrayList<FutureDayView>(6);
    /**
     * Points only at the most recently added separator, which is the one
     * setTopSeparatorViewVisibility changes.
     */
    private View topSeparator;

    public FutureWeatherLayout(Context context) {
        super(context);
        initLayout();
    }

    public void updateForecast(ArrayList<WeatherInfoDescriptor> weatherInfoDescriptors) {
        setVisibility(View.VISIBLE);
        removeAllViews();
        dayViews.clear();

        addSeparator();
        // A list with zero or one item falls back to placeholders, because index 0 is never shown
        // as a row.
        if (null != weatherInfoDescriptors && weatherInfoDescriptors.size() > 1) {
            int listSize = weatherInfoDescriptors.size();
            // Capping at 6 with the loop starting at 1 yields at most five rows: a list of 8 shows
            // items 1 to 5, and a list of 3 shows items 1 and 2.
            int displayItemCount = listSize >= 6 ? 6 : listSize;
            float[] baselines = {0, 0};

            for (int i = 1; i < displayItemCount; i++) {
                FutureDayView dayView = new FutureDayView(this.mContext);
                LayoutParams dayParam =
                        new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                if (i == 1) {
                    // Baselines are measured once, over the whole list, so every row aligns its
                    // second text line at the same offset.
                    float density = getResources().getDisplayMetrics().density;
                    // update baseline and set margin for first group
                    baselines =
                            TextLayoutUtils.computeBaselines(weatherInfoDescriptors, dayView.getDrawPaint(), density);
                    dayParam.setMargins(0, getResources().getDimensionPixelSize(
                            R.dimen.first_future_day_top_margin), 0, 0);
                }
                dayView.setTwoBaseLine((int) (baselines[1]));
                dayView.bindWeather(weatherInfoDescriptors.get(i));
                addView(dayView, dayParam);
                dayViews.add(dayView);
            }
        } else {
            // dayViews was cleared above, so this path always takes the branch that creates six
            // new placeholder rows.
            refreshDayViews();
        }
    }

    /**
     * sets daily forcast as place holders and does not show any data.
     */
    public void refreshDayViews() {
        // The first call, from the constructor, builds six rows bound to null; later calls reuse
        // the existing rows and only wipe their data.
        if (dayViews.size() == 0) {
            addSeparator();
            for (int i = 0; i < 6; i++) {
                FutureDayView dayView = new FutureDayView(this.mContext);
                dayView.bindWeather(null);
                addView(dayView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                dayViews.add(dayView);
            }
        } else {
            int viewSize = dayViews.size();
            for (int i = 0; i < viewSize; i++) {
                FutureDayView dayView = dayViews.get(i);
                dayView.clearWeather();
            }
        }
    }

    public void setTopSeparatorViewVisibility(int visibility) {
        if (topSeparator != null) {
            topSeparator.setVisibility(visibility);
        }
    }

    private void initLayout() {
        this.setOrientation(VERTICAL);
        refreshDayViews();
    }

    // adds the top separator line
    private void addSeparator() {
        topSeparator = new View(mContext);
        topSeparator.setBackgroundColor(WeatherUtils.getColorCompat(this.getContext(), R.color.C21));
        topSeparator.setAlpha(0.15f);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        params.setMargins(this.getResources().getDimensionPixelSize(R.dimen.TF14), 0, 0, 0);
        this.addView(topSeparator, params);
    }
}
