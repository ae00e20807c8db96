/*
 * Intercepts horizontal moves at either end of the scroll range and moves the child view's
 * translationX instead of scrolling. The finger's last x is kept between events to get each step's
 * delta. The bouncing flag keeps later moves in the stretch path until the translation is back at
 * zero. Up or cancel animates the child back to zero, and enableBounce clears any stretch
 * immediately.
 */
package com.coloros.weather.ui.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * The hourly strip's scroller: dragged past either end, its content stretches by half the drag
 * (at most a fifth of the width) and springs back when let go.
 */
public class BounceHorizontalScrollView extends HorizontalScrollView {

    private float lastX;
    /**
     * True while the child is shifted by a drag; it routes moves into the stretch path even after
     * the scroller could scroll again.
     */
    private boolean bouncing;

    public BounceHorizontalScrollView(Context context) {
        super(context);
    }

    /** Drops any stretch still showing, so the strip starts straight (e.g. after a page switch). */
    public void enableBounce() {
        bouncing = false;
        View content = getChildAt(0);
        if (content != null) {
            content.animate().cancel();
            content.setTranslationX(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        if (content != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = ev.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - lastX;
                    lastX = ev.getX();
                    // dx > 0 means the finger moves right while the view is already at its left
                    // end (it cannot scroll by -1); dx < 0 is the same case at the right end.
                    if (bouncing || (dx > 0 && !canScrollHorizontally(-1))
                            || (dx < 0 && !canScrollHorizontally(1))) {
                        float limit = getWidth() / 5f;
                        // Half the drag: a 40 px move adds 20 px of shift.
                        float t = content.getTranslationX() + dx / 2;
                        // A sign change means the drag reversed past rest. For example, a shift of
                        // 6 with dx -20 gives t = -4, so it snaps to 0 and the stretch ends
                        // instead of jumping to the other side.
                        if (content.getTranslationX() * t < 0) {
                            t = 0;
                        }
                        // Clamped to plus or minus a fifth of the width, so a 1000 px view never
                        // shifts more than 200 px.
                        content.setTranslationX(Math.max(-limit, Math.min(limit, t)));
                        bouncing = content.getTranslationX() != 0;
                        if (bouncing) {
                            // Consuming the move here keeps the scroller from also scrolling while
                            // the content is stretched.
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (bouncing) {
                        bouncing = false;
                        // Springs back over 200 ms; enableBounce cancels this animation if it is
                        // still running.
                        content.animate().translationX(0).setDuration(200).start();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
