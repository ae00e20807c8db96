/*
 * Pager that lets a drag pull past its ends when the gesture starts on the only page, the first
 * page or the last page. A move past a threshold saves the page's bounds in pageBounds and
 * switches scrollable off. While it is off, each move lays the view out again, shifted by half the
 * finger movement. Lifting a finger or adding a second one slides the view back to the saved
 * bounds and turns scrolling on again. An empty pageBounds marks that no overscroll is in
 * progress.
 */
package com.coloros.weather.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;

import com.calvofen.support.widget.eb;

@SuppressLint("NewApi")
public class ScrollOverViewPager extends eb {

    private int startItem = 0;
    private Rect pageBounds = new Rect();
    private boolean scrollable = true;
    private float lastTouchX = 0;
    /**
     * Screen width in pixels, used as the scroll offset of one page. With count 3 and width 1080,
     * the last page sits at scrollX 2160.
     */
    private int pageWidth = getResources().getDisplayMetrics().widthPixels;

    public ScrollOverViewPager(Context context) {
        super(context);
    }

    public ScrollOverViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Dispatch Key Event.
     * @param event  KeyEvent.
     * @return true/false.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Intercept touch event.
     * @param event  MotionEvent.
     * @return true/false.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = event.getX();
            // The page under the finger at the start of the gesture decides which edge may be
            // overscrolled for the whole gesture.
            startItem = getCurrentItem();
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Handle touch event, letting the first or last page be dragged past its edge.
     * @param event  MotionEvent.
     * @return true/false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pager itself only gets events while scrollable, so it is bypassed during an
        // overscroll.
        boolean result = false;
        if (scrollable) {
            result = super.onTouchEvent(event);
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            lastTouchX = event.getX();
            break;

        case MotionEvent.ACTION_POINTER_DOWN:
            finishDrag();
            break;

        case MotionEvent.ACTION_UP:
            finishDrag();
            break;

        case MotionEvent.ACTION_MOVE:		
            int count = getAdapter().a();
            if (count == 1) { 
                float currentTouchX = event.getRawX();
                float moveX = currentTouchX - lastTouchX;
                lastTouchX = currentTouchX;				
                // With one page, either direction counts. A 30 px move shifts the view 15 px, and
                // moves that would leave the left edge at its saved spot are skipped.
                if (scrollable && Math.abs(moveX) > 10 && getScrollX() == 0) {
                    beginDrag(moveX);
                } else if (!scrollable && Math.abs(moveX) > 2 && (getLeft() + (int) (moveX * 0.5f) != pageBounds.left)) {						
                    layout(getLeft() + (int) (moveX * 0.5f), getTop(), (int) (moveX * 0.5f) + getRight(), getBottom());						
                }
            } else if (startItem == 0 || startItem == count - 1) {
                float currentTouchX = event.getRawX();
                float moveX = currentTouchX - lastTouchX;
                lastTouchX = currentTouchX;
                if (startItem == 0) {					
                    // On the first page only a rightward pull starts the overscroll, and the left
                    // edge may never move left of where it was saved.
                    if (scrollable && moveX > 10 && getScrollX() == 0) {
                        beginDrag(moveX);
                    } else if (!scrollable && Math.abs(moveX) > 2 && (getLeft() + (int) (moveX * 0.5f) >= pageBounds.left)) {							
                        layout(getLeft() + (int) (moveX * 0.5f), getTop(), (int) (moveX * 0.5f) + getRight(), getBottom());				
                    }
                } else {					
                    // On the last page only a leftward pull starts it, and only once the pager is
                    // scrolled fully to that page. The right edge stays at or left of its saved
                    // spot.
                    if (scrollable && moveX < -10 && getScrollX() == (count - 1) * pageWidth) {
                        beginDrag(moveX);
                    } else if (!scrollable && Math.abs(moveX) > 2 && (getRight() + (int) (moveX * 0.5f) <= pageBounds.right)) {					
                        layout(getLeft() + (int) (moveX * 0.5f), getTop(), (int) (moveX * 0.5f) + getRight(), getBottom());					
                    }
                }
            } else {
                scrollable = true;
            }

            // Reports the move as handled while overscrolling, whatever the pager returned.
            if (!scrollable) {
                result = true;
            }
            break;

        default:
            break;
        }

        return result;
    }

    /**
     * Begin scroll page.
     * @param moveX Move offset.
     */
    private void beginDrag(float moveX) {
        // The bounds are saved only on the first trigger, so later triggers in the same drag don't
        // overwrite the resting position.
        if (pageBounds.isEmpty()) {		
            pageBounds.set(getLeft(), getTop(), getRight(), getBottom());
        }
        scrollable = false;
    }

    /**
     * Finish scroll page.
     */
    private void finishDrag() {
        if (!pageBounds.isEmpty()) {
            animateBack();
        }
    }

    /**
     * Scroll back to current page.
     */
    private void animateBack() {
        TranslateAnimation ta = new TranslateAnimation(getLeft(), pageBounds.left, 0, 0);
        ta.setDuration(300);
        startAnimation(ta);

        // The view is laid out at the saved bounds at once while the animation plays. Emptying
        // pageBounds afterwards is what makes finishDrag ignore later up events.
        layout(pageBounds.left, pageBounds.top, pageBounds.right, pageBounds.bottom);
        pageBounds.setEmpty();
        scrollable = true;
    }
}
