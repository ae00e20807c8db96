// Stand-in for the UI library's pager w: a ViewGroup showing one page of its adapter (w.a) at a
// time, side by side and scrolled by the page width; dragging or flinging sideways moves to the
// next or previous page.
package com.calvofen.support.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class w extends ViewGroup {
    public abstract static class a {
        private w pager;

        /** Number of pages. */
        public abstract int a();

        /** Makes the view of the page at position; the pager adds it. */
        public abstract View instantiateItem(ViewGroup container, int position);

        public void notifyDataSetChanged() {
            if (pager != null) {
                pager.populate();
            }
        }
    }

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    private ValueAnimator scrollAnimator;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private a adapter;
    private OnPageChangeListener pageListener;
    private int currentItem;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    public w(Context context) {
        this(context, null);
    }

    public w(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledPagingTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
    }

    public void setAdapter(a adapter) {
        if (this.adapter != null) {
            this.adapter.pager = null;
        }
        this.adapter = adapter;
        currentItem = 0;
        if (adapter != null) {
            adapter.pager = this;
        }
        populate();
    }

    public a getAdapter() {
        return adapter;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageListener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, count - 1));
        boolean changed = item != currentItem;
        currentItem = item;
        int x = item * getWidth();
        stopScrolling();
        if (smoothScroll) {
            scrollAnimator = ValueAnimator.ofInt(getScrollX(), x).setDuration(300);
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scrollTo((Integer) animation.getAnimatedValue(), 0);
                }
            });
            scrollAnimator.start();
        } else {
            scrollTo(x, 0);
        }
        if (changed && pageListener != null) {
            pageListener.onPageSelected(item);
        }
    }

    void populate() {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.a();
        for (int i = 0; i < count; i++) {
            addView(adapter.instantiateItem(this, i));
        }
        currentItem = Math.max(0, Math.min(currentItem, count - 1));
        stopScrolling();
        scrollTo(currentItem * getWidth(), 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int pageWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int pageHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(pageWidth, pageHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        if ((scrollAnimator == null || !scrollAnimator.isRunning()) && !dragging) {
            scrollTo(currentItem * width, 0);
        }
    }

    private void stopScrolling() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = scrollAnimator != null && scrollAnimator.isRunning();
                stopScrolling();
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopScrolling();
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging || checkDragStart(ev)) {
                    int max = (getChildCount() - 1) * getWidth();
                    int x = getScrollX() + (int) (lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(max, x)), 0);
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    int width = getWidth();
                    int target = width == 0 ? currentItem : (getScrollX() + width / 2) / width;
                    if (Math.abs(velocity) > minFlingVelocity && Math.abs(ev.getX() - downX) > touchSlop) {
                        target = velocity < 0 ? currentItem + 1 : currentItem - 1;
                    }
                    setCurrentItem(target, true);
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    private boolean checkDragStart(MotionEvent ev) {
        if (!dragging) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                dragging = true;
                lastX = ev.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        return dragging;
    }
}
