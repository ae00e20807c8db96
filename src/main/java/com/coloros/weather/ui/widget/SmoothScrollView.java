/*
 * Overrides onScrollChanged to turn scrollY into a 0-to-1 progress, based on the first child's
 * height minus the view's own height. It passes that progress, with the raw positions, to the
 * single registered listener. smoothScrollTo(int) is a vertical shortcut that keeps x at 0.
 */
package com.coloros.weather.ui.widget;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A vertical ScrollView that reports each scroll with its progress (scrollY over the scroll
 * range, 0 to 1).
 */
public class SmoothScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScrollProgressChanged(SmoothScrollView view, int x, int y, int oldx, int oldy, float progress);
    }

    private OnScrollListener scrollListener;

    public SmoothScrollView(Context context) {
        super(context);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public void smoothScrollTo(int y) {
        smoothScrollTo(0, y);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollListener != null) {
            // Without a child the range is 0; a child no taller than the view gives 0 or less.
            int range = getChildCount() > 0 ? getChildAt(0).getHeight() - getHeight() : 0;
            // Child 3000, view 1000 and y 500 give 500/2000 = 0.25. A range of 0 or less gives 0,
            // and the clamp keeps overscrolled positions within 0 to 1.
            float progress = range > 0 ? Math.min(1f, Math.max(0f, (float) y / range)) : 0f;
            scrollListener.onScrollProgressChanged(this, x, y, oldx, oldy, progress);
        }
    }
}
