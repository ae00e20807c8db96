/*
 * Stacks a loading header, which starts at zero height, above a SmoothScrollView that takes the
 * remaining height, and turns a downward drag at the scroll view's top into a pull-to-refresh.
 * onInterceptTouchEvent takes over the gesture once the finger has moved down past the touch slop
 * while the list cannot scroll up. onTouchEvent then grows the header to half the finger's travel
 * and updates its label and progress. Releasing past the header height calls startRefresh, which
 * pins the header open, spins the loading view and calls the listener. onRefreshComplete collapses
 * the header, and while a refresh runs both touch methods ignore input.
 */
package com.coloros.weather.ui.widget.pullrefresh;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coloros.weather.R;
import com.coloros.weather.ui.widget.SmoothScrollView;
import com.coloros.weather.ui.widget.WeatherColorRefreshLoadingView;
import com.coloros.weather.util.WeatherUtils;

/**
 * A vertical layout of a loading header over a SmoothScrollView. Pulling the scroll view down
 * from its top opens the header; let go past the header's height, it starts a refresh and tells
 * the OnRefreshListener; onRefreshComplete closes it again.
 */
public class PullRefreshBase extends LinearLayout implements PullRefreshListener<SmoothScrollView> {

    private final LoadingLayout headerLayout;
    private final SmoothScrollView refreshableView;
    private final int headerHeight;
    /**
     * The minimum downward travel, in pixels, before a gesture is taken from the scroll view.
     */
    private final int touchSlop;
    private OnRefreshListener<SmoothScrollView> refreshListener;
    /**
     * Set only by startRefresh and cleared only by onRefreshComplete; while it is true, touches
     * pass through and a second startRefresh is dropped.
     */
    private boolean refreshing;
    private boolean dragging;
    /**
     * The y of the last ACTION_DOWN seen by either touch method; pull distance in onTouchEvent is
     * measured from it.
     */
    private float downY;

    public PullRefreshBase(Context context) {
        super(context);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);
        headerLayout = new LoadingLayout(context);
        // Height 0 hides the header until setHeaderHeight resizes it.
        addView(headerLayout, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        refreshableView = new SmoothScrollView(context);
        // Zero height with weight 1 gives the scroll view whatever the header leaves, so it
        // shrinks as the header grows.
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    @Override
    public SmoothScrollView getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<SmoothScrollView> listener) {
        refreshListener = listener;
    }

    public LoadingLayout getHeaderLoadingLayout() {
        return headerLayout;
    }

    /** The weather level (WeatherIconMapper.getLevel, 1 sunny to 4 snow) tints the header text. */
    public void setLoadingWeatherType(int level) {
        int[] colors = getResources().getIntArray(R.array.pull_refresh_level_colors);
        // Clamps the level into 1..colors.length, then makes it zero-based; with four colors,
        // level 0 gives index 0 and level 7 gives index 3.
        int index = Math.max(1, Math.min(colors.length, level)) - 1;
        headerLayout.label.setTextColor(colors[index]);
        headerLayout.subLabel.setTextColor(colors[index]);
    }

    public void setLastUpdatedLabel(long timeMillis) {
        // getTimeFormat follows the device's 12- or 24-hour setting and formats only the time of
        // day.
        String time = DateFormat.getTimeFormat(getContext()).format(timeMillis);
        headerLayout.subLabel.setText(getResources().getString(R.string.pull_refresh_last_updated, time));
    }

    /** Opens the header and starts a refresh after delayMillis, as if the user had pulled. */
    public void setRefreshing(boolean doScroll, long delayMillis) {
        // The runnable runs on the UI thread after the delay; if a refresh is still running by
        // then, startRefresh returns without doing anything.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefresh();
            }
        }, delayMillis);
    }

    public void onRefreshComplete() {
        // Clearing the flag here lets touches and later startRefresh calls work again; the
        // listener is not told.
        refreshing = false;
        headerLayout.loadingView.stopRotate();
        setHeaderHeight(0);
    }

    private void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        setHeaderHeight(headerHeight);
        headerLayout.label.setText(R.string.pull_refresh_refreshing);
        headerLayout.loadingView.startRotate();
        // The listener is optional; without one the header still opens and spins.
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerLayout.getLayoutParams();
        params.height = height;
        // The header is the first child added in the constructor, so its layout params exist;
        // setting them again requests a new layout at the new height.
        headerLayout.setLayoutParams(params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            // Returning false during a refresh leaves every event to the scroll view.
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A negative difference means an upward move, which never starts a drag;
                // canScrollVertically(-1) being false means the list is already at its top.
                if (!dragging && ev.getY() - downY > touchSlop && !refreshableView.canScrollVertically(-1)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Once true, the rest of the gesture is routed to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        // Half the finger travel, floored at 0; with a 100 px header, a finger 250 px below downY
        // gives pull 125, and one 150 px below gives 75.
        float pull = Math.max(0, (ev.getY() - downY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Returning true keeps the gesture coming here when no child consumed the down
                // event.
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                // The header stops growing at twice its resting height; with 100 px, any pull of
                // 200 or more shows 200 px.
                setHeaderHeight((int) Math.min(pull, headerHeight * 2));
                headerLayout.label.setText(pull >= headerHeight
                        ? R.string.pull_refresh_release : R.string.pull_refresh_pull);
                // A pull of 75 against a 100 px header shows progress 0.75; anything at or past
                // the header height shows 1.
                headerLayout.loadingView.showProgress(Math.min(1f, pull / headerHeight));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A cancel never starts a refresh even past the threshold; any release short of it
                // collapses the header.
                if (pull >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefresh();
                } else {
                    setHeaderHeight(0);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /**
     * The header: the spinning loading view beside a state line and a last-updated line.
     */
    public static class LoadingLayout extends LinearLayout {
        /**
         * Package-private so PullRefreshBase can set the text, colors and spin directly.
         */
        final WeatherColorRefreshLoadingView loadingView;
        final TextView label;
        final TextView subLabel;

        LoadingLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            loadingView = new WeatherColorRefreshLoadingView(context);
            addView(loadingView);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            // Both lines start in one color, which setLoadingWeatherType later replaces.
            int color = WeatherUtils.getColorCompat(context, R.color.C19);
            label = new TextView(context);
            label.setTextColor(color);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TD05));
            subLabel = new TextView(context);
            subLabel.setTextColor(color);
            subLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TD03));
            texts.addView(label);
            texts.addView(subLabel);
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // A start margin, so the text sits on the correct side in right-to-left layouts.
            params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.M6));
            addView(texts, params);
        }

        /**
         * The next pull or startRefresh overwrites this text.
         */
        public void setRefreshingLabel(CharSequence text) {
            label.setText(text);
        }
    }
}
