// Stand-in for the UI library's slide-to-delete row r: holds a content view; sliding it sideways
// (by touch, or b(x, y)) reveals a delete button of getHolderWidth() behind the row's trailing
// edge. The slide listener hears 1 when the user starts sliding, 2 when the row is open, 0 when
// it is closed.
package com.calvofen.support.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

public class r extends ViewGroup {
    public interface a {
        /** The delete button was clicked. */
        void a();
    }

    public interface b {
        void a(View view, int state);
    }

    private static final int STATE_CLOSED = 0;
    private static final int STATE_SLIDING = 1;
    private static final int STATE_OPEN = 2;

    private final ImageView deleteItem;
    private final int holderWidth;
    private final int touchSlop;
    private ValueAnimator settleAnimator;
    private View contentView;
    private boolean slideEnabled = true;
    private b slideListener;
    private a deleteListener;
    private float downX;
    private float downY;
    private int downScrollX;
    private boolean sliding;

    public r(Context context) {
        super(context);
        holderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        deleteItem = new ImageView(context);
        deleteItem.setImageResource(android.R.drawable.ic_menu_delete);
        deleteItem.setScaleType(ImageView.ScaleType.CENTER);
        deleteItem.setBackgroundColor(Color.rgb(0xE5, 0x39, 0x35));
        deleteItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.a();
                }
            }
        });
        addView(deleteItem);
    }

    public void setContentView(View view) {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        addView(view, 0);
    }

    public View getContentView() {
        return contentView;
    }

    /** The divider under the row; the app turns it off, and this stand-in draws none. */
    public void setDiverEnable(boolean enabled) {
    }

    /** Shows the delete button behind the row. */
    public void setDrawItemEnable(boolean enabled) {
        deleteItem.setVisibility(enabled ? VISIBLE : INVISIBLE);
    }

    /** Lets the user slide the row by touch. */
    public void setSlideEnable(boolean enabled) {
        slideEnabled = enabled;
    }

    public void setOnSlideListener(b listener) {
        slideListener = listener;
    }

    public void setOnDeleteItemClickListener(a listener) {
        deleteListener = listener;
    }

    public int getHolderWidth() {
        return holderWidth;
    }

    public int getSlideViewScrollX() {
        return getScrollX();
    }

    public void setSlideViewScrollX(int x) {
        stopSettling();
        scrollTo(x, 0);
    }

    /** Closes the row at once, without telling the slide listener. */
    public void a() {
        setSlideViewScrollX(0);
    }

    /** Closes the row smoothly. */
    public void b() {
        b(0, 0);
    }

    /** Slides smoothly to (x, y). */
    public void b(int x, final int y) {
        stopSettling();
        settleAnimator = ValueAnimator.ofInt(getScrollX(), x).setDuration(250);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), y);
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    notifySlide(getScrollX() == 0 ? STATE_CLOSED : STATE_OPEN);
                }
            }
        });
        settleAnimator.start();
    }

    private void stopSettling() {
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
    }

    private void notifySlide(int state) {
        if (slideListener != null) {
            slideListener.a(this, state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row spans the width it is given; its height is the content's.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (contentView != null) {
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
                width = contentView.getMeasuredWidth();
            } else {
                contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        getChildMeasureSpec(heightMeasureSpec, 0, contentView.getLayoutParams().height));
            }
            height = contentView.getMeasuredHeight();
        }
        deleteItem.measure(MeasureSpec.makeMeasureSpec(holderWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int right, int bottom) {
        int width = right - l;
        int height = bottom - t;
        if (contentView != null) {
            contentView.layout(0, 0, width, height);
        }
        if (isLayoutRtl()) {
            deleteItem.layout(-holderWidth, 0, 0, height);
        } else {
            deleteItem.layout(width, 0, width + holderWidth, height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkSlideStart(ev);
            default:
                return sliding;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (sliding || checkSlideStart(ev)) {
                    int max = isLayoutRtl() ? 0 : holderWidth;
                    int min = isLayoutRtl() ? -holderWidth : 0;
                    int x = downScrollX - (int) (ev.getX() - downX);
                    scrollTo(Math.max(min, Math.min(max, x)), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (sliding) {
                    settle();
                } else if (getScrollX() != 0) {
                    b();
                } else {
                    performClick();
                }
                sliding = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    settle();
                }
                sliding = false;
                return true;
            default:
                return true;
        }
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downScrollX = getScrollX();
        sliding = false;
    }

    private boolean checkSlideStart(MotionEvent ev) {
        if (!sliding && slideEnabled) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                sliding = true;
                stopSettling();
                downX = ev.getX();
                downScrollX = getScrollX();
                getParent().requestDisallowInterceptTouchEvent(true);
                notifySlide(STATE_SLIDING);
            }
        }
        return sliding;
    }

    private void settle() {
        int open = isLayoutRtl() ? -holderWidth : holderWidth;
        b(Math.abs(getScrollX()) > holderWidth / 2 ? open : 0, 0);
    }
}
