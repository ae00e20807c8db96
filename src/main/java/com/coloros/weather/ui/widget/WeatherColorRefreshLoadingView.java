/*
 * Fixed-size circular loading indicator drawn as a stroked arc with an emboss filter. rotateMode
 * selects what onDraw does. Mode 0 shows a static arc built by showProgress, and mode 1 spins that
 * arc once every 800 ms. Mode 2, set by stopRotate, shrinks the arc over 400 ms while turning it
 * on to a full circle, then calls the finish listener if one is set and hides the view. Modes 1
 * and 2 keep redrawing by posting invalidate for the next animation frame from within onDraw.
 */
package com.coloros.weather.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.coloros.weather.R;
import com.coloros.weather.util.WeatherUtils;

/**
 * color loading view.
 */
public class WeatherColorRefreshLoadingView extends ProgressBar {
    private int strokeWidth = 0;
    private int color = 0;
    private RectF rect;
    private float angle = 0f;
    private float stopAngle = 0f;
    private Paint paint;
    private Path path;
    private float centerX;
    private float centerY;
    private int width = 0;
    private int height = 0;
    private int rotateMode = 0;
    private long stopTime;
    private long startTime;

    private OnFinishRotateListener finishListener;


    public int getRotateMode() {
        return rotateMode;
    }

    public void setOnFinishRotateListener(OnFinishRotateListener listener) {
        finishListener = listener;
    }

    public interface OnFinishRotateListener {
        void onFinishRotate();
    }

    public WeatherColorRefreshLoadingView(Context context) {
        this(context, null);
    }

    public WeatherColorRefreshLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherColorRefreshLoadingView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        // Width is set equal to height so the arc is circular, and both are set before initPaint
        // builds the rectangle from them.
        height = context.getResources().getDimensionPixelSize(R.dimen.color_loading_view_default_length);
        width = height;
        strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.color_circle_loading_strokewidth);
        // R.color.C14 is used as the arc colour, resolved through WeatherUtils.getColorCompat.
        color = WeatherUtils.getColorCompat(mContext, R.color.C14);

        initPaint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (rotateMode == 1) {
            updateSpin();
        } else if (rotateMode == 2) {
            updateFinish();
        }
        // The path is drawn rotated by angle around the arc centre; the path itself changes only
        // in showProgress and updateFinish.
        canvas.rotate(angle, centerX, centerY);
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored, so the view always asks for the size from the dimension
        // resource.
        this.setMeasuredDimension(width, height);
    }

    public void showProgress(float progress) {
        setVisibility(VISIBLE);
        rotateMode = 0;
        angle = 0f;
        path.reset();
        // 270 degrees is the top of the circle, and the sweep is 90% of progress times 360, so
        // progress 1 draws 324 degrees and 0.5 draws 162.
        path.arcTo(rect, 270, (float) (360f * progress * 0.9));
        invalidate();
    }

    public void startRotate() {
        rotateMode = 1;
        // Spinning reuses whatever arc showProgress last built.
        startTime = System.currentTimeMillis();
        invalidate();
    }

    public void stopRotate() {
        rotateMode = 2;
        stopTime = System.currentTimeMillis();
        // stopAngle lets the finish animation continue from where the spin stopped instead of
        // jumping.
        stopAngle = angle;
        invalidate();
    }

    private void initPaint() {
        // Insetting by the stroke width keeps the thick stroke inside the view's bounds.
        rect = new RectF(0 + strokeWidth, 0 + strokeWidth, width - strokeWidth, height - strokeWidth);
        centerX = rect.left + (rect.right - rect.left) / 2f;
        centerY = rect.top + (rect.bottom - rect.top) / 2f;
        path = new Path();
        paint = new Paint();
        float[] direction = new float[]{centerX, centerX, 200.0f};
        EmbossMaskFilter blurFilter = new EmbossMaskFilter(direction, 0.7f, 5f, 2f);
        paint.setMaskFilter(blurFilter);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        // setColor also sets alpha, so setAlpha must come after it; 204 of 255 gives 80% opacity.
        paint.setAlpha(204);
    }

    private void updateSpin() {
        // The modulo starts each turn afresh: 200 ms after start gives progress 0.25 and angle 90.
        long time = (System.currentTimeMillis() - startTime) % 800;
        float progress = time / 800f;
        progress = clamp(0, 1, progress);
        angle = progress * 360f;
        postOnAnimation(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    private void updateFinish() {
        long time = System.currentTimeMillis() - stopTime;
        // Past 400 ms nothing is posted, so redrawing stops and the view goes GONE after the
        // listener is notified.
        if (time > 400) {
            if (this.finishListener != null) {
                finishListener.onFinishRotate();
            }
            setVisibility(GONE);
        } else {
            float progress = time / 400f;
            progress = clamp(0, 1, progress);
            path.reset();
            // The start angle turns a full circle while the sweep shrinks from 324 degrees to 0;
            // at 200 ms the start is 90 and the sweep 162.
            path.arcTo(rect, (270 + (progress * 360f)) % 360, (float) (360f * (1f - progress) * 0.9));
            // angle moves linearly from stopAngle to 360: with stopAngle 90, at 200 ms it is 225.
            // The time is read again here, so this progress can differ slightly from the one used
            // for the sweep.
            angle = (360f - stopAngle) * (progress = (clamp(0, 1, ((System.currentTimeMillis() - stopTime) % 400) / 400f))) + stopAngle;
            // Posting an invalidate keeps onDraw looping while in this mode.
            postOnAnimation(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }
    }

    /**
     * Returns value limited to the range [min, max].
     */
    private float clamp(float min, float max, float value) {
        return Math.max(min, Math.min(max, value));
    }
}
