/*
 * Draws a custom spinning loading indicator on top of ProgressBar and redraws itself every frame.
 * The constructor reads size, type and color from styled attributes, builds the two paints and the
 * arc bounds, and registers a touch helper that exposes the whole view as one accessibility item.
 * Each onDraw first calls updateAnimation, which works out the phase from the wall-clock time
 * since startTime and fills either the arc path or the three dot angles and alphas. It then picks
 * drawState and posts an invalidate, so each drawn frame schedules the next. setLoadingViewType
 * can change the type after construction, and it rebuilds the paints and bounds.
 */
package com.calvofen.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import color.support.v4.view.ViewCompat;
import color.support.v7.appcompat.R;

import com.calvofen.support.internal.widget.ColorViewExplorerByTouchHelper;

public class ColorLoadingView extends ProgressBar {
    // Draw state, 0 = rotating dots, 1 = arc
    private int drawState;
    // Path currently being drawn
    private Path arcPath;
    // Cache of the bounding RectF we calculate during initialization and use
    // every frame
    private RectF arcBounds;
    // Paints
    private Paint dotPaint;
    private Paint arcPaint;
    // Used to find the current length of the arc
    private float arcStartAngle;
    private float arcSweepAngle;

    // Rotation angles and alphas of the second and third dots
    private float secondAngle;
    private float thirdAngle;
    private float secondAlpha;
    private float thirdAlpha;
    private float rotationAngle;
    /**
     * Base time for the animation cycle; updateAnimation overwrites it on the first frame after
     * initPaints because timeReset is set there.
     */
    private long startTime;

    private LinearInterpolator interpolator;

    // Constants
    private final int mediumType = 1;
    /**
     * Only loadingType 2 gets the large stroke and the arc-then-dots cycle; every other value,
     * including 0 and 1, draws the arc alone.
     */
    private final int largeType = 2;
    private final int normalStrokeWidth;
    private final int largeStrokeWidth;
    /**
     * Also the inset of arcBounds on each side, so a stroke centered on the bounds stays inside
     * the view.
     */
    private int strokeWidth = 0;
    private int strokeColor = 0;
    /**
     * True after initPaints; the next updateAnimation restarts the clock so the cycle begins at
     * the first drawn frame.
     */
    private boolean timeReset;
    private float centerX;
    private float centerY;

    private int loadingType = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;

    private Context context = null;
    /**
     * Set only by setLoadingViewType; the constructor checks it before building bounds.
     */
    private boolean loadingTypeSet = false;
    /**
     * Read by the accessibility callback; while it is still null the callback falls back to
     * getClass().getSimpleName().
     */
    private String accessLabel = null;
    /**
     * Presents the view to the touch helper as a single virtual item, index 0, covering viewWidth
     * by viewHeight.
     */
    private ColorViewExplorerByTouchHelper.ExplorerCallback explorerCallback =
            new ColorViewExplorerByTouchHelper.ExplorerCallback() {

                private int focusedView = -1;

                @Override
                public int getVirtualViewAt(float x, float y) {
                    // Edges count as inside; any point outside the box reports -1, meaning no
                    // item.
                    return x >= 0 && x <= viewWidth && y >= 0 && y <= viewHeight ? 0 : -1;
                }

                @Override
                public void getItemBounds(int i, Rect rect) {
                    // Only index 0 has bounds; for any other index rect is left as passed in.
                    if (i == 0) {
                        rect.set(0, 0, viewWidth, viewHeight);
                    }
                }

                @Override
                public void performAction(int i, int action, boolean b) {
                }

                @Override
                public int getCurrentPosition() {
                    return -1;
                }

                @Override
                public int getItemCount() {
                    return 1;
                }

                @Override
                public CharSequence getItemDescription(int i) {
                    // Description spoken for item 0.
                    return accessLabel != null ? accessLabel : getClass().getSimpleName();
                }

                @Override
                public CharSequence getClassName() {
                    // Reports the ProgressBar class name, so accessibility services treat the view
                    // as a progress bar.
                    return ProgressBar.class.getName();
                }

                @Override
                public int getDisablePosition() {
                    // -1 marks no item as disabled.
                    return -1;
                }
            };
    private ColorViewExplorerByTouchHelper touchHelper;

    public ColorLoadingView(Context context) {
        this(context, null);
    }

