/*
 * Draws an air-quality dial: a background drawable, a wedge filled with a two-color sweep gradient
 * and clipped to the shape of an inner bitmap, and the AQI number with a status label centered on
 * the view. setAirQuality or resetValue stores the aqi and status text, updateAngles turns the aqi
 * into an arc end angle and a gradient pair, and invalidate leads to onDraw. onDraw shrinks the
 * canvas when the view is smaller than the dial, then draws background, arc and texts in that
 * order, so each layer sits on the one before. onMeasure sizes the view to the background's
 * intrinsic size, scaled uniformly to fit the measure specs.
 */
package com.coloros.weather.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.coloros.weather.R;
import com.coloros.weather.helper.WeatherInfoDescriptor;
import com.coloros.weather.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public class AirQualityDial extends View {

    /**
     * The gradient colors for the sweep. in the format of start color and end color.
     */
    private static final int[][] gradientColors = new int[][]{
            {0xFF6EE6E5, 0xFF29CA13}, // range(0, 50]
            {0xFF29CA13, 0xFF69EDCF}, // range(50, 100]
            {0xFFFFD439, 0xFFFF9A16}, // range(100, 150]
            {0xFFFFBF37, 0xFFFF621C}, // range(150, 200]
            {0xFFFFA820, 0xFFFF6449}, // above 200
    };

    /**
     * Decoded once in the constructor and used as a mask: drawProgressArc keeps gradient pixels
     * only where this bitmap has non-transparent pixels.
     */
    private Bitmap innerBitmap;

    private Drawable dialBackground;

    /**
     * The background's intrinsic width and height are the reference size for scaling in onMeasure
     * and onDraw, and for the status-text width cap.
     */
    private int dialWidth;

    private int dialHeight;
    /**
     * Sweep angles in degrees, measured clockwise from 3 o'clock.
     * see {@link android.graphics.Canvas#drawArc(float, float, float, float, float, float, boolean, android.graphics.Paint)}
     * for more details.
     */

    private float arcStart = 121.5f;
    private float arcEnd = 127.5f;
    /**
     * onDraw uses this end angle; setAirQuality and resetValue both set it equal to arcEnd.
     */
    private float animatedArcEnd = arcEnd;
    private Point center;
    private String statusText = "";
    private int aqi = 0;
    private int[] sweepColors = new int[2];

    private Paint aqiPaint;
    private Paint statusPaint;
    /**
     * Field initializers run after the View super constructor, so resources are already available
     * here.
     */
    private float aqiTextSize = getResources().getDimension(R.dimen.TD31);
    /**
     * Used as the gap between the number and the status line in drawTexts; it reaches statusPaint
     * only in setAirQuality, while the constructor gives statusPaint the TD08 size.
     */
    private float statusTextSize = getResources().getDimension(R.dimen.TF13);
    private int textColor;

    public AirQualityDial(Context context) {
        this(context, null);
    }

    public AirQualityDial(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AirQualityDial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textColor = WeatherUtils.getColorCompat(context, R.color.C18);

        dialBackground = context.getDrawable(R.drawable.air_dial_bg);
        innerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.air_dial_inner);
        dialWidth = dialBackground.getIntrinsicWidth();
        dialHeight = dialBackground.getIntrinsicHeight();

        aqiPaint = new Paint();
        aqiPaint.setAntiAlias(true);
        aqiPaint.setTextSize(aqiTextSize);
        WeatherUtils.setScaledPaintTextSize(aqiPaint,
                getResources().getConfiguration().fontScale, 2);
        aqiPaint.setColor(textColor);
        aqiPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        statusPaint = new Paint();
        statusPaint.setAntiAlias(true);
        statusPaint.setColor(textColor);
        statusPaint.setTextSize(getResources().getDimension(R.dimen.TD08));
        WeatherUtils.setScaledPaintTextSize(statusPaint,
                getResources().getConfiguration().fontScale, 2);
        statusPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        float xScale = 1, yScale = 1;
        // An UNSPECIFIED spec keeps a scale of 1. Example: dial 300x200, width AT_MOST 150, height
        // EXACTLY 200 gives xScale 0.5 and yScale 1, so scale 0.5 requests 150x100, and
        // resolveSizeAndState returns 150 wide and the exact 200 high.
        if (widthMode != MeasureSpec.UNSPECIFIED && widthSize != dialWidth) {
            xScale = (float) widthSize / dialWidth;
        }
        if (heightMode != MeasureSpec.UNSPECIFIED && heightSize != dialHeight) {
            yScale = (float) heightSize / dialHeight;
        }

        float scale = Math.min(xScale, yScale);
        int width = resolveSizeAndState((int) (dialWidth * scale), widthMeasureSpec, 0);
        int height = resolveSizeAndState((int) (dialHeight * scale), heightMeasureSpec, 0);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        boolean needRestore = false;
        // The canvas is only scaled down, about the view center. A 150x200 view with a 300x200
        // dial is scaled by 0.5 around (75, 100). needRestore pairs the save with its restore.
        if (width < dialWidth || height < dialHeight) {
            needRestore = true;
            float scaleX = (float) width / dialWidth;
            float scaleY = (float) height / dialHeight;
            float scale = Math.min(scaleX, scaleY);
            canvas.save();
            canvas.scale(scale, scale, width / 2f, height / 2f);
        }

        // The returned bounds place the arc bitmap over the same rectangle as the background.
        int[] bounds = drawBackground(canvas);

        drawProgressArc(canvas, bounds);

        drawTexts(canvas);

        if (needRestore) {
            canvas.restore();
        }
    }

    private void drawProgressArc(Canvas canvas, int[] bounds) {
        Point centerPoint = getCenter();
        Bitmap bitmap = innerBitmap;
        int bitmapWidth = bounds[2] - bounds[0];
        int bitmapHeight = bounds[3] - bounds[1];
        // A new offscreen bitmap the size of the background is built on every draw. The inner
        // bitmap is drawn at its origin first, so that SRC_IN has destination pixels to keep.
        Bitmap newBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas newCanvas = new Canvas(newBitmap);
        newCanvas.drawBitmap(bitmap, 0, 0, null);
        Paint gradientPaint = new Paint();
        // A two-color SweepGradient blends around the full circle starting at 0 degrees, not along
        // the arc's own span.
        gradientPaint.setShader(new SweepGradient(bitmapWidth / 2f, bitmapHeight / 2f,
                sweepColors[0], sweepColors[1]));
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        gradientPaint.setXfermode(porterDuffXfermode);

        // useCenter true draws a wedge from the center. With aqi 0 the sweep is 0 and nothing is
        // filled.
        newCanvas.drawArc(0, 0, bitmapWidth, bitmapHeight,
                arcStart, animatedArcEnd - arcStart, true, gradientPaint);

        canvas.drawBitmap(newBitmap, bounds[0], bounds[1], null);
    }

    private int[] drawBackground(Canvas canvas) {
        canvas.save();
        int measuredWidth = getMeasuredWidth();

        int width = dialBackground.getMinimumWidth();
        int height = dialBackground.getMinimumHeight();

        // The background is centered horizontally within the measured width and placed at the top.
        // Its bounds are returned as left, top, right, bottom.
        int left = (measuredWidth - width) / 2;

        dialBackground.setBounds(left, 0,
                left + width, height);
        dialBackground.draw(canvas);
        canvas.restore();
        return new int[]{left, 0, left + width, height};
    }

    private void drawTexts(Canvas canvas) {
        float[] aqiTextDimension = measureTextBounds(aqiPaint, aqi + "", false);
        float[] statusTextDimension = measureTextBounds(statusPaint, statusText, true);

        // Each measurement is [center shift, width]. The block height is the two shifts plus
        // statusTextSize, and verticalStart is the baseline that centers the block on the view.
        float textHeight = aqiTextDimension[0] + statusTextDimension[0] + statusTextSize;
        float verticalStart = getCenter().y - textHeight / 2 + aqiTextDimension[0];

        Resources res = getResources();
        float aqiX = getCenter().x - aqiTextDimension[1] / 2;
        float statusX = getCenter().x - statusTextDimension[1] / 2;
        int offset = res.
                getDimensionPixelSize(R.dimen.airdial_aqi_level_margin_center_offset);
        float statusY;
        // The offset dimension moves the number down and the status line up by the same amount.
        // With no positive aqi only the status is drawn, with its baseline statusTextSize below
        // verticalStart.
        if (aqi > 0) {
            statusY = aqiTextDimension[0] + verticalStart + statusTextSize + statusTextDimension[0] - offset;
            canvas.drawText(aqi + "", aqiX, verticalStart + offset, aqiPaint);
        } else {
            statusY = statusTextSize + verticalStart;
        }

        canvas.drawText(statusText, statusX, statusY, statusPaint);
    }

    /**
     * Measure the given text. The vertical value is derived from
     * (bottom - top) of the font metrics
     * instead of using
     * ({@link android.graphics.Paint.FontMetrics#descent} - {@link android.graphics.Paint.FontMetrics#ascent}),
     * because we want to draw text vertically based on the middle of the text
     * instead of the baseline.
     *
     * @param paint            - paint object
     * @param text             - measure text
     * @param withShiftFactors - not used
     * @return the distance from the baseline to the vertical middle of the font box, and the text width
     */
    private float[] measureTextBounds(Paint paint, String text, boolean withShiftFactors) {
        //shiftFactor is used to center the text vertically
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Example: top -30, bottom 10 gives 40 / 2 - 10 = 10, so the middle of the font box is 10
        // px above the baseline.
        float shiftFactor = (fm.bottom - fm.top) / 2 - fm.bottom;

        float width = paint.measureText(text);
        return new float[]{shiftFactor, width};
    }

    private Point getCenter() {
        // Recomputed from the current size on each call, so it follows layout changes.
        center = new Point(getWidth() / 2, getHeight() / 2);
        return center;
    }

    private void updateAngles(int aqi) {
        // Each higher band adds fewer degrees per AQI point. Example: aqi 250 gives 121.5 + 200 +
        // 25 = 346.5, aqi 440 gives 121.5 + 246.5 + 35 = 403, and above 440 the end stays at
        // 410.5, a 289 degree sweep.
        if (aqi <= 200) {
            arcEnd = arcStart + aqi; //range(0, 200]
        } else if (aqi <= 300) {
            arcEnd = arcStart + 200 + 0.5f * (aqi - 200); //range(200, 300]
        } else if (aqi <= 440) {
            arcEnd = arcStart + 200 + 46.5f + 0.25f * (aqi - 300); //range(300, 440]
        } else {
            // above 440
            arcEnd = 410.5f;
        }

        // Integer division truncates toward zero. aqi 50 gives 0, aqi 51 gives 1 and aqi 0 gives
        // 0, so the clamp below only applies when aqi is -50 or lower. aqi 251 gives 5, which is
        // past the table and uses the last row.
        int level = (aqi - 1) / 50; //determine the gradient
        if (level < 0) {
            level = 0;
        }

        if (level < gradientColors.length) {
            sweepColors = gradientColors[level];
        } else {
            sweepColors = gradientColors[gradientColors.length - 1];
        }
    }

    public void setAirQuality(WeatherInfoDescriptor airQualityInfo) {
        // The view becomes visible even when the info is null.
        setVisibility(View.VISIBLE);
        if (airQualityInfo != null) {
            statusText = airQualityInfo.getAirQualityLevel();

            aqi = airQualityInfo.getAvgAqi();
            if(aqi == 0){
                statusText = "-";
            }
            updateAngles(aqi);
            // This evaluates to arcEnd, so the arc is drawn at its final angle at once.
            animatedArcEnd = arcStart + 1.0f * (arcEnd - arcStart);
            invalidate();
        } else {
            resetValue();
        }

        float[] statusTextDimension = measureTextBounds(statusPaint, statusText, true);
        float maxWidth = dialWidth * 0.65f;
        // The cap is 65% of the dial's intrinsic width. Example: dialWidth 400 allows 260 px, so a
        // 325 px status scales the size by 0.8. Because the field is only ever multiplied by
        // factors below 1, the size never grows back on later calls.
        if (statusTextDimension[1] > maxWidth) {
            // downscale the size
            statusTextSize *= (maxWidth / statusTextDimension[1]);
        }
        statusPaint.setTextSize(statusTextSize);
        WeatherUtils.setScaledPaintTextSize(statusPaint,
                getResources().getConfiguration().fontScale, 2);

        // This runs after aqi and statusText are final, so the description matches what is drawn.
        updateContentDescription();
    }

    /**
     * Only the value, the angles and the status change here. Text sizes, visibility and the
     * content description are left as they were.
     */
    public void resetValue() {
        statusText = "-";
        aqi = 0;
        updateAngles(aqi);
        animatedArcEnd = arcEnd;
        invalidate();
    }

    private void updateContentDescription() {
        List<String> descriptions = new ArrayList<>();
        if (aqi > 0) {
            descriptions.add(String.valueOf(aqi));
            descriptions.add(statusText);
            // The list's toString produces a bracketed, comma-separated text such as "[75, Good]".
            setContentDescription(descriptions.toString());
        } else {
            setContentDescription(getResources().getString(R.string.empty_info));
        }
    }
}
