/*
 * Draws a circular transfer indicator: the styled default drawable is painted at its intrinsic
 * size, then an arc proportional to progress over max is stroked over it, starting from the top.
 * Measuring, drawable placement and the ring's rectangle all derive from that intrinsic size. The
 * stroke paint and path are built once in the constructor and reused on every draw. Accessibility
 * reports the view as a platform progress bar.
 */
package com.calvofen.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ProgressBar;

import color.support.v7.appcompat.R;
import color.support.v7.internal.widget.ViewUtils;

public class ColorTransferProgress extends ProgressBase{
	
	private PaintFlagsDrawFilter drawFilter = null;
	private Paint strokePaint;
	private Drawable defaultDrawable;
	private Path path = null;
	/**
	 * Field initializers run after the superclass constructor and before the constructor body, so
	 * initPaint can already read this value; it also insets the ring by half its width.
	 */
	private int strokeWidth = getResources().getDimensionPixelSize(R.dimen.color_upload_or_download_strokewidth);

	public ColorTransferProgress(Context context) {
		this(context,null);
	}

	public ColorTransferProgress(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.colorLoadProgressStyle);
	}

	public ColorTransferProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle );
		TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.ColorLoadProgress, defStyle, 0);
		defaultDrawable = ta.getDrawable(R.styleable.ColorLoadProgress_colorDefaultDrawable);
		ta.recycle();
		initPaint();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs, so the view always takes exactly the default
		// drawable's intrinsic size.
		setMeasuredDimension(defaultDrawable.getIntrinsicWidth(), defaultDrawable.getIntrinsicHeight());
	}

	private void initPaint(){
		int color = getResources().getColor(R.color.color_upload_or_download_paintcolor);
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);// 防抖动
		strokePaint.setColor(color);
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        path = new Path();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Maps progress onto degrees; for example, progress 25 of max 100 gives 90 degrees, a
		// quarter ring.
		float sweepAngle = (progress * 360f) / max; 	
		Drawable d = defaultDrawable;
		int left = 0, top = 0, right = 0, bottom = 0;
        if (d != null) {
            // Only vertical gravity is honoured; horizontally the drawable is pinned to the start
            // edge.
            final int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            int dh = d.getIntrinsicHeight();
            int dw = d.getIntrinsicWidth();
            switch (gravity) {
                case Gravity.CENTER_VERTICAL:
                    top = (getHeight() - dh) / 2;
                    break;

                case Gravity.TOP:
                    top = 0;
                    break;

                case Gravity.BOTTOM:
                    top = getHeight() - dh;
                    break;   
                default:
                	top = 0;
            }
            left=0;
            bottom = top + dh;
            right = dw;
            // In right-to-left layouts the drawable is shifted so its right edge meets the view's
            // right edge.
            if (ViewUtils.isLayoutRtl(this))
            	left = getWidth() - dw;
            if (ViewUtils.isLayoutRtl(this))
            	right = getWidth();
            d.setBounds(left, top, right, bottom);
            d.draw(canvas);
        }
		// Inset by half the stroke width on each side so the stroke, centred on the path, stays
		// inside the drawable's bounds; a 4 px stroke shrinks a 48 px box to 44 px.
		Rect ringRect = new Rect(left+strokeWidth/2, top+strokeWidth/2, right-strokeWidth/2, bottom-strokeWidth/2);
		path.reset();
		// 270 degrees points straight up, and a positive sweep runs clockwise from there.
		path.addArc(new RectF(ringRect),270f,sweepAngle);
		canvas.drawPath(path, strokePaint);
	}

	@Override
	public CharSequence getAccessibilityClassName() {
	    return ProgressBar.class.getName();
	}

	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
	    super.onInitializeAccessibilityEvent(event);
	    // Max becomes the item count and progress the current index, so accessibility services can
	    // state the completed fraction.
	    event.setItemCount(max);
	    event.setCurrentItemIndex(progress);
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
	    super.onInitializeAccessibilityNodeInfo(info);
	}
}