    public ColorLoadingView(Context context, AttributeSet attrs) {
        // Falls back to the colorLoadingViewStyle theme attribute for default styling.
        this(context, attrs, R.attr.colorLoadingViewStyle);
    }

    public ColorLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.colorLoadingView, defStyle, 0);

        // The same default length is used for width and height, so without attributes the view is
        // square.
        int defaultWidth = getResources().getDimensionPixelSize(
                R.dimen.color_loading_view_default_length);
        viewWidth = a.getDimensionPixelSize(R.styleable.colorLoadingView_colorLoadingViewWidth,
                defaultWidth);
        viewHeight = a.getDimensionPixelSize(R.styleable.colorLoadingView_colorLoadingViewHeight,
                defaultWidth);
        // Type 0 when the attribute is missing, which gives the arc-only animation.
        loadingType = a.getInteger(R.styleable.colorLoadingView_colorLoadingViewType, 0);

        // loading view stroke width
        normalStrokeWidth = context.getResources().getDimensionPixelSize(
                R.dimen.color_circle_loading_strokewidth);
        largeStrokeWidth = context.getResources().getDimensionPixelSize(
                R.dimen.color_circle_loading_large_strokewidth);
        strokeWidth = normalStrokeWidth;
        if (largeType == loadingType) {
            strokeWidth = largeStrokeWidth;
        }
        // Default stroke color when the colorLoadingViewColor attribute is absent.
        int defaultColor = context.getResources().getColor(R.color.color_circle_loading_paintcolor);
        strokeColor = a.getColor(R.styleable.colorLoadingView_colorLoadingViewColor,
                defaultColor);

        // Every attribute has been read by now; the TypedArray must not be used after recycle.
        a.recycle();

        // Sets up the paints
        initPaints();

        if (!loadingTypeSet) {
            // Needs viewWidth, viewHeight and strokeWidth, all set above.
            initBounds();
        }

        interpolator = new LinearInterpolator();

        this.touchHelper = new ColorViewExplorerByTouchHelper(this);
        this.touchHelper.setExplorerCallback(explorerCallback);
        ViewCompat.setAccessibilityDelegate(this, touchHelper);
        ViewCompat.setImportantForAccessibility(this, View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        // Loaded last; accessibility queries that arrive before this line get the fallback name.
        accessLabel = context.getString(R.string.color_loading_view_access_string);
    }

    /**
     * Builds the arc and dot paints with the same stroke width and color and flags the animation
     * clock for restart; called again whenever the type changes.
     */
    private void initPaints() {
        arcPaint = new Paint();
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setAntiAlias(true);
        arcPaint.setDither(true);
        arcPaint.setColor(strokeColor);

        startTime = System.currentTimeMillis();

        dotPaint = new Paint();
        dotPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setStrokeWidth(strokeWidth);
        dotPaint.setAntiAlias(true);
        dotPaint.setDither(true);
        dotPaint.setColor(strokeColor);
        // Round caps make drawPoint render a round dot whose diameter is the stroke width.
        dotPaint.setStrokeCap(Paint.Cap.ROUND);

        timeReset = true;
    }

    /**
     * Switches the type at runtime: 1 loads the medium size, 2 loads the large size, large stroke
     * and color C04, and any other value falls back to type 0 with the normal stroke and the
     * current size. strokeColor is only changed for type 2, so another type keeps whatever color
     * is current.
     */
    public void setLoadingViewType(int type) {
        loadingTypeSet = true;
        loadingType = 0;
        strokeWidth = normalStrokeWidth;
        int loadingViewWidth = -1;
        int loadingViewHeight = -1;

        if (type == mediumType) {
            loadingType = mediumType;
            loadingViewWidth = context.getResources().getDimensionPixelSize(
                    R.dimen.color_loading_view_medium_width);
            loadingViewHeight = context.getResources().getDimensionPixelSize(
                    R.dimen.color_loading_view_medium_height);
        }

        if (type == largeType) {
            loadingType = largeType;
            strokeWidth = largeStrokeWidth;
            strokeColor = context.getResources().getColor(R.color.C04);
            loadingViewWidth = context.getResources().getDimensionPixelSize(
                    R.dimen.color_loading_view_large_width);
            loadingViewHeight = context.getResources().getDimensionPixelSize(
                    R.dimen.color_loading_view_large_height);
        }

        // -1 means the type had no size of its own, so the current size is kept.
        if (loadingViewWidth != -1) {
            viewWidth = loadingViewWidth;
        }

        // Width and height are set in the same branch, so both are -1 or both are set.
        if (loadingViewWidth != -1) {
            viewHeight = loadingViewHeight;
        }

        // Rebuilds the paints with the new stroke and color, which also restarts the animation
        // clock, then recomputes the bounds for the new size.
        initPaints();
        initBounds();
    }

    /**
     * Insets the arc box by strokeWidth and takes its center; for example viewWidth 100 and
     * strokeWidth 4 give bounds 4 to 96 and a center of 50.
     */
    private void initBounds() {
        // Frame bounds
        int left = strokeWidth;
        int top = strokeWidth;
        int right = viewWidth - strokeWidth;
        int bottom = viewHeight - strokeWidth;
        arcBounds = new RectF(left, top, right, bottom);

        centerX = (right - left) / 2f + left;
        centerY = (bottom - top) / 2f + top;
        // A fresh empty path; updateAnimation resets and refills it every frame.
        arcPath = new Path();
    }

    @Override
    public void onDraw(Canvas c) {
        updateAnimation();

        switch (drawState) {
            case 0:
                // Each dot is drawn in its own saved canvas state, moved to the center and rotated
                // by its own angle, then restored so the rotations do not add up.
                for (int i = 0; i < 3; i++) {
                    c.save();
                    c.translate(centerX, centerY);

                    // Draw three dots with different rotate angle and alpha
                    switch (i) {
                        case 0:
                            c.rotate(rotationAngle);
                            // The leading dot is always fully opaque.
                            dotPaint.setAlpha(255);
                            break;
                        case 1:
                            c.rotate(secondAngle);
                            // The alpha fraction 0 to 1 is scaled to the paint's 0 to 255 range.
                            dotPaint.setAlpha((int) (secondAlpha * 255f));
                            break;
                        case 2:
                            c.rotate(thirdAngle);
                            dotPaint.setAlpha((int) (thirdAlpha * 255f));
                            break;
                    }

                    // The point sits straight above the center at the top edge of arcBounds, so
                    // the rotation moves it around a circle of radius centerY minus arcBounds.top,
                    // 46 in the 100-pixel example.
                    c.drawPoint(0, arcBounds.top - centerY, dotPaint);
                    c.restore();
                }
                break;
            case 1:
                c.drawPath(arcPath, arcPaint);
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Advances the animation from the time elapsed. Non-large types repeat an arc cycle every 1500
     * ms. The large type runs a 3000 ms cycle: the arc for the first 1500 ms, then the rotating
     * dots.
     */
    private void updateAnimation() {
        long elapsedTime;
        if (timeReset) {
            startTime = System.currentTimeMillis();
            timeReset = false;
        }

        if (largeType != loadingType) {
            // For example, 2000 ms since start gives elapsedTime 500 for a non-large type.
            elapsedTime = (System.currentTimeMillis() - startTime) % 1500;
        } else {
            elapsedTime = (System.currentTimeMillis() - startTime) % 3000;
        }

        // Reset the path for redrawing
        arcPath.reset();

        // Types other than large only draw the arc
        if (largeType != loadingType) {
            drawState = 1;

            // The modulus already keeps this below 1; clamp only guards the edges.
            float progress = clamp(0, 1, (float) elapsedTime / 1500);

            // Sweep depends on start of arc
            arcStartAngle = computeArcStart(progress);
            arcSweepAngle = computeArcSweep(arcStartAngle);

            // The arc ends at arcStartAngle - 90 and trails back by the sweep; -90 moves Android's
            // 0 degrees from 3 o'clock to 12 o'clock. At progress 0.25 the start is 247.5 and the
            // sweep 135, so the arc runs from 22.5 to 157.5 degrees.
            arcPath.arcTo(arcBounds, arcStartAngle - arcSweepAngle - 90f,
                    arcSweepAngle);
        }

        // Large type draws the arc during the first half of the cycle
        if (largeType == loadingType
                && elapsedTime <= 1500) {
            // At exactly 1500 ms progress is 1, which gives start 720 and sweep 0, an empty arc.
            drawState = 1;

            float progress = clamp(0, 1, (float) elapsedTime / 1500);

            arcStartAngle = computeArcStart(progress);
            arcSweepAngle = computeArcSweep(arcStartAngle);

            arcPath.arcTo(arcBounds, arcStartAngle - arcSweepAngle - 90f,
                    arcSweepAngle);
        }

        // Large type draws the rotating dots during the second half
        if (largeType == loadingType
                && elapsedTime > 1500) {
            drawState = 0;

            // For example, elapsedTime 2250 gives progress 0.5 and a lead-dot rotation of 180
            // degrees.
            float progress = clamp(0, 1, ((float) elapsedTime - 1500) / 1500);

            float currentRotation = interpolator.getInterpolation(progress);

            rotationAngle = 360f * currentRotation;

            secondAngle = computeSecondAngle(rotationAngle);

            thirdAngle = computeThirdAngle(rotationAngle);

            secondAlpha = computeSecondAlpha(rotationAngle);

            thirdAlpha = computeThirdAlpha(rotationAngle);
        }

        // Posts an invalidate for the next animation frame, so drawing keeps going as long as the
        // view keeps being drawn.
        ViewCompat.postOnAnimation(this, new Runnable() {
            public void run() {
                invalidate();
            }
        });
    }

    /**
     * The third dot is hidden up to 90 degrees, fades in over 90 to 120, stays opaque to 270,
     * fades out over 270 to 300, and is hidden after that; at 105 the alpha is 0.5.
     */
    private float computeThirdAlpha(float rotationAngle) {
        return rotationAngle <= 90f || rotationAngle > 300f ? 0
                : rotationAngle > 120f && rotationAngle <= 270f ? 1f
                        : rotationAngle > 90f && rotationAngle <= 120f ? (float) ((rotationAngle - 90f) * 1.0 / 30)
                                : (float) (1.0 - (rotationAngle - 270f) * 1.0 / 30);
    }

    /**
     * The second dot is hidden up to 30 degrees, fades in over 30 to 60, stays opaque to 330, then
     * fades out until 360; at 345 the alpha is 0.5.
     */
    private float computeSecondAlpha(float rotationAngle) {
        return rotationAngle <= 30f ? 0
                : rotationAngle > 60f && rotationAngle <= 330f ? 1f
                        : rotationAngle > 30f && rotationAngle <= 60 ? (float) ((rotationAngle - 30f) * 1.0 / 30)
                                : (float) (1.0 - (rotationAngle - 330f) * 1.0 / 30);
    }

    /**
     * The third dot trails the lead by 30 degrees; between 270 and 300 it moves 1.5 times as fast,
     * closing the gap to 15 while it fades, so at 290 its angle is 270.
     */
    private float computeThirdAngle(float rotationAngle) {
        return rotationAngle <= 270f || rotationAngle > 300f ? rotationAngle - 30f
                : (float) ((270f + (rotationAngle - 270f) * 3f * 1.0 / 2) - 30f);
    }

    /**
     * The second dot trails by 15 degrees; after 330 it moves 1.5 times as fast and meets the lead
     * at 360, where 330 + 45 - 15 = 360.
     */
    private float computeSecondAngle(float rotationAngle) {
        return rotationAngle <= 330f ? rotationAngle - 15f
                : (float) ((330f + (rotationAngle - 330f) * 3f * 1.0 / 2) - 15f);
    }

    /**
     * The start angle covers 0 to 495 degrees in the first half of progress and 495 to 720 in the
     * second, two full turns per cycle; progress 0.75 gives 607.5.
     */
    private float computeArcStart(float progress) {
        return progress <= 0.5f ? interpolator.getInterpolation(2f * progress) * 495f :
                495f + interpolator.getInterpolation((float) (2f * (progress - 0.5))) * 225f;
    }

    /**
     * The sweep grows in step with the start up to 270 at 495 degrees, then shrinks back to 0 at
     * 720; a start of 607.5 gives 270 - 135 = 135.
     */
    private float computeArcSweep(float arcStartAngle) {
        return arcStartAngle <= 495f ? (float) (270f * arcStartAngle * 1.0 / 495)
                : (float) (270f - (arcStartAngle - 495f) * 270f * 1.0 / 225);
    }

    /**
     * Takes min, then max, then the value, unlike the common value-first order.
     */
    public static float clamp(float min, float max, float value) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        // Hover events go to the touch helper first, so touch exploration reaches virtual item 0;
        // anything it does not consume takes the normal path.
        if (touchHelper != null && touchHelper.dispatchHoverEvent(event)) {
            return true;
        }
        return super.dispatchHoverEvent(event);
    }
}
