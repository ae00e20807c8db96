package com.coloros.weather.ui.widget.pullrefresh;

import android.view.View;

/**
 * A view that is pulled down to refresh; V is the scrolling view inside it.
 */
public interface PullRefreshListener<V extends View> {

    /**
     * PullRefreshBase returns its SmoothScrollView, the view whose scroll position decides when a
     * pull can start.
     */
    V getRefreshableView();

    /**
     * Told when the user pulls far enough (or setRefreshing runs) to start a refresh.
     */
    interface OnRefreshListener<V extends View> {
        void onRefresh(PullRefreshListener<V> refreshView);
    }
}
