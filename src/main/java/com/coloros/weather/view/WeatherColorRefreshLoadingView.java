/*
 * Circular loading indicator that draws its own arc in one of three modes held in rotateMode. Mode
 * 0, set by setProgress, shows a still arc whose length follows the progress. startRotate enters
 * mode 1, where each draw computes the angle from the clock and posts a RotateRunnable for the
 * next frame. startFade enters mode 2, which shrinks the arc and finishes the turn over 400 ms,
 * then notifies the listener and hides the view. The size is fixed from dimension resources, and
 * onMeasure ignores the parent's constraints.
 */
package com.coloros.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.coloros.weather.R;

public class WeatherColorRefreshLoadingView extends ProgressBar{

    private Paint paint;
    private Path  arcPath;

    private float centerX;
    private float centerY;
    private RectF arcBounds;

    private int strokeWidth = 0;
    private int color = 0;
    private float rotationAngle = 0;
    private float fadeStartAngle = 0; ;
    private long rotateStartTime;
    private long fadeStartTime;
    private static final int ROTATE_DURATION = 800;
    private static final int FADE_DURATION = 400;
    private int rotateMode = 0;
    private int width = 0;
    private int height = 0;
    private RotateFinishListener finishListener;

    public WeatherColorRefreshLoadingView (Context context) {
        this(context, null);
    }

    public WeatherColorRefreshLoadingView (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherColorRefreshLoadingView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        width = context.getResources().getDimensionPixelSize(R.dimen.color_loading_view_default_length);
        height = width;
        strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.color_circle_loading_strokewidth);
        color = context.getResources().getColor(R.color_2.C12);
        initGeometry();
    }

    private void initGeometry() {
        // The arc's box is inset by strokeWidth on every side so the stroke stays inside the view.
        // With width 100 and stroke 4 it spans 4 to 96, centred at 50.
        int x = 0 + strokeWidth;
        int y = 0 + strokeWidth;
        int right = width - strokeWidth;
        int bottom = height - strokeWidth;
        arcBounds = new RectF(x, y, right, bottom);
        centerX = x + (right - x) / 2.0f;
        centerY = y + (bottom - y) / 2.0f;

        arcPath = new Path();

        paint = new Paint();
        float direction[] = { centerX, centerX, 200 };
        float ambient = 0.7f;
        float specular = 5;
        float blurRadius = 2;
        EmbossMaskFilter filter = new EmbossMaskFilter(direction, ambient,
                specular, blurRadius);

        paint.setMaskFilter(filter);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        // Alpha is set after setColor because setColor also replaces the alpha; 204 of 255 is
        // about 80 percent opacity.
        paint.setAlpha(204);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (rotateMode == 1) {
            updateRotate();
        } else if (rotateMode == 2) {
            updateFade();
        }
        canvas.rotate(rotationAngle, centerX, centerY);
        canvas.drawPath(arcPath, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }

    private void updateRotate() {
        // The angle repeats every 800 ms. At 1000 ms after startRotate, 1000 % 800 = 200, a
        // quarter of the cycle, so the angle is 90 degrees.
        rotationAngle = 360f
                * clamp(0.0f, 1.0f, ((System.currentTimeMillis() - rotateStartTime)
                        % ROTATE_DURATION)
                        / ((float) ROTATE_DURATION));
        postOnAnimation(new RotateRunnable(this));
    }

    private void updateFade() {
        long currentTime = System.currentTimeMillis() - fadeStartTime;
        // A next frame is posted only while the fade runs, so once the time is up the view stops
        // redrawing itself.
        if (currentTime > FADE_DURATION) {
            if (finishListener != null) {
                finishListener.onFinishRotate();
            }
            // The listener is told first and no further frame is posted.
            setVisibility(View.GONE);
        } else {
            double sweepRatio = 0.9;
            float currentTimeRatio = clamp(0.0F, 1F, currentTime / (float) FADE_DURATION);
            // The arc's start sweeps one full turn from the top while its length shrinks from 324
            // degrees to nothing. At 200 ms the ratio is 0.5, so the arc starts at 90 degrees and
            // spans 162.
            float offset = 270F + 360F * currentTimeRatio;
            arcPath.reset();
            arcPath.arcTo(arcBounds, offset % 360F, (float) ((1.0F - currentTimeRatio) * 360F * sweepRatio));
            // Rotation eases from where the spin stopped to a full turn: starting from 90 degrees,
            // it reaches 225 at 200 ms.
            rotationAngle = fadeStartAngle
                    + (360f - fadeStartAngle)
                    * clamp(0.0F, 1F, (System.currentTimeMillis() - fadeStartTime)
                            % FADE_DURATION/ ((float) FADE_DURATION));
            postInvalidateOnAnimation();
        }
    }

    public void setProgress(float progress) {
        setVisibility(View.VISIBLE);
        rotateMode = 0;
        rotationAngle = 0f;
        arcPath.reset();
        // The 0.9 factor caps the arc at 324 degrees for progress 1, leaving a gap at the top.
        arcPath.arcTo(arcBounds, 270f, (float) (360f * progress * 0.9));
        invalidate();
    }

    public static float clamp(float min, float max, float value) {
        return Math.max(min, Math.min(max, value));
    }

    public void startRotate() {
        rotateMode = 1;
        rotateStartTime = System.currentTimeMillis();
        invalidate();
    }

    public void startFade() {
        rotateMode = 2;
        fadeStartTime = System.currentTimeMillis();
        fadeStartAngle = rotationAngle;
        invalidate();
    }

    public int getRotateMode() {
        return rotateMode;
    }

    public void setOnFinishRotateListener(RotateFinishListener finishListener) {
        this.finishListener = finishListener;
    }

}
