/*
 * Subclass of w that lets the whole view be dragged past its first or last page and springs it
 * back on release. onInterceptTouchEvent records the touch-down position and page index.
 * onTouchEvent checks each move at an edge; once a drag begins it stops forwarding events to w and
 * shifts the view with layout() instead. pageRect holds the bounds from before the drag and
 * canScroll marks which mode is active, and animateBack resets both together.
 */
package com.coloros.weather.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;

import com.calvofen.support.widget.w;

/**
 * to enable scrollover viewpage
 */
@SuppressLint("NewApi")
public class ScrollOverViewPager extends w {
    private int pageIndex = 0;
    private Rect pageRect = new Rect();
    private boolean canScroll = true;
    private float downX = 0;
    /**
     * Taken as each page's width when testing whether the last page is reached, so pages are
     * expected to span the display width.
     */
    private int pageWidth;

    public ScrollOverViewPager(Context context) {
        super(context);
        pageWidth = getResources().getDisplayMetrics().widthPixels;
    }

    public ScrollOverViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageWidth = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            // pageIndex is set only here, so the edge checks use the page that was current when
            // the gesture began.
            pageIndex = getCurrentItem();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean isHandled = false;
        if (canScroll) {
            // While the view is dragged past an edge, w receives no touch events, so its own
            // paging stays still.
            isHandled = super.onTouchEvent(ev);
        }

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;

            case MotionEvent.ACTION_MOVE:

                // itemCount holds the value of getAdapter().a(); when it is 1, the view can be
                // pulled in either direction.
                int itemCount = getAdapter().a();

                if (itemCount == 1) {
                    float currentX = ev.getRawX();
                    float offset = currentX - downX;
                    // downX is reset on every move, so offset is the change since the last event,
                    // not since touch-down.
                    downX = currentX;
                    // A move of more than 10 pixels starts the drag. After that, each move of over
                    // 2 pixels shifts the view by half the finger travel, so a 30-pixel move
                    // shifts it 15 pixels.
                    if (canScroll && Math.abs(offset) > 10.f && getScrollX() == 0) {
                        beginDrag(offset);
                    } else if (!canScroll && Math.abs(offset) > 2.f
                            && getLeft() + (int)(offset * 0.5f) != pageRect.left) {
                        layout(getLeft() + (int)(offset * 0.5f), getTop(),
                                (int)(offset * 0.5f) + getRight(), getBottom());
                    }
                } else if (pageIndex == 0 || pageIndex == itemCount - 1) {
                    float currentX = ev.getRawX();
                    float offset = currentX - downX;
                    downX = currentX;

                    if (pageIndex == 0) {
                        // On the first page only a rightward pull starts the drag, and the left
                        // edge may not go left of its original place.
                        if (canScroll && offset > 10.f && getScrollX() == 0) {
                            beginDrag(offset);
                        } else if (!canScroll && Math.abs(offset) > 2.f
                                && getLeft() + (int)(offset * 0.5f) >= pageRect.left) {
                            layout(getLeft() + (int)(offset * 0.5f), getTop(),
                                    (int)(offset * 0.5f) + getRight(), getBottom());
                        }
                    } else {
                        // On the last page only a leftward pull counts, and only while scrollX
                        // equals (itemCount-1)*pageWidth; for example, 3 items on a 1080-pixel
                        // display need scrollX 2160. The right edge may not go right of its
                        // original place.
                        if (canScroll && offset < -10.f
                                && getScrollX() == (itemCount - 1) * pageWidth) {
                            beginDrag(offset);
                        } else if (!canScroll && Math.abs(offset) > 2.f
                                && getRight() + (int)(offset * 0.5f) <= pageRect.right) {
                            layout(getLeft() + (int)(offset * 0.5f), getTop(),
                                    (int)(offset * 0.5f) + getRight(), getBottom());
                        }
                    }

                } else {
                    // Middle pages never overscroll, and reaching one also leaves drag mode.
                    canScroll = true;
                }
                // Moves taken by the drag are reported as handled even though w never saw them.
                if (!canScroll) {
                    isHandled = true;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_UP:
                // Lifting the finger or adding a second one ends the drag and starts the
                // spring-back.
                finishDrag();
                break;

            default:
                break;

        }

        return isHandled;
    }

    private void beginDrag(float distance) {
        // Bounds are saved only when pageRect is empty, which keeps the bounds from before the
        // first shift even if beginDrag runs again.
        if (pageRect.isEmpty()) {
            pageRect.set(getLeft(), getTop(), getRight(), getBottom());
        }
        canScroll = false;
    }

    private void finishDrag() {
        if (!pageRect.isEmpty()) {
            animateBack();
        }
    }

    private void animateBack() {
        // The 300 ms animation plays while layout() puts the bounds back at once. Clearing
        // pageRect and setting canScroll let the next gesture start fresh.
        TranslateAnimation animation = new TranslateAnimation(getLeft(), pageRect.left, 0, 0);
        animation.setDuration(300);
        startAnimation(animation);
        layout(pageRect.left, pageRect.top, pageRect.right, pageRect.bottom);
        pageRect.setEmpty();
        canScroll = true;
    }


}
